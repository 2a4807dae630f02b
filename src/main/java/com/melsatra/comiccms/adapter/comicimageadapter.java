/*
 * Shows a chapter's pages, one PhotoView per list_comicimage entry, loaded by Glide at full
 * resolution with disk caching and an error image. The height string given at construction decides
 * on every bind whether a page fills its parent or wraps its image. Tapping any page toggles the
 * reader's header and footer through static fields of vwchapter, so all pages share one shown or
 * hidden state.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.AnimationUtils;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.list.list_comicimage;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class comicimageadapter extends RecyclerView.Adapter<comicimageadapter.comicimageadapterholder> {
    private List<list_comicimage> listComicimages;
    private Context context;
    private String width;
    private String height;
    private int screenWidth; // 屏幕宽度
    private ExecutorService executorService;// 线程池
    private Map<Integer, Integer> retryCountMap;
    private RequestOptions requestOptions;
    private static final int MAX_RETRY_COUNT = 3;
    private volatile boolean isPreloading = false;
    private static final String TAG = "ComicImageAdapter";


    /**
     * height is checked on every bind, so the value passed here fixes the page layout for the
     * adapter's lifetime.
     */
    public comicimageadapter(Context context, List<list_comicimage> listComicimages,String width,String height) {
        this.context = context;
        this.listComicimages = listComicimages;
        this.width=width;
        this.height=height;
        // Screen width in pixels is read once here and keeps that value afterwards.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }


    @Override
    public comicimageadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.list_comicimage,parent,false);
        comicimageadapterholder viewholder=new comicimageadapterholder(view);
        return viewholder;

    }

    @Override
    public void onBindViewHolder(comicimageadapterholder holder, int position) {

        // Set on every bind because a recycled view keeps its old layout params. For example,
        // "max" gives MATCH_PARENT and any string without "max" gives WRAP_CONTENT. The check is
        // case-sensitive.
        if (height.contains("max")) {
            holder.pic.getLayoutParams().height =  ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            holder.pic.getLayoutParams().height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        holder.pic.setOnClickListener(v -> {
        // controlshow records whether the header and footer are on screen. Each tap runs the
        // opposite slide animation and flips the flag, so consecutive taps alternate hide and
        // show.
        if (vwchapter.controlshow){
            AnimationUtils.slideOutToTop(vwchapter.control_header);
            AnimationUtils.slideOutToBottom(vwchapter.control_footer, 300, true);
            vwchapter.controlshow=false;
        }else {
            AnimationUtils.slideInFromTop(vwchapter.control_header);
            AnimationUtils.slideInFromBottom(vwchapter.control_footer);
            vwchapter.controlshow=true;

        }
        });
    String imgurl=listComicimages.get(position).getImageurl();
        // Loads at original size so pages are not downscaled to the view. Skipping the memory
        // cache keeps large pages out of RAM, while DiskCacheStrategy.ALL lets them reload from
        // disk. The request also uses IMMEDIATE priority, a 10000 ms (10 s) timeout and
        // R.mipmap.noimg on failure; dontAnimate drops Glide's fade.
        Glide.with(holder.pic.getContext())
                    .load(imgurl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.IMMEDIATE)
                    .error(R.mipmap.noimg)
                    .dontAnimate()
                    .timeout(10000)
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide go on to show the error image; the failure is
                        // also logged with its URL.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "加载失败： " + e.getMessage()+"url:"+imgurl);
                            return false;
                        }

                        // Returning false here lets Glide place the loaded drawable on the view
                        // itself.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }

                    }).into(holder.pic);
    }







    /**
     * The id is the position itself, so it identifies a page only while the list order stays
     * unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return listComicimages.size();
    }
    /**
     * pic is a PhotoView, an ImageView that supports pinch zoom, and it also receives the
     * control-toggle tap.
     */
    public  static class comicimageadapterholder extends RecyclerView.ViewHolder{
        PhotoView pic;
        RelativeLayout rootlayout;
        public comicimageadapterholder(View view){
            super(view);
            pic=view.findViewById(R.id.pic);
         }

    }

    /**
     * Returns the adapter's own list, not a copy, so pages added through it appear after the
     * adapter is notified.
     */
    public List<list_comicimage> getListComicimages() {
        return listComicimages;
    }
}
