/*
 * Shows each cached download as a row with its name and cached chapter count, reading a list the
 * caller owns. A tap opens vwdownchapter with the entry's name in the "downfile" extra. A long
 * press opens a ShowUtw dialog whose second callback deletes the matching folder under "down/" and
 * asks main.initDown to rebuild the list.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwdownchapter;
import com.melsatra.comiccms.list.list_down_item;

import java.util.List;

public class downitemadapter extends RecyclerView.Adapter<downitemadapter.downitemadapterholder> {
    private Context context;
    private List<list_down_item> listDownItems;

    public downitemadapter(Context context,List<list_down_item> listDownItems){
        this.context = context;
        this.listDownItems = listDownItems;
    }
    @NonNull
    @Override
    public downitemadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_down_item,parent,false);
        return new downitemadapterholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull downitemadapter.downitemadapterholder holder, int position) {
        // One value serves as the shown title, the Intent extra and the folder name under "down/",
        // so all three stay in step.
        String fileName = listDownItems.get(position).getBt();
        String js = listDownItems.get(position).getJs();
        holder.bt.setText(fileName);
        // For example, a js of "12" is shown as 已缓存:12章.
        holder.js.setText("已缓存:" + js + "章");
        // Listeners are set again on each bind because holders are recycled, and each lambda
        // captures this position's fileName.
        holder.click.setOnClickListener(v -> {
            Intent intent = new Intent(context,vwdownchapter.class);
            intent.putExtra("downfile",fileName);
            context.startActivity(intent);
        });
        holder.click.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowUtw.show(context, "温馨提示", "是否删除该缓存？","取消", "删除", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {

                    }

                    @Override
                    public void clickB() {
                        // The boolean from deleteDir picks the toast, and only a successful delete
                        // reloads the list through main.initDown.
                        if(new FileStorageUtils(context).deleteDir("down/"+fileName)){
                            Toast.makeText(context,"删除成功！",Toast.LENGTH_SHORT).show();
                            main.initDown(context);
                        }else{
                            Toast.makeText(context,"删除失败，请检查是否拥有储存权限！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return listDownItems.size();
    }
    /**
     * Holds the title, count and clickable container views so a bind does not look them up again.
     */
    public static class downitemadapterholder extends RecyclerView.ViewHolder{
        TextView bt,js;
        LinearLayout click;
        public downitemadapterholder(View view) {
            super(view);
            bt = view.findViewById(R.id.bt);
            js = view.findViewById(R.id.js);
            click = view.findViewById(R.id.click);

        }
    }
}
