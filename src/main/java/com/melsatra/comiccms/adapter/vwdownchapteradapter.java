/*
 * Shows chapter rows for the vwdownchapter screen. The row at vwdownchapter.chapterposition is
 * coloured with main.chapter_selected_color and every other row with
 * main.chapter_unselected_color. A tap loads that chapter through vwdownchapter.loadComicImage and
 * then hides the bottom sheet.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwdownchapter;
import com.melsatra.comiccms.list.list_chapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class vwdownchapteradapter extends RecyclerView.Adapter<vwdownchapteradapter.chapteradapterholder> {
    private Context context;
    private List<list_chapter> chapters; // 章节列表
    public vwdownchapteradapter(Context context, List<list_chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }
    public static class chapteradapterholder extends RecyclerView.ViewHolder {
        TextView title,time;
        LinearLayout click;
        public chapteradapterholder(View view) {
            super(view);
            title = view.findViewById(R.id.bt);
            time = view.findViewById(R.id.time);
            click = view.findViewById(R.id.click);
        }
    }
    @NonNull
    @Override
    public chapteradapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_chapter, parent, false);
        return new chapteradapterholder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final chapteradapterholder holder, int position) {
        holder.title.setText(chapters.get(position).getBt());
        holder.time.setText(chapters.get(position).getTime());
        // Both branches set a colour, because a recycled holder would otherwise keep the highlight
        // from a previously bound position. Color.parseColor throws IllegalArgumentException if
        // either colour string is not a valid colour.
        if (position==vwdownchapter.chapterposition){
            holder.title.setTextColor(Color.parseColor(main.chapter_selected_color));
        }else {
            holder.title.setTextColor(Color.parseColor(main.chapter_unselected_color));
        }

        // The tap uses the position captured at bind time. The chapter load is started before the
        // sheet is hidden.
        holder.click.setOnClickListener(v -> {
            vwdownchapter.loadComicImage(context,position,false,0);
            vwdownchapter.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
