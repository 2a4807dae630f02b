/*
 * Shows the user's saved comics (the bookshelf) in a RecyclerView, binding each list_book entry's
 * cover, title, update text and reading progress into an inflated list_book row. A tap opens
 * vwcomic with the comic's id. A long press asks for confirmation, then deletes the entry's .comic
 * file under book/ and calls main.initBook. Item count and every row are read straight from the
 * list given to the constructor.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_book;

import java.util.List;

import org.json.JSONException;

public class bookadapter extends RecyclerView.Adapter<bookadapter.bookadapterholder> {
    /**
     * Held by reference, not copied. Changes to the caller's list appear in the rows only after
     * the adapter is notified.
     */
    private List<list_book> listBookList;
    /**
     * Stored context is used to start vwcomic, show the confirmation dialog and toasts, and build
     * FileStorageUtils in the callbacks.
     */
    private Context context;

    public bookadapter(Context context, List<list_book> listBookList) {
        this.context = context;
        this.listBookList = listBookList;
    }

    @Override
    public bookadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view=inflater.inflate(R.layout.list_book,parent,false);
        bookadapterholder viewholder=new bookadapterholder(view);



        return viewholder;
    }

    @Override
    public void onBindViewHolder(bookadapterholder holder, @SuppressLint("RecyclerView") int position) {
        // centerInside scales the cover down to fit inside the view without cropping, and the
        // cross-fade blends it in once the image arrives.
        Glide.with(holder.pic.getContext())
                .load(listBookList.get(position).getPic())
                .centerInside()
                .apply(new RequestOptions()
                ) .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.pic);
        holder.title.setText(listBookList.get(position).getTitle());
        holder.uptext.setText(listBookList.get(position).getUptext());
        // The stored position is shown plus one, so a stored 4 with a count of 20 reads as chapter
        // 5 of 20 chapters.
        int thisposition=Integer.valueOf(listBookList.get(position).getThisposition());
        holder.lsjl.setText("看到:"+(thisposition + 1)+"章/ 总"+ listBookList.get(position).getCount()+"章");
        // Captured at bind time so the click opens the comic bound to this row.
        String comicID=listBookList.get(position).getId();
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, vwcomic.class);
                // 传递 ID 参数
                intent.putExtra("cid", comicID);
                context.startActivity(intent);
            }
        });
        // The shelf file is named after the title, so a title of "Foo" maps to book/Foo.comic.
        // Removal depends on the title matching the name the file was saved under.
        String fileuri="book/"+ listBookList.get(position).getTitle()+".comic";
        holder.click.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog asks whether to remove the comic from the shelf. Only clickA acts;
                // clickB leaves everything unchanged.
                ShowUtw.show(context, "温馨提示"
                        , "是否移除书架？"
                        , "确定", "取消", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {
                        FileStorageUtils fileStorageUtils=new FileStorageUtils(context);
                        // deleteFile reports success as a boolean. Only on success is
                        // main.initBook called, and a JSONException from it is caught, so the
                        // success toast still shows.
                        if (fileStorageUtils.deleteFile(fileuri)){
                            Toast.makeText(context,"移除书架成功！",Toast.LENGTH_SHORT).show();
                            try {
                                main.initBook(context);
                            } catch (JSONException e) {
                            }
                        }else{
                            Toast.makeText(context,"移除书架失败！",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void clickB() {

                    }
                });
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the click that opens the comic.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBookList.size();
    }
    /**
     * Looks up the row's views once per inflation, so binding avoids repeated findViewById calls.
     * click is the row layout that carries both listeners.
     */
    public static  class bookadapterholder extends RecyclerView.ViewHolder{
        ImageView pic;
        TextView title,uptext,lsjl;
        LinearLayout click;
        public bookadapterholder(View view){
            super(view);
            pic=view.findViewById(R.id.pic);
            uptext=view.findViewById(R.id.uptext);
            lsjl=view.findViewById(R.id.lsjl);
            title=view.findViewById(R.id.title);
            click=view.findViewById(R.id.click);

        }
    }


}
