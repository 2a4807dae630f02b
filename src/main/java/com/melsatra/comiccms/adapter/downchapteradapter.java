/*
 * Shows chapter rows (title and time) and caches a chapter's images to local storage, either one
 * chapter on tap or every chapter in sequence. A tap checks the cache quota (start.SHOW_JL and
 * vwchapter.thisdowns) and shows a confirm dialog. It then fetches the chapter's picture list
 * through vwchapter.client, parses the JSON and hands the image URLs to main.imageDownloader under
 * down/<comic title>/<chapter name>, rewriting the row title with the status. The batch path
 * starts in downloadAllChapters, which resets the counters. downloadNextChapter then handles one
 * chapter, advances currentDownloadIndex and schedules itself on vwchapter.handler until every
 * index is done and a summary dialog appears.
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

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.ImageDownloader;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.Uitl.load;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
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

/**
 * 漫画章节列表适配器
 * 主要功能：提供漫画章节列表的显示和交互，支持单章缓存与批量缓存
 */
public class downchapteradapter extends RecyclerView.Adapter<downchapteradapter.chapteradapterholder>
{
    /**
     * 成员变量区域
     */
    private Context context;                                    // 上下文对象，用于UI操作和弹窗显示
    /**
     * The same list the caller passed in; status text is written into its items with setBt, so the
     * caller sees the changed titles too.
     */
    private List<list_chapter> chapters;                        // 章节列表数据
    /**
     * Position of the chapter the batch chain will handle next; reset to 0 when a batch is
     * confirmed and advanced once per chapter, whatever the outcome.
     */
    private int currentDownloadIndex = 0;                       // 当前下载的章节索引
    /**
     * Chapters in the current batch that saved at least one image; reset on confirm and shown in
     * the final summary.
     */
    private int totalSuccessCount = 0;                          // 总成功数
    /**
     * Chapters in the current batch that were skipped, hit a network or parse error, got a
     * non-success msg, or saved no image.
     */
    private int totalFailCount = 0;                             // 总失败数
    /**
     * Indices must match chapters; the list is filled once in the constructor, so chapters added
     * to the list later have no entry here.
     */
    private List<String> names = new ArrayList<>();             // 章节原名：行名会写入缓存状态，缓存目录用原名

    /**
     * 构造函数
     * @param context 上下文对象
     * @param chapters 章节列表数据
     */
    public downchapteradapter(Context context, List<list_chapter> chapters)
    {
        this.context = context;
        this.chapters = chapters;
        // Snapshot taken before any status suffix is appended, so later setBt calls never change
        // these names.
        for (list_chapter chapter : chapters) names.add(chapter.getBt());
    }

