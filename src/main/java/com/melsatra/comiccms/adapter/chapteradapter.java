/*
 * Lists a comic's chapters, showing each list_chapter's title and time in a list_chapter row.
 * Tapping a row opens vwchapter and passes only that row's index as the "chapter_position" extra;
 * no chapter data travels with it. Rows are read directly from the list passed to the constructor.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.list.list_chapter;

import java.util.List;

public class chapteradapter extends RecyclerView.Adapter<chapteradapter.chapteradapterholder> {
    /**
     * Held by reference. The positions sent to vwchapter are indexes into this list's current
     * order.
     */
    private List<list_chapter> chapters;
    private Context context;


    public chapteradapter(Context context,List<list_chapter> chapters) {
        this.context = context;
        this.chapters = chapters;


    }
    @Override
    public chapteradapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(context);
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View view=inflater.inflate(R.layout.list_chapter,parent,false);
        chapteradapterholder viewholder=new chapteradapterholder(view);

        return viewholder;
    }

    @Override
    public void onBindViewHolder(chapteradapterholder holder, int position) {
        holder.bt.setText(chapters.get(position).getBt());
        holder.time.setText(chapters.get(position).getTime());

        holder.click.setOnClickListener(v -> {
            // 启动阅读界面
            Intent intent = new Intent(context, vwchapter.class);
            // position is the index at bind time; for example, tapping the third row sends 2.
            intent.putExtra("chapter_position", position);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
      /**
       * Looks up the title, time and clickable row views once when the row is inflated.
       */
      public static   class chapteradapterholder extends RecyclerView.ViewHolder{
        TextView bt, time;
        LinearLayout click;
          public chapteradapterholder(View view){
              super(view);
              bt=view.findViewById(R.id.bt);
              time=view.findViewById(R.id.time);
              click=view.findViewById(R.id.click);
          }
    }
}
