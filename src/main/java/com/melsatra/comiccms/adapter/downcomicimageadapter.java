/*
 * Lists locally cached comic pages as zoomable PhotoView images loaded with Glide, one page per
 * row. A height string given to the constructor sets each page's height: containing "max" fills
 * the parent, anything else wraps the image. Tapping any page flips the shared static
 * vwdownchapter.controlshow flag and slides the reader's header and footer out or back in. The two
 * lines stay in step because each tap reads and flips that one flag.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.AnimationUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwdownchapter;
import com.melsatra.comiccms.list.list_comicimage;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * 本地漫画图片列表适配器
 */
public class downcomicimageadapter extends RecyclerView.Adapter<downcomicimageadapter.comicimageadapterholder>
{
    private Context context;
    private List<list_comicimage> listComicimages;
    /**
     * Kept from the constructor; onBindViewHolder does not read it.
     */
    private String width;
    /**
     * Read on every bind; it must not be null, since contains is called on it.
     */
    private String height;

    /**
     * Stores the caller's list reference, so later changes to it show after the adapter is
     * notified.
     */
    public downcomicimageadapter(Context context, List<list_comicimage> listComicimages, String width, String height)
    {
        this.context = context;
        this.listComicimages = listComicimages;
        this.width = width;
        this.height = height;
    }

    @Override
    public comicimageadapterholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_comicimage, parent, false);
        return new comicimageadapterholder(view);
    }

    @Override
    public void onBindViewHolder(comicimageadapterholder holder, int position)
    {
        // 设置图片高度
        if (height.contains("max"))
        {
            // The height is set on every bind because holders are reused; e.g. height "max" makes
            // each page as tall as the list.
            holder.pic.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
            holder.pic.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Logs each page's address as it is bound.
        main.log("加载地址" + listComicimages.get(position).getImageurl());

        // SIZE_ORIGINAL decodes pages at full resolution rather than the view size, so zooming
        // stays sharp; DiskCacheStrategy.ALL keeps both the source and the decoded copy.
        Glide.with(holder.pic.getContext())
                .load(listComicimages.get(position).getImageurl())
                .placeholder(R.mipmap.pla)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        // Returning false lets Glide apply its normal failure handling after the
                        // message is logged.
                        main.log("加载错误" + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        // Returning false lets Glide place the image into the PhotoView itself.
                        return false;
                    }
                }).into(holder.pic);

        // 点击事件：切换顶部和底部控件显示
        holder.pic.setOnClickListener(v ->
        {
            // The flag is static and shared, so a tap on any page toggles the same header and
            // footer.
            if (vwdownchapter.controlshow)
            {
                AnimationUtils.slideOutToTop(vwdownchapter.control_header);
                AnimationUtils.slideOutToBottom(vwdownchapter.control_footer, 300, true);
                vwdownchapter.controlshow = false;
            }
            else
            {
                AnimationUtils.slideInFromTop(vwdownchapter.control_header);
                AnimationUtils.slideInFromBottom(vwdownchapter.control_footer);
                // The flag is flipped in each branch right after its animations start, so the next
                // tap plays the opposite animations.
                vwdownchapter.controlshow = true;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return listComicimages.size();
    }

    public static class comicimageadapterholder extends RecyclerView.ViewHolder
    {
        RelativeLayout rootlayout;
        PhotoView pic;

        public comicimageadapterholder(View itemView)
        {
            super(itemView);
            // Only pic is looked up here; rootlayout is never assigned.
            pic = itemView.findViewById(R.id.pic);
        }
    }
}
