/*
 * Binds list_comic entries into list_comic rows that show a cover, a title and an optional
 * description. Tapping a row opens vwcomic with the entry's id. Glide loads covers asynchronously
 * and shows a placeholder until each image arrives. getListComicList exposes the backing list, so
 * callers can read or change what the adapter shows.
 */
package com.melsatra.comiccms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_comic;

import java.util.List;

public class comicadapter extends RecyclerView.Adapter<comicadapter.comicadapterholder> {
    /**
     * Held by reference. Item count and every bind read this list directly.
     */
    private List<list_comic> listListComicList;
    private Context context;


    public comicadapter(List<list_comic> listListComicList,Context context) {
        this.listListComicList = listListComicList;
        this.context=context;
    }

    @Override
    public comicadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view=inflater.inflate(R.layout.list_comic,parent,false);
        comicadapterholder viewholder=new comicadapterholder(view);

        return viewholder;
    }

    @Override
    public void onBindViewHolder(comicadapterholder holder, @SuppressLint("RecyclerView") int position) {
        // centerCrop fills the cover view and trims the overflow. R.mipmap.pla is shown while the
        // image loads, then the cross-fade replaces it.
        Glide.with(holder.pic)
                .load(listListComicList.get(position).getPic())
                .centerCrop()
                .apply(new RequestOptions()
                )
                .centerCrop()
                .placeholder(R.mipmap.pla)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.pic);
        holder.title.setText(listListComicList.get(position).getTitle());
        holder.content.setText(listListComicList.get(position).getContent());
        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier entry with an empty description. GONE also removes the view's space from the
        // row.
        if(listListComicList.get(position).getContent().isEmpty()){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
        }
        // Captured at bind time so the click opens the comic bound to this row.
        String comicID=listListComicList.get(position).getId();
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, vwcomic.class);
                // 传递 ID 参数
                intent.putExtra("cid", comicID);
                // The id reaches vwcomic under the "cid" extra, the same key bookadapter uses.
                context.startActivity(intent);
            }
        });



    }

    @Override
    public int getItemCount() {
        return listListComicList.size();
    }
    public static  class comicadapterholder extends RecyclerView.ViewHolder{
        TextView title, update,content;
        ImageView pic;
        LinearLayout click;

        /**
         * Caches the row's views once per inflation so binding does not search the layout again.
         */
        public comicadapterholder(View view){
            super(view);
            pic=view.findViewById(R.id.pic);
            title=view.findViewById(R.id.title);
            update=view.findViewById(R.id.update);
            content=view.findViewById(R.id.content);
            click=view.findViewById(R.id.click);
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Edits made through it change the rows once the
     * adapter is notified.
     */
    public List<list_comic> getListComicList() {
        return listListComicList;
    }
}
