/*
 * Lists a comic's chapters and caches their images to storage, either one chapter per row tap or
 * every chapter in turn through downloadAllChapters. Both paths first check vwcomic.thisdowns when
 * start.SHOW_JL contains "ok"; at zero they offer vwcomic.Show_Jl instead of caching. Otherwise
 * they confirm with the user, fetch the chapter's picture list with vwcomic.client, and hand the
 * img URLs to main.imageDownloader under a down/<comic>/<chapter> folder. Progress is written into
 * each list_chapter's title, while names keeps the untouched titles for labels and folder names.
 * The batch path walks the chapters one at a time using currentDownloadIndex and two running
 * totals, reposting itself on vwcomic.handler after each chapter's result.
 */
package com.melsatra.comiccms.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.ImageDownloader;
import com.melsatra.comiccms.Uitl.NetworkUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.Uitl.load;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_chapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vwcomicdownchapteradapter extends RecyclerView.Adapter<vwcomicdownchapteradapter.chapteradapterholder> {
    private Context context;
    /**
     * Position of the chapter the batch is working on. The batch confirm button resets it to 0,
     * and it advances by one per chapter result before the next downloadNextChapter call is
     * scheduled.
     */
    private int currentDownloadIndex = 0;
    /**
     * Batch tallies shown in the completion dialog. A chapter counts as a success when at least
     * one image was saved. A missing id, a network error, a non-success msg, a parse error or zero
     * saved images each count as a failure.
     */
    private int totalSuccessCount = 0;
    private int totalFailCount = 0;
    private List<list_chapter> chapters; // 章节列表
    /**
     * Filled once in the constructor in the same order as chapters, so index i in both lists
     * refers to the same chapter.
     */
    private List<String> names = new ArrayList<>(); // 章节原名：行名会写入缓存状态，缓存目录用原名
    /**
     * Keeps a reference to the caller's list rather than a copy, so the status titles written with
     * setBt are visible to whoever else holds that list.
     */
    public vwcomicdownchapteradapter(Context context, List<list_chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
        for (list_chapter chapter : chapters) names.add(chapter.getBt());
    }
    /**
     * Holds the title, time and tappable row views from one inflated list_chapter layout.
     */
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
    public void onBindViewHolder(@NonNull final chapteradapterholder holder, int thisposition) {
        // The displayed title may already carry a status suffix from an earlier cache run. The
        // click handlers therefore build labels and folders from names instead, so the suffixes
        // never stack.
        holder.title.setText(chapters.get(thisposition).getBt());
        holder.time.setText(chapters.get(thisposition).getTime());
        String chapterTitle=names.get(thisposition);
        String chapterid=chapters.get(thisposition).getId();
        holder.click.setOnClickListener(v -> {
            main.log(start.SHOW_JL);
            // The count is enforced only when SHOW_JL is non-null and contains "ok". For example,
            // with thisdowns at 0 and SHOW_JL "ok" the ad prompt appears, but with SHOW_JL null
            // the cache dialog opens even at 0.
            if(start.SHOW_JL!=null && start.SHOW_JL.contains("ok") && vwcomic.thisdowns<=0){
                ShowUtw.show(context, "温馨提示", "当前可缓存章节次数为 0 ，观看一个视频广告即可获得10次缓存章节次数。", "取消", "观看", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickB() {
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            // 网络可用，请求激励视频广告
                            Toast.makeText(context, "正在请求广告，请稍等...", Toast.LENGTH_SHORT).show();
                            // The cast requires the context given to this adapter to be an
                            // Activity.
                            vwcomic.Show_Jl((Activity) context,context);
                        } else {
                            // 网络不可用，提示用户检查网络
                            Toast.makeText(context, "网络连接不可用，请检查网络设置后重试！", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void clickA() {

                    }
                });
            }else {
                ShowUtw.show(context, "缓存提示", "是否缓存该章节？ 如果是移动数据情况下将消耗大量流量缓存图片！", "取消", "缓存", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickB() {
                        Toast.makeText(context,"正在努力缓存中(((φ(◎ロ◎;)φ))),请不要离开...",Toast.LENGTH_LONG).show();
                        // The request is enqueued from a runnable on vwcomic.handler. OkHttp runs
                        // the callbacks below on its own threads, which is why each view change is
                        // posted back to the handler.
                        vwcomic.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Request request = new Request.Builder().get().url("https://api.example/api.php?action=getChapterPics&cid="+chapterid).build();
                                vwcomic.client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        vwcomic.handler.post(() -> {
                                            Toast.makeText(context, "下载失败！网络未连接或服务器未响应！", Toast.LENGTH_SHORT).show();

                                        });
                                    }
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        try {
                                            // Reads the whole body as text. A body that is not a
                                            // JSON object throws JSONException and is handled by
                                            // the catch at the end.
                                            JSONObject object = new JSONObject(response.body().string().trim());
                                            String msg=object.optString("msg");
                                            // Only a msg containing the success text spends a
                                            // count. The count is spent before any image is
                                            // fetched, so it drops even if every image later
                                            // fails.
                                            if(msg.contains("成功")){
                                                //可以下载
                                                vwcomic.thisdowns--;
                                                // data arrives as a string field and is parsed
                                                // again. Each pics entry is parsed as an object and
                                                // its img value collected; optString yields an empty
                                                // string for an entry without img.
                                                JSONObject data=new JSONObject(object.optString("data"));
                                                JSONArray pics=data.getJSONArray("pics");
                                                List<String> list=new ArrayList<>();
                                                for (int i = 0; i < pics.length(); i++) {
                                                    JSONObject pic=new JSONObject(pics.optString(i));
                                                    list.add(pic.optString("img"));
                                                }
                                                vwcomic.handler.post(() -> {
                                                    // The row title is changed in the list item, and in the
                                                    // holder only while it still shows this chapter.
                                                    chapters.get(thisposition).setBt(chapterTitle+" | 正在缓存...");
                                                    if (holder.getAdapterPosition() == thisposition) holder.title.setText(chapterTitle+" | 正在缓存...");
                                                });
                                                // Example: comic title "A/B" and chapter "Ch 3" give
                                                // the folder down/A_B/Ch 3, because pathSegment
                                                // replaces the slash.
                                                main.imageDownloader.downloadImages(
                                                        list,
                                                        "down/" + pathSegment(vwcomic.ComicTitle)+"/"+pathSegment(chapterTitle),
                                                        new ImageDownloader.DownloadCallback() {
                                                            @Override
                                                            public void onDownloadProgress(String url, int progress, long downloadedSize, long totalSize) {

                                                            }

                                                            @Override
                                                            public void onDownloadSuccess(String url, String savePath) {

                                                            }

                                                            @Override
                                                            public void onDownloadFailed(String url, String errorMsg) {

                                                            }

                                                            @Override
                                                            public void onAllDownloadCompleted(int successCount, int failCount, int total) {
                                                                //下载完成，更新章节名字
                                                                chapters.get(thisposition).setBt(chapterTitle+" |完成|下载数量:"+successCount+"总共:"+total);
                                                                if (holder.getAdapterPosition() == thisposition) holder.title.setText(chapterTitle+" |完成|下载数量:"+successCount+"总共:"+total);

                                                            }
                                                        }
                                                );

                                            }else {
                                                vwcomic.handler.post(() -> {
                                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                });
                                            }
                                        } catch (JSONException e) {
                                            vwcomic.handler.post(() -> {
                                                // The list item keeps the longer failure text for
                                                // later binds. The holder gets the short failure
                                                // label only while it still shows this chapter.
                                                chapters.get(thisposition).setBt(chapterTitle+" | 数据解析失败!请重试!");
                                                Toast.makeText(context, "数据解析失败！无法缓存，请重试！", Toast.LENGTH_SHORT).show();
                                                if (holder.getAdapterPosition() == thisposition) holder.title.setText(chapterTitle+" |失败");
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void clickA() {

                    }
                });
            }

        });
    }

    /**
     * Starts batch caching; a null or empty list only shows a toast. The count check runs once for
     * the whole batch, and each successful chapter response then decrements thisdowns without a
     * recheck between chapters.
     */
    public void downloadAllChapters() {
        if (chapters == null || chapters.isEmpty()) {
            Toast.makeText(context, "没有可缓存的章节！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断是否还有缓存次数
        if (start.SHOW_JL != null && start.SHOW_JL.contains("ok") && vwcomic.thisdowns <= 0) {
            // 无缓存次数，提示观看广告
            ShowUtw.show(context, "温馨提示",
                    "当前可缓存章节次数为 0 ，观看一个视频广告即可获得10次缓存章节次数。",
                    "取消", "观看", new ShowUtw.UtwOnclickB() {
                        @Override
                        public void clickB() {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                Toast.makeText(context, "正在请求广告，请稍等...", Toast.LENGTH_SHORT).show();
                                vwcomic.Show_Jl((Activity) context, context);
                            } else {
                                Toast.makeText(context, "网络连接不可用，请检查网络设置后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void clickA() {

                        }
                    });
        } else {
            // 可缓存，弹出确认对话框
            ShowUtw.show(context, "批量缓存提示",
                    "即将缓存全部章节（共" + chapters.size() + "章），移动数据下将消耗大量流量！",
                    "取消", "开始缓存", new ShowUtw.UtwOnclickB() {
                        @Override
                        public void clickB() {
                            // 重置计数
                            currentDownloadIndex = 0;
                            // Resetting the totals here lets the same adapter run another batch
                            // without carrying over counts from the previous one.
                            totalSuccessCount = 0;
                            totalFailCount = 0;
                            // 显示加载提示
                            load.show(context, "正在准备缓存全部章节...", false);
                            // 开始逐章节下载
                            downloadNextChapter();
                        }

                        @Override
                        public void clickA() {

                        }
                    });
        }
    }


    /**
     * Handles the chapter at currentDownloadIndex and, once it has an outcome, advances the index
     * and reposts itself. This keeps chapters strictly sequential. The delay is 500 ms after an
     * invalid id or a finished image set, and 1000 ms after a network, msg or parse failure.
     */
    private void downloadNextChapter() {
        // 如果已经下载完所有章节，结束
        if (currentDownloadIndex >= chapters.size()) {
            vwcomic.handler.post(() -> {
                load.closeload();
                ShowUtw.show(context, "缓存完成",
                        "全部章节缓存完成！\n成功：" + totalSuccessCount + " 章\n失败：" + totalFailCount + " 章\n总共：" + chapters.size() + " 章",
                        "确定", new ShowUtw.UtwOnclickA() {
                            @Override
                            public void click() {

                            }
                        });
            });
            return;
        }

        // The index is copied into a final local because the callbacks run later, after
        // currentDownloadIndex has already moved on.
        final int currentIndex = currentDownloadIndex;
        final String chapterTitle = names.get(currentIndex);
        final String chapterid = chapters.get(currentIndex).getId();

        // 更新加载提示
        vwcomic.handler.post(() -> {
            load.show(context, "正在缓存第 " + (currentIndex + 1) + "/" + chapters.size() + " 章\n" + chapterTitle, false);
        });

        // 验证章节ID
        if (chapterid == null || chapterid.isEmpty()) {
            vwcomic.handler.post(() -> {
                totalFailCount++;
                chapters.get(currentIndex).setBt(chapterTitle + " | 章节ID无效");
                notifyDataSetChanged();
            });
            // The posted failure update is queued with no delay, so it runs before the next
            // chapter, which is posted 500 ms later.
            currentDownloadIndex++;
            // 延迟后继续下一章
            vwcomic.handler.postDelayed(() -> downloadNextChapter(), 500);
            return;
        }

        // 请求当前章节的图片列表
        vwcomic.handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().get().url("https://api.example/api.php?action=getChapterPics&cid=" + chapterid).build();
                vwcomic.client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        vwcomic.handler.post(() -> {
                            totalFailCount++;
                            chapters.get(currentIndex).setBt(chapterTitle + " | 网络错误");
                            notifyDataSetChanged();
                            load.show(context, "第 " + (currentIndex + 1) + " 章缓存失败，继续下一章...", false);
                        });
                        currentDownloadIndex++;
                        // The same one-second pause follows every request-level failure, and the
                        // overlay text tells the user the batch is continuing.
                        vwcomic.handler.postDelayed(() -> downloadNextChapter(), 1000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject object = new JSONObject(response.body().string().trim());
                            String msg = object.optString("msg");
                            if (msg.contains("成功")) {
                                // One count is spent per chapter whose msg reports success,
                                // regardless of how many of its images later download.
                                vwcomic.thisdowns--;
                                JSONObject data = new JSONObject(object.optString("data"));
                                // getJSONArray throws JSONException when "pics" is absent, so the
                                // catch below counts the chapter as failed and moves on.
                                JSONArray pics = data.getJSONArray("pics");
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < pics.length(); i++) {
                                    JSONObject pic = new JSONObject(pics.optString(i));
                                    list.add(pic.optString("img"));
                                }

                                // 更新章节状态为缓存中
                                vwcomic.handler.post(() -> {
                                    chapters.get(currentIndex).setBt(chapterTitle + " | 正在缓存...");
                                    notifyDataSetChanged();
                                });

                                // 开始下载当前章节图片
                                main.imageDownloader.downloadImages(
                                        list,
                                        "down/" + pathSegment(vwcomic.ComicTitle) + "/" + pathSegment(chapterTitle),
                                        new ImageDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloadProgress(String url, int progress, long downloadedSize, long totalSize) {
                                            }

                                            @Override
                                            public void onDownloadSuccess(String url, String savePath) {
                                            }

                                            @Override
                                            public void onDownloadFailed(String url, String error) {
                                            }

                                            @Override
                                            public void onAllDownloadCompleted(int successCount, int failCount, int total) {
                                                // The totals are changed on the handler's thread,
                                                // which is where the completion dialog in
                                                // downloadNextChapter reads them.
                                                vwcomic.handler.post(() -> {
                                                    // A chapter with no image saved counts as failed.
                                                    if (successCount > 0) {
                                                        totalSuccessCount++;
                                                    } else {
                                                        totalFailCount++;
                                                    }
                                                    // Example: 18 of 20 images saved leaves the suffix
                                                    // with 18/20. The chapter counts toward
                                                    // totalSuccessCount, because it needs only one saved
                                                    // image.
                                                    chapters.get(currentIndex).setBt(chapterTitle + " |完成|" + successCount + "/" + total);
                                                    notifyDataSetChanged();
                                                });
                                                // 下载完成后继续下一章
                                                currentDownloadIndex++;
                                                vwcomic.handler.postDelayed(() -> downloadNextChapter(), 500);
                                            }
                                        }
                                );
                            } else {
                                vwcomic.handler.post(() -> {
                                    totalFailCount++;
                                    // The server's msg text is shown in the row so the user sees
                                    // why this chapter was refused.
                                    chapters.get(currentIndex).setBt(chapterTitle + " | " + msg);
                                    notifyDataSetChanged();
                                    load.show(context, "第 " + (currentIndex + 1) + " 章获取失败，继续下一章...", false);
                                });
                                currentDownloadIndex++;
                                vwcomic.handler.postDelayed(() -> downloadNextChapter(), 1000);
                            }
                        } catch (JSONException e) {
                            vwcomic.handler.post(() -> {
                                totalFailCount++;
                                chapters.get(currentIndex).setBt(chapterTitle + " | 数据解析失败");
                                notifyDataSetChanged();
                                load.show(context, "第 " + (currentIndex + 1) + " 章解析失败，继续下一章...", false);
                            });
                            currentDownloadIndex++;
                            vwcomic.handler.postDelayed(() -> downloadNextChapter(), 1000);
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes a name usable as a single folder level. Slashes and backslashes become underscores,
     * and a bare "." or ".." becomes "_" or "__" so it cannot point at the current or parent
     * folder. String.valueOf turns a null name into "null".
     */
    private static String pathSegment(String name) {
        String s = String.valueOf(name).replace('/', '_').replace('\\', '_');
        if (s.equals(".") || s.equals("..")) {
            s = s.replace('.', '_');
        }
        return s;
    }

    @Override
    public int getItemCount() {
        // The count follows chapters, which must stay the same length as names, because
        // onBindViewHolder indexes both lists by the same position.
        return chapters.size();
    }
}
