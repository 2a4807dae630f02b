/*
 * Builds the chapter list shown inside the reader, using the same list_chapter rows as
 * chapteradapter. Instead of starting an activity, it works through vwchapter's static state. The
 * row whose index equals vwchapter.chapterposition is drawn in main.chapter_selected_color and
 * every other row in main.chapter_unselected_color. A tap loads that chapter through
 * vwchapter.loadComicImage and then hides the bottom sheet when one exists.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.list.list_chapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class chapteradapterb extends RecyclerView.Adapter<chapteradapterb.chapteradapterholder> {
    private List<list_chapter> chapters;
    private Context context;


    public chapteradapterb(Context context, List<list_chapter> chapters) {
        this.context = context;
        this.chapters = chapters;


    }

    @Override
    public chapteradapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_chapter, parent, false);
        chapteradapterholder viewholder = new chapteradapterholder(view);

        return viewholder;
    }

    @Override
    public void onBindViewHolder(chapteradapterholder holder, int position) {
        holder.bt.setText(chapters.get(position).getBt());
        holder.time.setText(chapters.get(position).getTime());

        // Both branches set a colour because rows are recycled; if only the selected case were
        // set, a reused row would keep the highlight. Color.parseColor throws
        // IllegalArgumentException for a string that is not a valid colour.
        if (position == vwchapter.chapterposition) {
            holder.bt.setTextColor(Color.parseColor(main.chapter_selected_color));
        }else {
            holder.bt.setTextColor(Color.parseColor(main.chapter_unselected_color));
        }
        holder.click.setOnClickListener(v -> {
            // Uses the tapped view's own context rather than the stored one, and passes the row's
            // index as the chapter to load.
            vwchapter.loadComicImage(v.getContext(), position,false,0);
            // bottomSheetBehavior is a static field that can be null, so hiding is skipped when no
            // sheet has been set up.
            if (vwchapter.bottomSheetBehavior!=null){
                vwchapter.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }

        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Looks up the title, time and clickable row views once per inflation.
     */
    public static class chapteradapterholder extends RecyclerView.ViewHolder {
        TextView bt, time;
        LinearLayout click;

        public chapteradapterholder(View view) {
            super(view);
            bt = view.findViewById(R.id.bt);
            time = view.findViewById(R.id.time);
            click = view.findViewById(R.id.click);
        }
    }
}
