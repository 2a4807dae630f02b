/*
 * Loads one comic from the CMS by the "cid" extra, fills the header and two chapter lists, and
 * wires the read, shelf, list-switch and cache-all buttons. The request goes out on the shared
 * OkHttp client. Its callback parses on a background thread and posts back to the main-thread
 * handler, which sets the public statics before show() builds the views, so those statics describe
 * this comic only after a successful load. show() sets loaded, and from then on onResume re-reads
 * the labels from the ls/ and book/ files. Network and parse errors both end in showError's
 * dialog, whose retry calls loadComic again.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.Uitl.load;
import com.melsatra.comiccms.adapter.chapteradapter;
import com.melsatra.comiccms.adapter.chapteradapterb;
import com.melsatra.comiccms.adapter.vwcomicdownchapteradapter;
import com.melsatra.comiccms.list.list_chapter;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comic details: the comic and its chapters, read, shelf and chapter caching. The statics are the
 * current comic, read by the reader (vwchapter), the cache adapters and the shelf.
 */
public class vwcomic extends AppCompatActivity {

    //当前漫画
    public static String ComicTitle, ComicPic, ComicUptext, ComicId;
    /**
     * Replaced by a new list on each successful load; chapteradapterb is built over this same list
     * object, and read positions index into it.
     */
    public static List<list_chapter> pubchapterlist;
    //阅读器目录（vwchapter 的章节弹窗）
    public static chapteradapterb chapteradapterb;
    //缓存次数
    public static int thisdowns;
    /**
     * Main-looper handler, created again by each onCreate; it is static so that Show_Jl can post
     * to it without an instance.
     */
    public static Handler handler;
    /**
     * Created again by each onCreate; onDestroy cancels whatever calls it still has running.
     */
    public static OkHttpClient client;