    /**
     * 创建ViewHolder实例
     * @param parent 父容器
     * @param viewType 视图类型
     * @return ViewHolder实例
     */
    @Override
    public chapteradapterholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chapter, parent, false);
        return new chapteradapterholder(view);
    }

    /**
     * 绑定数据到ViewHolder
     * @param holder ViewHolder实例
     * @param thisposition 当前位置
     */
    @Override
    public void onBindViewHolder(chapteradapterholder holder, int thisposition)
    {
        // Shows the current model title, which may already carry a status suffix from an earlier
        // cache run.
        holder.bt.setText(chapters.get(thisposition).getBt());
        holder.time.setText(chapters.get(thisposition).getTime());

        // Status text and the cache folder both start from the original name, so suffixes never
        // stack; a second run on "Ch1" writes "Ch1 | 正在缓存..." rather than appending to "Ch1
        // |完成|...".
        String chapterTitle = names.get(thisposition);
        String chapterid = chapters.get(thisposition).getId();
        holder.click.setOnClickListener(v ->
        {
            // Logs the gating flag each time a row is tapped.
            main.log(start.SHOW_JL);
            // Caching is allowed when ad gating is off (flag null or without "ok") or when quota
            // remains; e.g. SHOW_JL "ok" with thisdowns 0 goes to the ad dialog instead.
            if (start.SHOW_JL == null || !start.SHOW_JL.contains("ok") || vwchapter.thisdowns > 0)
            {
                // Button A cancels; button B starts the cache for this row's chapter id.
                ShowUtw.show(context, "缓存提示", "是否缓存该章节？ 如果是移动数据情况下将消耗大量流量缓存图片！", "取消", "缓存", new ShowUtw.UtwOnclickB()
                {
                    // Cancel does nothing; the dialog shown by ShowUtw is the only effect of the
                    // tap.
                    @Override
                    public void clickA()
                    {
                    }

                    @Override
                    public void clickB()
                    {
                        // The toast appears before the request is sent, since the download runs in
                        // the background with no progress on this path.
                        Toast.makeText(context, "正在努力缓存中(((φ(◎ロ◎;)φ)),请不要离开...", Toast.LENGTH_LONG).show();
                        // OkHttp's enqueue runs its callbacks on a background thread, so every UI
                        // change below is posted back through vwchapter.handler.
                        vwchapter.handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //创建请求对象
                                Request request = new Request.Builder()
                                    .get()
                                    .url("https://api.comic.example/api.php?action=getChapterPics&cid=" + chapterid)
                                    .build();

                                //发送请求
                                vwchapter.client.newCall(request).enqueue(new Callback()
                                {
                                    //请求失败的回调
                                    @Override
                                    public void onFailure(Call call, IOException e)
                                    {
                                        // On network failure only a toast is shown; the row title
                                        // and the quota stay unchanged.
                                        vwchapter.handler.post(() ->
                                        {
                                            Toast.makeText(context, "下载失败！网络未连接或服务器未响应！", Toast.LENGTH_SHORT).show();
                                        });
                                    }

                                    //请求成功的回调
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException
                                    {
                                        //获取返回的数据
                                        String json = response.body().string();
                                        // 去掉首尾空白
                                        json = json.trim();

                                        // The JSON steps are wrapped in one try; a bad body, a
                                        // missing data object or a missing pics array all end in
                                        // the catch below.
                                        try
                                        {
                                            // The reply must be a JSON object; success is detected
                                            // only by msg containing "成功", and any other msg is
                                            // shown as a toast.
                                            JSONObject jsonObject = new JSONObject(json);
                                            String msg = jsonObject.optString("msg");
                                            if (msg.contains("成功"))
                                            {
                                                // One quota unit is spent as soon as the server
                                                // reports success, before any image is saved; the
                                                // value is not clamped, and it is decremented even
                                                // when ad gating is off.
                                                vwchapter.thisdowns = vwchapter.thisdowns - 1;

                                                // data is read as a string and parsed again; if it
                                                // is absent, optString gives "" and new JSONObject
                                                // throws, which the catch turns into the
                                                // parse-failure status.
                                                String data = jsonObject.optString("data");
                                                JSONObject dataObject = new JSONObject(data);
                                                // If "pics" is missing, getJSONArray throws a
                                                // JSONException, which the catch below handles.
                                                JSONArray pics = dataObject.getJSONArray("pics");
                                                List<String> imageUrls = new ArrayList<>();
                                                // Each pics entry is parsed as an object; an entry
                                                // without img still adds an empty string, so
                                                // totalCount counts every entry.
                                                for (int j = 0; j < pics.length(); j++)
                                                {
                                                    JSONObject pic = new JSONObject(pics.optString(j));
                                                    String img = pic.optString("img");
                                                    imageUrls.add(img);
                                                }
                                                // 更新UI显示缓存开始
                                                vwchapter.handler.post(() ->
                                                {
                                                    // The position was captured at bind time, so this
                                                    // bounds check keeps the write from failing if the
                                                    // list shrank before the post runs.
                                                    if (thisposition < chapters.size())
                                                    {
                                                        // Writing the model as well as the view lets a later
                                                        // rebind of this position show the status.
                                                        chapters.get(thisposition).setBt(chapterTitle + " | 正在缓存...");
                                                        // The holder is written only while it still shows
                                                        // this chapter, not after it was recycled.
                                                        if (holder.getAdapterPosition() == thisposition) holder.bt.setText(chapterTitle + " | 正在缓存...");
                                                    }
                                                });
                                                // 开始缓存图片，完成后显示缓存结果
                                                main.imageDownloader.downloadImages(imageUrls, "down/" + vwcomic.ComicTitle + "/" + chapterTitle, new ImageDownloader.DownloadCallback()
                                                {
                                                    // The per-image callbacks are empty; only the final
                                                    // totals update the row.
                                                    @Override
                                                    public void onDownloadSuccess(String url, String filePath)
                                                    {

                                                    }

                                                    @Override
                                                    public void onDownloadFailed(String url, String error)
                                                    {

                                                    }

                                                    @Override
                                                    public void onDownloadProgress(String url, int progress, long downloaded, long total)
                                                    {

                                                    }

                                                    @Override
                                                    public void onAllDownloadCompleted(int successCount, int failCount, int totalCount)
                                                    {
                                                        // Completion may arrive off the main thread, so the
                                                        // text update is posted; e.g. 18 of 20 saved gives
                                                        // "Ch1 |完成|下载数量:18总共:20".
                                                        vwchapter.handler.post(() ->
                                                        {
                                                            if (thisposition < chapters.size())
                                                            {
                                                                chapters.get(thisposition).setBt(chapterTitle + " |完成|下载数量:" + successCount + "总共:" + totalCount);
                                                                if (holder.getAdapterPosition() == thisposition) holder.bt.setText(chapterTitle + " |完成|下载数量:" + successCount + "总共:" + totalCount);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                // A non-success reply only shows the server's msg;
                                                // the quota is not spent and the row is left as it
                                                // was.
                                                vwchapter.handler.post(() ->
                                                {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                });
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            // JSON解析失败
                                            vwchapter.handler.post(() ->
                                            {
                                                if (thisposition < chapters.size())
                                                {
                                                    // The model gets the long failure text while a
                                                    // visible row shows only " |失败"; the long text
                                                    // appears once the row is bound again.
                                                    chapters.get(thisposition).setBt(chapterTitle + " | 数据解析失败!请重试!");
                                                    if (holder.getAdapterPosition() == thisposition) holder.bt.setText(chapterTitle + " |失败");
                                                }
                                                // 显示错误提示
                                                Toast.makeText(context, "数据解析失败！无法缓存，请重试！", Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
            else
            {
                // 显示次数不足提示，引导用户观看广告获取缓存次数
                ShowUtw.show(context, "温馨提示", "当前可缓存章节次数为 0 ，观看一个视频广告即可获得10次缓存章节次数。", "取消", "观看", new ShowUtw.UtwOnclickB()
                {
                    // Cancelling the ad offer does nothing.
                    @Override
                    public void clickA()
                    {
                    }

                    @Override
                    public void clickB()
                    {
                        Toast.makeText(context, "正在请求广告，请稍等...", Toast.LENGTH_SHORT).show();
                        // The context is cast to Activity, so this adapter must be built with an
                        // Activity context for the ad path.
                        vwchapter.Show_Jl((Activity) context, context);
                    }
                });
            }
        });
    }

    // ==================== 批量下载功能 ====================

    /**
     * 开始批量下载所有章节
     * 用于一键缓存全部章节
     */
    public void downloadAllChapters()
    {
        // Nothing to do with no context or no chapters; the toast is shown only when a context
        // exists to show it.
        if (context == null || chapters == null || chapters.isEmpty())
        {
            if (context != null)
            {
                Toast.makeText(context, "没有可缓存的章节！", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 检查缓存次数
        if (start.SHOW_JL != null && start.SHOW_JL.contains("ok") && vwchapter.thisdowns <= 0)
        {
            // The same gate as a row tap, checked once for the whole batch, so a batch can spend
            // more units than thisdowns held when it started.
            ShowUtw.show(context, "温馨提示", "当前可缓存章节次数为 0 ，观看一个视频广告即可获得10次缓存章节次数。", "取消", "观看", new ShowUtw.UtwOnclickB()
            {
                @Override
                public void clickA() { }

                @Override
                public void clickB()
                {
                    Toast.makeText(context, "正在请求广告，请稍等...", Toast.LENGTH_SHORT).show();
                    vwchapter.Show_Jl((Activity) context, context);
                }
            });
            // The batch does not start from the ad path; the user has to trigger it again after
            // watching.
            return;
        }

        // 确认批量下载
        ShowUtw.show(context, "批量缓存提示",
            "即将缓存全部章节（共" + chapters.size() + "章），移动数据下将消耗大量流量！",
            "取消", "开始缓存", new ShowUtw.UtwOnclickB()
        {
            // Cancelling leaves the counters and index untouched.
            @Override
            public void clickA() { }

            @Override
            public void clickB()
            {
                // 重置计数
                currentDownloadIndex = 0;
                // Counters are reset only here, so the summary reflects just this batch.
                totalSuccessCount = 0;
                totalFailCount = 0;

                // 显示加载提示
                load.show(context, "正在准备缓存全部章节...", false);

                // 开始下载第一章
                downloadNextChapter();
            }
        });
    }

    /**
     * 下载下一章节
     * 依次下载所有章节
     */
    private void downloadNextChapter()
    {
        // 检查是否下载完成
        if (currentDownloadIndex >= chapters.size())
        {
            // 所有章节下载完成
            vwchapter.handler.post(() ->
            {
                // 关闭加载
                load.closeload();

                // 显示完成总结
                ShowUtw.show(context, "缓存完成",
                    "全部章节缓存完成！\n" +
                    "成功：" + totalSuccessCount + " 章\n" +
                    "失败：" + totalFailCount + " 章\n" +
                    "总共：" + chapters.size() + " 章",
                    "确定", new ShowUtw.UtwOnclickA()
                {
                    // The summary's single button has an empty handler.
                    @Override
                    public void click() { }
                });
            });
            // Ends the chain: no further call is scheduled, so the index stays at chapters.size()
            // until the next confirm resets it.
            return;
        }

        // 获取当前章节
        int currentIndex = currentDownloadIndex;
        // currentDownloadIndex is incremented before the posted lambdas run, so each lambda uses
        // this captured copy to mark the right row.
        String chapterTitle = names.get(currentIndex);
        String chapterid = chapters.get(currentIndex).getId();

        // 更新加载提示
        vwchapter.handler.post(() ->
        {
            // The progress text is 1-based; index 2 of 10 chapters reads "第 3/10 章".
            load.show(context, "正在缓存第 " + (currentIndex + 1) + "/" + chapters.size() + " 章\n" + chapterTitle, false);
        });

        // A chapter with a null or empty id is not requested: it counts as failed and the chain
        // moves on after 500 ms.
        if (chapterid == null || chapterid.isEmpty())
        {
            // 跳过无效章节
            vwchapter.handler.post(() ->
            {
                totalFailCount++;
                // A skipped chapter gets only a status suffix; its row is kept and the whole list
                // is refreshed.
                chapters.get(currentIndex).setBt(chapterTitle + " | 章节ID无效");
                // 刷新适配器UI
                downchapteradapter.this.notifyDataSetChanged();
            });
            // The index advances on the current thread right away, before the posted status update
            // runs.
            currentDownloadIndex++;
            // 延时继续下一章
            vwchapter.handler.postDelayed(() -> downloadNextChapter(), 500);
            return;
        }

        // The request is built on the handler thread; its callbacks below come back on an OkHttp
        // thread.
        vwchapter.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                //创建请求对象
                Request request = new Request.Builder()
                    .get()
                    .url("https://api.comic.example/api.php?action=getChapterPics&cid=" + chapterid)
                    .build();

                //发送请求
                vwchapter.client.newCall(request).enqueue(new Callback()
                {
                    //请求失败的回调
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // A network failure counts as failed, marks the row and waits 1000 ms
                        // before the next chapter, twice the pause used after a finished chapter.
                        vwchapter.handler.post(() ->
                        {
                            totalFailCount++;
                            chapters.get(currentIndex).setBt(chapterTitle + " | 网络错误");
                            // 刷新适配器UI
                            downchapteradapter.this.notifyDataSetChanged();
                            // 更新加载提示
                            load.show(context, "第 " + (currentIndex + 1) + " 章缓存失败，继续下一章...", false);
                        });
                        // 继续下载下一章
                        currentDownloadIndex++;
                        // The chain continues after an error, so one failed chapter never stops
                        // the batch.
                        vwchapter.handler.postDelayed(() -> downloadNextChapter(), 1000);
                    }

                    //请求成功的回调
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The try covers body reading and parsing, so every JSON error in this
                        // reply goes to the same failure branch.
                        try
                        {
                            //获取返回的数据
                            String json = response.body().string();
                            json = json.trim();

                            //解析JSON
                            JSONObject jsonObject = new JSONObject(json);
                            String msg = jsonObject.optString("msg");

                            // Same success test as a single tap: msg must contain "成功".
                            if (msg.contains("成功"))
                            {
                                // Each successful chapter spends one unit, so a batch of 10 good
                                // chapters lowers thisdowns by 10.
                                vwchapter.thisdowns = vwchapter.thisdowns - 1;

                                //解析数据
                                String data = jsonObject.optString("data");
                                // A missing data field yields "", which makes this constructor
                                // throw and sends the chapter to the parse-failure branch.
                                JSONObject dataObject = new JSONObject(data);
                                // getJSONArray throws when pics is absent, and the chapter is then
                                // counted as a parse failure.
                                JSONArray pics = dataObject.getJSONArray("pics");
                                List<String> imageUrls = new ArrayList<>();
                                for (int j = 0; j < pics.length(); j++)
                                {
                                    // Entries without img add an empty string, so they count
                                    // towards totalCount.
                                    JSONObject pic = new JSONObject(pics.optString(j));
                                    String img = pic.optString("img");
                                    imageUrls.add(img);
                                }

                                // 更新UI显示缓存开始
                                vwchapter.handler.post(() ->
                                {
                                    // Marks the row as in progress while the images download; the
                                    // whole list is refreshed because only the model is updated.
                                    chapters.get(currentIndex).setBt(chapterTitle + " | 正在缓存...");
                                    // 刷新适配器UI
                                    downchapteradapter.this.notifyDataSetChanged();
                                });

                                // 开始缓存图片
                                main.imageDownloader.downloadImages(imageUrls, "down/" + vwcomic.ComicTitle + "/" + chapterTitle, new ImageDownloader.DownloadCallback()
                                {
                                    // The per-image callbacks are empty; the batch reacts only to
                                    // the chapter totals.
                                    @Override
                                    public void onDownloadSuccess(String url, String filePath)
                                    {
                                    }

                                    @Override
                                    public void onDownloadFailed(String url, String error)
                                    {
                                    }

                                    @Override
                                    public void onDownloadProgress(String url, int progress, long downloaded, long total)
                                    {
                                    }

                                    @Override
                                    public void onAllDownloadCompleted(int successCount, int failCount, int totalCount)
                                    {
                                        // The tally and row text are posted to the handler, since
                                        // the downloader's callback thread is not known here.
                                        vwchapter.handler.post(() ->
                                        {
                                            // A chapter with no image saved counts as failed.
                                            if (successCount > 0)
                                            {
                                                totalSuccessCount++;
                                            }
                                            else
                                            {
                                                totalFailCount++;
                                            }
                                            // The row shows saved/total, e.g. "Ch1 |完成|18/20";
                                            // 0/20 is counted as a failure but gets the same text.
                                            chapters.get(currentIndex).setBt(chapterTitle + " |完成|" + successCount + "/" + totalCount);
                                            // 刷新适配器UI
                                            downchapteradapter.this.notifyDataSetChanged();
                                        });
                                        // 继续下载下一章
                                        currentDownloadIndex++;
                                        // The next chapter is scheduled only from this completion
                                        // callback or from an error branch, so chapters download
                                        // strictly one after another.
                                        vwchapter.handler.postDelayed(() -> downloadNextChapter(), 500);
                                    }
                                });
                            }
                            else
                            {
                                // 缓存失败（返回msg错误）
                                vwchapter.handler.post(() ->
                                {
                                    totalFailCount++;
                                    // The server's own msg is appended to the title so the row
                                    // shows why the chapter was refused.
                                    chapters.get(currentIndex).setBt(chapterTitle + " | " + msg);
                                    // 刷新适配器UI
                                    downchapteradapter.this.notifyDataSetChanged();
                                    // 更新加载提示
                                    load.show(context, "第 " + (currentIndex + 1) + " 章获取失败，继续下一章...", false);
                                });
                                // A refused chapter spends no quota and moves on after 1000 ms.
                                currentDownloadIndex++;
                                vwchapter.handler.postDelayed(() -> downloadNextChapter(), 1000);
                            }
                        }
                        catch (JSONException e)
                        {
                            // JSON解析失败
                            vwchapter.handler.post(() ->
                            {
                                totalFailCount++;
                                // A parse failure is counted and shown on the row, then the chain
                                // continues like the other error branches.
                                chapters.get(currentIndex).setBt(chapterTitle + " | 数据解析失败");
                                // 刷新适配器UI
                                downchapteradapter.this.notifyDataSetChanged();
                                // 更新加载提示
                                load.show(context, "第 " + (currentIndex + 1) + " 章解析失败，继续下一章...", false);
                            });
                            currentDownloadIndex++;
                            vwchapter.handler.postDelayed(() -> downloadNextChapter(), 1000);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取列表项总数
     * @return 章节总数
     */
    @Override
    public int getItemCount()
    {
        // The item count follows chapters, while names was sized at construction; the two must
        // stay the same length for binding to work.
        return chapters.size();
    }

    /**
     * ViewHolder内部类，用于缓存视图组件引用
     * 在 onCreateViewHolder 中创建，在 onBindViewHolder 中使用
     */
    public static class chapteradapterholder extends RecyclerView.ViewHolder
    {
        /**
         * 视图组件定义区域
         */
        LinearLayout click;                                 // 点击区域
        /**
         * Holder fields are package-private; onBindViewHolder and the download callbacks read and
         * write them directly.
         */
        TextView  time;                                     // 时间文本
        TextView  bt;                                       // 标题文本

        /**
         * 构造函数，初始化视图组件引用
         * @param itemView 列表项视图实例
         */
        public chapteradapterholder(View itemView)
        {
            // The three views are looked up once per holder and reused across rebinds.
            super(itemView);                                                                        // 调用父类构造函数
            bt = itemView.findViewById(R.id.bt);                                                    // 绑定标题文本
            time = itemView.findViewById(R.id.time);                                                // 绑定时间文本
            click = itemView.findViewById(R.id.click);                                              // 绑定点击区域
        }
    }
}
