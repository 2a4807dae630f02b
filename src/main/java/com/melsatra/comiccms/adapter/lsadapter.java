/*
 * Lists reading-history entries with a Glide-loaded cover, title, update text and progress. A tap
 * opens vwcomic with the entry's id in "cid". A long press opens a ShowUtw dialog whose first
 * callback deletes the "ls/<title>.comic" record and then refreshes the history views in main and
 * ls.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.activity.ls;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_book;

import java.util.List;

import org.json.JSONException;

public class lsadapter extends RecyclerView.Adapter<lsadapter.bookadapterholder> {
    private Context context;
    private List<list_book> listBookList;


    public lsadapter(Context context,List<list_book> listBookList){
        this.context = context;
        this.listBookList = listBookList;

    }
    @NonNull
    @Override
    public bookadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_book,parent,false);
        return new bookadapterholder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull bookadapterholder holder, int position) {
        // The cover is scaled to fit inside the view and cross-faded in, and loading into this
        // ImageView ties the request to the recycled holder.
        Glide.with(holder.pic.getContext()).load(listBookList.get(position).getPic()).centerInside().apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.pic);
        holder.title.setText(listBookList.get(position).getTitle());
        holder.uptext.setText(listBookList.get(position).getUptext());
        // thisposition is kept as a string holding a zero-based chapter index, and Integer.valueOf
        // throws NumberFormatException if it is not a whole number.
        int thisposition = Integer.valueOf(listBookList.get(position).getThisposition()) ;
        // One is added for display, so a thisposition of "4" with a count of 30 shows 看到:5章/ 总30章.
        holder.lsjl.setText("看到:" + (thisposition + 1) + "章/ 总" + listBookList.get(position).getCount() + "章");
        // Copied into a final local so the listener keeps this row's id even after the holder is
        // rebound.
        final String comicID = listBookList.get(position).getId();
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, vwcomic.class);
                intent.putExtra("cid",comicID);
                context.startActivity(intent);
            }
        });
        // The record file is located by title, so entries that share a title map to the same file.
        final String fileuri = "ls/" + listBookList.get(position).getTitle() + ".comic";
        holder.click.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowUtw.show(context, "温馨提示", "是否删除记录？", "确定", "取消", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {
                        // Only a successful delete refreshes the lists; on failure a toast is
                        // shown and the row stays.
                        if(new FileStorageUtils(context).deleteFile(fileuri)){
                            Toast.makeText(context,"删除记录成功！", Toast.LENGTH_SHORT).show();
                            // main.initLsbook declares JSONException, so the call must be caught;
                            // a failure is dropped and the ls refresh below still runs.
                            try {
                                main.initLsbook(context);
                            } catch (JSONException e) {

                            }
                            // Any exception from refreshing ls is ignored, so it cannot interrupt
                            // the handler after the record is gone.
                            try {
                                ls.initLsbook(context);
                            } catch (Exception e) {

                            }
                        }
                        else{
                            Toast.makeText(context,"删除记录失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void clickB() {

                    }
                });
                // Returning true consumes the long press, so no tap fires with it.
                return true;

            }
        });
    }

    @Override
    public int getItemCount() {
        return listBookList.size();
    }
    public static class bookadapterholder extends RecyclerView.ViewHolder{
        ImageView pic;
        TextView title, uptext, lsjl;
        LinearLayout click;
        public bookadapterholder(View view) {
            super(view);
            pic = view.findViewById(R.id.pic);
            uptext = view.findViewById(R.id.uptext);
            lsjl = view.findViewById(R.id.lsjl);
            title = view.findViewById(R.id.title);
            click = view.findViewById(R.id.click);

        }
    }


}