    private FileStorageUtils fileStorageUtils;
    private vwcomicdownchapteradapter downadapter;
    private RecyclerView chapterlist, downlist;
    private TextView ljydtxt, jrsjtxt, showchapter, downloadall;
    /**
     * Stays false until show() has run, so onResume does not read ComicTitle or the labels before
     * this comic's data is in place.
     */
    private boolean loaded = false;
    /**
     * Written on destroy and checked by each posted UI step, so a response or error that arrives
     * afterwards touches no views and opens no dialog.
     */
    private volatile boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, for example under
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.vwcomic);

        fileStorageUtils = new FileStorageUtils(this);
        // The handler and client must exist before loadComic runs, because it posts to the one and
        // enqueues on the other.
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();

        chapterlist = findViewById(R.id.chapterlist);
        downlist = findViewById(R.id.downlist);
        ljydtxt = findViewById(R.id.ljydtxt);
        jrsjtxt = findViewById(R.id.jrsjtxt);
        showchapter = findViewById(R.id.showchapter);
        downloadall = findViewById(R.id.downloadall);
        findViewById(R.id.end).setOnClickListener(v -> finish());

        // The comic id comes only from the "cid" extra and is put into the request URL unchanged.
        loadComic(this, getIntent().getStringExtra("cid"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader moves the history and can add or remove the shelf file, so the labels are
        // read again on return.
        if (loaded) {
            setstate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (handler != null) {
            // Passing null drops every pending runnable and message on the handler, so no queued
            // UI step runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (client != null) {
            // Cancelled calls report through onFailure, which then posts showError; the
            // isDestroyed check stops that dialog from appearing.
            client.dispatcher().cancelAll();
        }
    }

    //CMS功能
    private void loadComic(Context context, String cid) {
        // The request is built on the main thread, but enqueue is asynchronous, so no network work
        // happens on that thread.
        handler.post(() -> {
            Request request = new Request.Builder()
                    .get()
                    .url("https://api.example/api.php?action=getComicInfo&cid=" + cid)
                    .build();

            // OkHttp runs these callbacks on its own threads, which is why every view change below
            // is posted back to the handler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showError(context, cid, "获取出错", "服务器未响应或网络未连接！错误 => " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The outcome is judged from the body's JSON rather than the HTTP status;
                        // a body that is not JSON ends in the parse-error dialog.
                        JSONObject json = new JSONObject(response.body().string().trim());
                        String msg = json.optString("msg");
                        // Success means msg contains 成功, as in "获取成功"; any other msg, including an
                        // empty one when the field is missing, becomes the dialog text.
                        if (!msg.contains("成功")) {
                            showError(context, cid, "获取出错", msg);
                            return;
                        }
                        // optString returns a nested object as its JSON text, so data may be
                        // either an object or a string holding JSON; a missing data field gives
                        // "", which throws and leads to the parse-error dialog.
                        JSONObject data = new JSONObject(json.optString("data"));
                        JSONArray chapters = data.optJSONArray("chapters");
                        List<list_chapter> list = new ArrayList<>();
                        // The cache list gets its own rows: its adapter writes the download status
                        // into the row name, which must not reach the reader's list or the paths.
                        List<list_chapter> downs = new ArrayList<>();
                        // A missing or non-array chapters field leaves both lists empty, which the
                        // read button later refuses.
                        for (int i = 0; chapters != null && i < chapters.length(); i++) {
                            JSONObject c = chapters.optJSONObject(i);
                            list.add(new list_chapter(c.optString("name"), c.optString("time"), c.optString("id")));
                            downs.add(new list_chapter(c.optString("name"), c.optString("time"), c.optString("id")));
                        }
                        // All the statics are assigned together on the main thread, after the
                        // destroy check, just before show() reads them.
                        handler.post(() -> {
                            if (isDestroyed) return;
                            ComicTitle = data.optString("name");
                            ComicPic = data.optString("pic");
                            ComicUptext = data.optString("serialize");
                            ComicId = data.optString("id");
                            pubchapterlist = list;
                            // The reader's contents adapter shares the list object held in
                            // pubchapterlist.
                            chapteradapterb = new chapteradapterb(context, pubchapterlist);
                            show(context, data.optString("content"), downs);
                        });
                    } catch (JSONException e) {
                        showError(context, cid, "解析出错", "解析漫画时出现问题！错误 => " + e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * The reader's retry/exit dialog: retry loads the comic again, exit closes this screen.
     */
    private void showError(Context context, String cid, String title, String message) {
        // Posted so that it can be called from the OkHttp thread; the check keeps a dialog from
        // opening on a destroyed screen.
        handler.post(() -> {
            if (isDestroyed) return;
            ShowUtw.show(context, title, message, "重试", "退出", new ShowUtw.UtwOnclickB() {
                @Override
                public void clickA() {
                    // Retry sends a fresh request for the same cid.
                    loadComic(context, cid);
                }

                @Override
                public void clickB() {
                    finish();
                }
            });
        });
    }

    /**
     * Runs on the main thread right after the statics are set; the chapter count in the header
     * comes from pubchapterlist.
     */
    private void show(Context context, String content, List<list_chapter> downs) {
        ((TextView) findViewById(R.id.title)).setText(ComicTitle);
        ((TextView) findViewById(R.id.uptime)).setText(ComicUptext);
        ((TextView) findViewById(R.id.desc)).setText(content);
        ((TextView) findViewById(R.id.alltext)).setText("全部章节(" + pubchapterlist.size() + ")");
        // The placeholder shows until the cover loads.
        Glide.with(this).load(ComicPic).placeholder(R.mipmap.pla).into((ImageView) findViewById(R.id.cover));

        chapterlist.setAdapter(new chapteradapter(context, pubchapterlist));
        chapterlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        downadapter = new vwcomicdownchapteradapter(context, downs);
        downlist.setAdapter(downadapter);
        downlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // loaded is set before setstate and setclick, so any onResume from here on refreshes the
        // labels.
        loaded = true;
        setstate();
        setclick(context);
    }

    /**
     * Read-button and shelf-button labels from the files: ls/<title>.comic and book/<title>.comic.
     */
    private void setstate() {
        // The title is the file key, so for a title of 少年剑客 both files are checked as
        // ls/少年剑客.comic and book/少年剑客.comic.
        ljydtxt.setText(fileStorageUtils.isFileExists("ls/" + ComicTitle + ".comic") ? "继续阅读" : "开始阅读");
        jrsjtxt.setText(fileStorageUtils.isFileExists("book/" + ComicTitle + ".comic") ? "移除书架" : "加入书架");
    }

    /**
     * The chapter saved by the reader in ls/<title>.comic ("this"), or 0 when there is none or it
     * is no longer in the list.
     */
    private int lsposition() {
        // A null result is treated as having no history.
        String ls = fileStorageUtils.readFile("ls/" + ComicTitle + ".comic");
        if (ls == null) return 0;
        try {
            // optInt also accepts a numeric string, so both "this":3 and "this":"3" read as 3.
            int position = new JSONObject(ls).optInt("this", 0);
            // Out-of-range values fall back to the first chapter: a saved 3 with only 2 chapters
            // returns 0, and so does -1.
            return (position >= 0 && position < pubchapterlist.size()) ? position : 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    private void setclick(Context context) {

        findViewById(R.id.ljydbtn).setOnClickListener(v -> {
            // Checked first because get(position) would throw on an empty list, even at position
            // 0.
            if (pubchapterlist.isEmpty()) {
                Toast.makeText(context, "章节列表为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            int position = lsposition();
            // The toast joins the current label (继续阅读 or 开始阅读) with the name of the chapter about
            // to open.
            Toast.makeText(context, ljydtxt.getText() + "：" + pubchapterlist.get(position).getBt(), Toast.LENGTH_SHORT).show();
            // Only the position is passed on; the reader takes the chapters from this class's
            // statics.
            startActivity(new Intent(context, vwchapter.class).putExtra("chapter_position", position));
        });

        findViewById(R.id.jrsjbtn).setOnClickListener(v -> {
            // The title is part of the file path, so names with separators are refused, as the
            // reader does.
            if (ComicTitle.indexOf('/') >= 0 || ComicTitle.indexOf('\\') >= 0) {
                Toast.makeText(context, "加入书架失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            String book = "book/" + ComicTitle + ".comic";
            // The button toggles: an existing shelf file is deleted, otherwise a new one is
            // written.
            if (fileStorageUtils.isFileExists(book)) {
                if (fileStorageUtils.deleteFile(book)) {
                    Toast.makeText(context, "已移除书架", Toast.LENGTH_SHORT).show();
                    jrsjtxt.setText("加入书架");
                } else {
                    Toast.makeText(context, "移除书架失败", Toast.LENGTH_SHORT).show();
                }
                // This return keeps a removal from falling through into the add below.
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // "this" and "count" are stored as strings, which matches the String fields of
                // list_book.
                jsonObject.put("title", ComicTitle)
                        .put("pic", ComicPic)
                        .put("uptext", ComicUptext)
                        .put("id", ComicId)
                        .put("this", String.valueOf(lsposition()))
                        .put("count", String.valueOf(pubchapterlist.size()));
            } catch (JSONException e) {
                //没有就跳过
            }
            // writeFile reports failure by returning false, and the message then points to the
            // storage permission.
            if (fileStorageUtils.writeFile(book, jsonObject.toString())) {
                Toast.makeText(context, "加入书架成功！", Toast.LENGTH_SHORT).show();
                jrsjtxt.setText("移除书架");
            } else {
                Toast.makeText(context, "加入书架失败！请检查是否有储存权限！", Toast.LENGTH_SHORT).show();
            }
        });

        // 目录与缓存列表切换
        showchapter.setOnClickListener(v -> {
            // down is true while the cache list is hidden, so each tap swaps the two lists; the
            // cache-all button is shown only together with the cache list.
            boolean down = downlist.getVisibility() != View.VISIBLE;
            downlist.setVisibility(down ? View.VISIBLE : View.GONE);
            downloadall.setVisibility(down ? View.VISIBLE : View.GONE);
            chapterlist.setVisibility(down ? View.GONE : View.VISIBLE);
            showchapter.setText(down ? "返回目录" : "缓存章节");
        });

        // downadapter is assigned in show() before setclick runs, so it is set by the time this
        // listener can fire.
        downloadall.setOnClickListener(v -> downadapter.downloadAllChapters());
    }

    /**
     * Reward ad for cache uses: a completed view adds 10 to thisdowns.
     */
    public static void Show_Jl(Activity activity, Context context) {

        // A loading dialog stays up until either callback below closes it.
        load.show(context, "正在加载广告中...", false);

        // The ad SDK reports through onError or onReward; in both, closing the loading dialog is
        // posted to the shared handler.
        YLAdSdk.loadRewardAd(activity, "YOUR_REWARD_AD_ID", new YLRewardAdAdapter() {

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                handler.post(() -> load.closeload());
                // After a failed load the SDK is initialised again before the error toast is
                // shown.
                YLAdSdk.init(context, "YOUR_APP_ID", true);
                Toast.makeText(context, "请求广告失败！请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReward(AdInfo adInfo, boolean b) {
                super.onReward(adInfo, b);
                handler.post(() -> load.closeload());
                // b marks a completed view, and only then are uses added: 0 becomes 10 and 3
                // becomes 13.
                if (b) {
                    handler.post(() -> Toast.makeText(activity, "观看完成！返回即可获得奖励！", Toast.LENGTH_SHORT).show());
                    thisdowns = thisdowns + 10;
                    ShowUtw.show(context, "恭喜您O(∩_∩)O", "广告观看完成！缓存次数+10", "收到", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {
                            //点击事件
                        }
                    });
                } else {
                    // An unfinished view adds nothing and leaves thisdowns unchanged.
                    Toast.makeText(context, "请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
