/*
 * Shows one comic chapter's images in a scrolling list, fetched by chapter ID from a
 * chapter-pictures API, with a seek bar, a chapter list, a settings sheet and a cache list in
 * three bottom sheets. onCreate finds the views, runs init to build adapters, listeners, the
 * handler and the HTTP client, loads the chapter chosen by the intent through loadComicImage, and
 * then starts a 500 ms loop that saves reading progress to files. Views, the handler, the client,
 * chapterposition and imagecount are static so that the static loadComicImage, Show_Jl and end can
 * reach them, which means init must run before any of those. Scrolling near the end appends the
 * next chapter through checkAndLoadNextChapter and loadComicImageAuto. When start.DAY_AD is
 * enabled, a chain of reward ads is offered, and start.YMD_FILE is written after start.AD_CS
 * rewarded views.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.NetworkUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.Uitl.load;
import com.melsatra.comiccms.adapter.comicimageadapter;
import com.melsatra.comiccms.adapter.downchapteradapter;
import com.melsatra.comiccms.list.list_chapter;
import com.melsatra.comiccms.list.list_comicimage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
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
 * Static fields belong to the class, not the instance, so they hold whatever the most recent
 * onCreate assigned, and the static methods below read them.
 */
public class vwchapter extends AppCompatActivity {

    // 方向控制
    private boolean reverseOrder = true;
    /**
     * True means the list is in normal order, so the next tap reverses it. reverseOrder plays the
     * same role for the chapter list, and downReverseOrder for the cache list.
     */
    private boolean downReverseOrder = true;
    /**
     * Last progress the seek bar reported; onStopTrackingTouch scrolls to it, and onDestroy resets
     * it to 0.
     */
    private int setprogress = 0;
    /**
     * Consecutive failed reward-ad loads in loaddayad. It is cleared on a rewarded view and when
     * it reaches five.
     */
    private int errads = 0;//失败计数
    //广告
    private boolean rewarded;
    //storage
    private FileStorageUtils fileStorageUtils;

    //windows
    public static LinearLayout control_header, control_footer;
    /**
     * bottomSheetBehavior holds the chapter list (opened by showml), bottomSheetBehaviorb is
     * opened by showset, and bottomSheetBehaviorc holds the cache list (opened by showdown); the
     * back key closes them in that order.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehavior, bottomSheetBehaviorb, bottomSheetBehaviorc;
    /**
     * Main-looper handler created in init. It moves OkHttp and ad callbacks onto the UI thread and
     * drives the 500 ms save loop; onDestroy removes everything still queued on it.
     */
    public static Handler handler;
    /**
     * One client per onCreate. onDestroy cancels all of its queued and running calls through its
     * dispatcher.
     */
    public static OkHttpClient client;

    //control
    private SwitchMaterial hstswitch;
    /**
     * seekbartext shows "progress/imagecount"; addbooktext switches label depending on whether the
     * book file exists.
     */
    public static TextView seekbartext, addbooktext;
    /**
     * Shown at the start of loadComicImage and hidden once a response body for that load has been
     * handled.
     */
    public static LinearProgressIndicator progress_horizontal;
    /**
     * Blocks overlapping next-chapter appends. checkAndLoadNextChapter sets it,
     * loadComicImageAuto's result handlers clear it, and loadComicImage resets it.
     */
    private static boolean isAutoLoadingNext = false; // 是否正在自动加载下一章
    /**
     * Turns false once chapterposition + 1 runs past the chapter list; loadComicImage sets it back
     * to true.
     */
    private static boolean hasNextChapter = true; // 是否还有下一章
    //CMS计数
    public static int chapterposition, imagecount;
    /**
     * Within this class it is only written: onDestroy sets it back to true.
     */
    public static boolean controlshow = true;
    /**
     * Image URLs of the chapter loaded last by loadComicImage. Each successful load replaces the
     * list, and auto-appended chapters are not added to it.
     */
    public static List<String> imagvwpgpics;
    /**
     * Volatile because OkHttp callbacks read it on background threads. Posted runnables check it
     * again before touching views, since the activity may finish in between.
     */
    private volatile boolean isDestroyed = false;

    //广告计数
    public static int dayads, thisjlads, thisdowns;

    //list
    public static RecyclerView chapterlist, imagelist, downlist;
    /**
     * Its max equals imagecount, and during scrolling its progress follows the first visible
     * image.
     */
    public static SeekBar seekbar;

    //activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the system bars and hides the navigation bar while reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.vwchapter);

        // Must exist before init, which checks for the book file, and before onRefloadLsjl, which
        // writes files.
        fileStorageUtils = new FileStorageUtils(this);
        Context context = this;
        // init and setclick use the static view fields, so they must be assigned first.
        setfindId();
        // init reads chapterposition from the intent and creates handler and client, both of which
        // loadComicImage needs before it can post a request.
        init(context);
        setclick(context);
        // First load of the chapter from the intent; selected is false, so no scroll position is
        // restored.
        loadComicImage(context, chapterposition, false, 0);

        LinearLayout bottomSheetLayout = findViewById(R.id.bottomSheetLayout), bottomSheetLayoutb = findViewById(R.id.bottomSheetLayoutb), bottomdownlayout = findViewById(R.id.bottomdownlayout);
        // All three sheets use a zero peek height and start hidden, so each appears only when a
        // button expands it.
        bottomSheetBehaviorb = BottomSheetBehavior.from(bottomSheetLayoutb);
        bottomSheetBehaviorb.setPeekHeight(0);
        bottomSheetBehaviorb.setHideable(true);
        bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorb.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With a zero peek height a collapsed sheet shows nothing, yet onKeyDown treats
                // any state other than HIDDEN as open. Turning a collapsed sheet into a hidden one
                // keeps the back key from being swallowed by a sheet the user cannot see.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Chapter-list sheet, configured the same way as the settings sheet above.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Same collapse-to-hidden rule as above.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Cache-list sheet, again with no peek and hidden at start.
        bottomSheetBehaviorc = BottomSheetBehavior.from(bottomdownlayout);
        bottomSheetBehaviorc.setHideable(true);
        bottomSheetBehaviorc.setPeekHeight(0);
        bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorc.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Same collapse-to-hidden rule as above.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Starts the repeating progress save. It needs handler, which init created.
        onRefloadLsjl(this);
        //广告监测
        Show_Dayad(this, this);
    }

    /**
     * Offers the ad chain only when start.DAY_AD contains "ok" and start.YMD_FILE does not exist
     * yet. Declining finishes the reader, so for that day it stays closed until the file exists.
     */
    private void Show_Dayad(Activity activity, Context context) {

        if (start.DAY_AD != null && !start.DAY_AD.isEmpty() && start.DAY_AD.contains("ok")) {

            if (fileStorageUtils != null && start.YMD_FILE != null && !fileStorageUtils.isFileExists(start.YMD_FILE)) {

                ShowUtw.show(context, "温馨提示", "观看" + start.AD_CS + "个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {

                        // With no network the prompt is shown again instead of loading an ad, so
                        // the user can only retry or leave.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            Show_Dayad(activity, context);
                            Toast.makeText(context, "网络连接不可用，请检查网络设置后重试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        loaddayad(activity, context);
                    }

                    @Override
                    public void clickB() {
                        //退出或返回
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Loads and shows one reward ad. Each outcome either prompts for the next ad, retries after a
     * failure, or writes the day file once enough ads are done.
     */
    private void loaddayad(Activity activity, Context context) {

        load.show(context, "正在加载广告中...", false);
        // Reset for each attempt so onAdClose can tell whether this particular view earned a
        // reward.
        rewarded = false;
        // Shows the number of this attempt: after two rewarded views, dayads is 2 and the text
        // says 3.
        Toast.makeText(activity, "正在观看广告...第" + (dayads + 1) + "次", Toast.LENGTH_SHORT).show();
        YLAdSdk.loadRewardAd(activity, "YOUR_REWARD_AD_ID", new YLRewardAdAdapter() {

            @Override
            public void onAdClose(AdInfo adInfo) {
                super.onAdClose(adInfo);

                // A rewarded view was already handled in onReward, so this re-prompts only when
                // the ad was closed without a reward.
                if (!rewarded) {
                    //广告关闭完成后再回调
                    handler.post(() -> {
                        load.closeload();

                        // Remaining views are start.AD_CS minus dayads; for example 3 - 1 shows 2.
                        // Once dayads has already reached AD_CS, the else branch shows 0 instead
                        // of a negative count.
                        if((start.AD_CS - dayads) > 0){
                            ShowUtw.show(context, "温馨提示", "再观看 " + (start.AD_CS - dayads) + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    loaddayad(activity, context);
                                }

                                @Override
                                public void clickB() {
                                    finish();
                                }
                            });
                        }else{
                            ShowUtw.show(context, "温馨提示", "再观看 " + "0" + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    loaddayad(activity, context);
                                }

                                @Override
                                public void clickB() {
                                    finish();
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                // Counts failures across retries, because each retry calls loaddayad again without
                // clearing errads.
                errads++;
                handler.post(() -> {
                    load.closeload();
                    // The SDK is re-initialized on the main thread before any retry.
                    YLAdSdk.init(context, "YOUR_APP_ID", true);
                });

                // After five consecutive failures, the day file is written as though all views
                // were completed, and the counter starts over.
                if (errads >= 5) {

                    if (fileStorageUtils != null && start.YMD_FILE != null) {
                        fileStorageUtils.writeFile(start.YMD_FILE, "ok");
                    }

                    ShowUtw.show(context, "温馨提示", "检测到广告频繁请求失败，已自动解锁今日无广告权益！", "好的", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {
                            //点击事件
                        }
                    });
                    errads = 0;
                } else {
                    // Below five failures, the SDK is re-initialized and a new attempt starts one
                    // second later, with loaddayad showing the loader again.
                    handler.post(() -> {
                        YLAdSdk.init(context, "YOUR_APP_ID", true);
                    });

                    handler.postDelayed(() -> {
                        Toast.makeText(activity, "请求失败！正在重试！", Toast.LENGTH_SHORT).show();
                        loaddayad(activity, context);
                    }, 1000);

                }
            }

            @Override
            public void onReward(AdInfo adInfo, boolean isReward) {
                super.onReward(adInfo, isReward);
                // The loader closes on both rewarded and unrewarded outcomes.
                handler.post(() -> load.closeload());
                if (isReward) {

                    rewarded = true;
                    // dayads is static, so rewarded views counted by one reader instance still
                    // count if the reader is opened again in the same process.
                    dayads++;
                    errads = 0; //重置连续失败计数
                    // For example, with AD_CS = 3 the third rewarded view writes "ok" to YMD_FILE,
                    // and from then on Show_Dayad finds the file and shows no prompt.
                    if (dayads >= start.AD_CS) {

                        if (fileStorageUtils != null && start.YMD_FILE != null) {
                            fileStorageUtils.writeFile(start.YMD_FILE, "ok");
                        }

                        Toast.makeText(activity, "今日无广告权益解锁成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Clamped at 0 so the message never shows a negative count.
                        int remaining = (start.AD_CS - dayads) > 0 ? (start.AD_CS - dayads) : 0;
                        ShowUtw.show(context, "温馨提示", "再观看 " + remaining + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                            @Override
                            public void clickA() {
                                loaddayad(activity, context);
                            }

                            @Override
                            public void clickB() {
                                finish();
                            }
                        });
                    }
                } else {
                    // An unrewarded result keeps the same count and offers another ad.
                    int remaining = (start.AD_CS - dayads) > 0 ? (start.AD_CS - dayads) : 0;
                    ShowUtw.show(context, "温馨提示", "再观看 " + remaining + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                        @Override
                        public void clickA() {
                            loaddayad(activity, context);
                        }

                        @Override
                        public void clickB() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Static, so other screens can call it with their own Activity, but it relies on handler
     * having been created by init. A valid reward adds 10 to thisdowns.
     */
    public static void Show_Jl(Activity activity, Context context) {

        load.show(context, "正在加载广告中...", false);

        YLAdSdk.loadRewardAd(activity, "YOUR_REWARD_AD_ID", new YLRewardAdAdapter() {

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                handler.post(() -> load.closeload());
                // The SDK is re-initialized so the user's next tap can load again.
                YLAdSdk.init(context, "YOUR_APP_ID", true);
                Toast.makeText(context, "请求广告失败！请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReward(AdInfo adInfo, boolean isReward) {
                super.onReward(adInfo, isReward);
                handler.post(() -> load.closeload());
                // Only a reward the SDK marks as valid shows the success dialog.
                if (isReward) {
                    //计数提高
                    handler.post(() -> Toast.makeText(activity, "观看完成！返回即可获得奖励！", Toast.LENGTH_SHORT).show());
                    // The count is only increased when the SDK reports the reward as valid.
                    thisdowns = thisdowns + 10;
                    ShowUtw.show(context, "恭喜您O(∩_∩)O", "广告观看完成！缓存次数+10", "收到", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {
                            //点击事件
                        }
                    });
                } else {
                    Toast.makeText(context, "请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back closes the first open sheet in the order chapter list, settings, cache list. Only when
     * all three are hidden does the default handling run and leave the reader.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            } else if (bottomSheetBehaviorb.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            } else if (bottomSheetBehaviorc.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Every callback and posted runnable checks this flag, so work that was already queued
        // returns without touching views.
        isDestroyed = true;
        setprogress = 0;
        if (handler != null) {
            // Removes the 500 ms save loop, delayed ad retries and posted UI updates in one call.
            handler.removeCallbacksAndMessages(null);
        }

        if (client != null) {
            // OkHttp reports cancelled calls through onFailure, and those handlers return early
            // because isDestroyed is already true.
            client.dispatcher().cancelAll();
        }
        // Restored so the next reader starts with its default value.
        controlshow = true;
    }

    /**
     * The runnable reposts itself every 500 ms until onDestroy clears the handler. Each run
     * rewrites the history file with the current chapterposition, so leaving the reader keeps the
     * latest chapter.
     */
    private void onRefloadLsjl(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the loop if a post was still queued when the activity was destroyed.
                if (isDestroyed) return;
                JSONObject jsonObject = new JSONObject();
                try {
                    // 安全获取字符串，避免空指针
                    String title = (vwcomic.ComicTitle != null) ? vwcomic.ComicTitle : "";
                    String pic = (vwcomic.ComicPic != null) ? vwcomic.ComicPic : "";
                    String uptext = (vwcomic.ComicUptext != null) ? vwcomic.ComicUptext : "";
                    String id = (vwcomic.ComicId != null) ? vwcomic.ComicId : "";

                    // 只有标题不为空时才写入
                    if (!title.isEmpty() && isPlainFileName(title)) {
                        // The title becomes part of a file name, which is why a title containing /
                        // or \ is not saved. "this" stores the chapter index and "count" the
                        // chapter total, both as strings; for example, chapter index 4 of 12 is
                        // stored as "4" and "12".
                        jsonObject.put("title", title)
                                .put("pic", pic)
                                .put("uptext", uptext)
                                .put("id", id)
                                .put("this", String.valueOf(chapterposition))
                                .put("count", String.valueOf(vwcomic.pubchapterlist != null ? vwcomic.pubchapterlist.size() : 0));
                        // ls/ holds reading history for every opened comic, and book/ holds the
                        // bookshelf entries.
                        String ls_url = "ls/" + title + ".comic";
                        String book = "book/" + title + ".comic";
                        // 使用FileStorageUtils写入文件
                        fileStorageUtils.writeFile(ls_url, jsonObject.toString());
                        // A bookshelf entry is refreshed only if it already exists, so saving
                        // progress never adds a comic to the shelf.
                        if (fileStorageUtils.isFileExists(book)) {
                            fileStorageUtils.writeFile(book, jsonObject.toString());
                        }
                    }

                } catch (JSONException e) {
                    // Errors are logged and the loop continues, because the repost comes after the
                    // try block.
                    main.log("JSON写入错误: " + e.getMessage());
                } catch (Exception e) {
                    main.log("文件写入错误: " + e.getMessage());
                }
                // Reposting from inside run is what makes this a loop; a single post would save
                // only once.
                handler.postDelayed(this, 500); // 每0.5秒执行一次
            }
        });
    }


    /**
     * Wires the reader's buttons: chapter navigation, list order toggles, sheet openers, exit, and
     * the bookshelf toggle.
     */
    private void setclick(Context context) {

        LinearLayout updatebook = findViewById(R.id.addbook);

        // syz steps back one chapter and xyz steps forward, each through a full loadComicImage.
        ImageView syz = findViewById(R.id.syz), xyz = findViewById(R.id.xyz);

        TextView fanzhuan = findViewById(R.id.fanzhuan);
        LinearLayout showml = findViewById(R.id.showml);
        showml.setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        TextView hcfanzhuan = findViewById(R.id.hcfanzhuan);
        // Swaps in a new LinearLayoutManager with reverse layout and stack-from-end both on or
        // both off. This changes only the display order, not the adapter's list.
        hcfanzhuan.setOnClickListener(v -> {
            if (downReverseOrder) {
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setReverseLayout(true);
                manager.setStackFromEnd(true);
                downlist.setLayoutManager(manager);
                hcfanzhuan.setText("反转");
                downReverseOrder = false; // 状态改为反序
            } else {
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setReverseLayout(false);
                manager.setStackFromEnd(false);
                downlist.setLayoutManager(manager);
                hcfanzhuan.setText("正序");
                downReverseOrder = true;  // 状态改为正序
            }
            // Sets the cache sheet to expanded again after the order change.
            bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Same toggle for the chapter list, tracked by reverseOrder instead.
        fanzhuan.setOnClickListener(v -> {
            if (reverseOrder) {
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setReverseLayout(true);
                manager.setStackFromEnd(true);
                chapterlist.setLayoutManager(manager);
                fanzhuan.setText("反转");
                reverseOrder = false; // 状态改为反序
            } else {
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setReverseLayout(false);
                manager.setStackFromEnd(false);
                chapterlist.setLayoutManager(manager);
                fanzhuan.setText("正序");
                reverseOrder = true;  // 状态改为正序
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        syz.setOnClickListener(v -> {

            // n below 0 means the first chapter is already showing.
            int n = chapterposition - 1;
            if (n < 0) {
                Toast.makeText(context, "没有上一章了！", Toast.LENGTH_SHORT).show();
            } else {
                chapterposition = n;
                loadComicImage(context, n, false, 0);
            }
        });

        xyz.setOnClickListener(v -> {

            int n = chapterposition + 1;
            // The last valid index is size - 1; for example, with 10 chapters, n = 10 is rejected.
            if (n > vwcomic.pubchapterlist.size() - 1) {

                Toast.makeText(context, "没有下一章了！", Toast.LENGTH_SHORT).show();
            } else {
                chapterposition = n;
                // A full load replaces any auto-appended images and resets the append flags.
                loadComicImage(context, n, false, 0);
            }
        });

        // Opens the sheet controlled by bottomSheetBehaviorb.
        findViewById(R.id.showset).setOnClickListener(v -> {
            bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        findViewById(R.id.showdown).setOnClickListener(v -> {
            bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Finishes the reader directly; onDestroy then stops the save loop and cancels requests.
        findViewById(R.id.end).setOnClickListener(v -> {
            finish();
        });

        // Whether the book file exists is what decides membership: an existing file is deleted and
        // a missing one is written. The button label follows whichever of the two succeeded.
        updatebook.setOnClickListener(v -> {

            // The title becomes a file name under book/, so a title containing a path separator is
            // refused.
            if (!isPlainFileName(vwcomic.ComicTitle)) {
                Toast.makeText(context, "加入书架失败！", Toast.LENGTH_SHORT).show();
                return;
            }

            // 收藏漫画（更新列表文件存储
            JSONObject jsonObject = new JSONObject();
            // If a put throws, the object keeps whatever fields were added before it and is still
            // written.
            try {
                jsonObject.put("title", vwcomic.ComicTitle)
                        .put("pic", vwcomic.ComicPic)
                        .put("uptext", vwcomic.ComicUptext)
                        .put("id", vwcomic.ComicId)
                        .put("this", String.valueOf(chapterposition))
                        .put("count", String.valueOf(vwcomic.pubchapterlist.size()));
            } catch (JSONException e) {
                //没有就跳过
            }

            if (fileStorageUtils.isFileExists("book/" + vwcomic.ComicTitle + ".comic")) {

                boolean deleted = fileStorageUtils.deleteFile("book/" + vwcomic.ComicTitle + ".comic");
                if (deleted) {
                    Toast.makeText(context, "已移除书架", Toast.LENGTH_SHORT).show();
                    addbooktext.setText("加入书架");
                } else {
                    Toast.makeText(context, "移除书架失败", Toast.LENGTH_SHORT).show();
                }
            } else {

                // writeFile reports success as a boolean, so a false result leaves the label
                // unchanged.
                boolean written = fileStorageUtils.writeFile("book/" + vwcomic.ComicTitle + ".comic", jsonObject.toString());
                if (written) {
                    Toast.makeText(context, "加入书架成功！", Toast.LENGTH_SHORT).show();
                    addbooktext.setText("移除书架");
                } else {
                    Toast.makeText(context, "加入书架失败！请检查是否有储存权限！", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Assigns the static view fields; init, setclick and loadComicImage all dereference them.
     */
    private void setfindId() {

        downlist = findViewById(R.id.downlist);

        addbooktext = findViewById(R.id.addbooktext);

        hstswitch = findViewById(R.id.hstswitch);

        control_header = findViewById(R.id.control_header);
        control_footer = findViewById(R.id.control_footer);

        seekbartext = findViewById(R.id.seekbartext);
        seekbar = findViewById(R.id.seekbar);

        progress_horizontal = findViewById(R.id.progress_horizontal);

        chapterlist = findViewById(R.id.chapterlist);
        imagelist = findViewById(R.id.imagelist);
    }

    /**
     * Sets up the title, the chapter and cache lists, the scroll, seek bar and layout-switch
     * listeners, and the bookshelf label. It also creates handler and client.
     */
    private void init(Context context) {

        TextView bt = findViewById(R.id.bt);
        LinearLayout seekbarlayout = findViewById(R.id.seekbarlayout);
        bt.setText(vwcomic.ComicTitle);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        progress_horizontal.setIndicatorColor(Color.parseColor(main.progress_color));

        // Defaults to the first chapter when the intent carries no position.
        chapterposition = getIntent().getIntExtra("chapter_position", 0);

        main.log("position" + chapterposition);

        // Created before the early return below, so end can still post finish through it.
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();

        // After this return onCreate still calls setclick and loadComicImage, and loadComicImage
        // checks the same list again and ends the reader.
        if (vwcomic.pubchapterlist == null || vwcomic.pubchapterlist.isEmpty()) {

            Toast.makeText(context, "章节列表加载失败，请返回重试！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        }

        // Shared adapter from vwcomic; code here calls notifyDataSetChanged on it whenever
        // chapterposition changes.
        chapterlist.setAdapter(vwcomic.chapteradapterb);
        chapterlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // 缓存列表用自己的行：缓存状态写在行名里，不能进入阅读目录
        List<list_chapter> downs = new ArrayList<>();
        // One new row per chapter, in the same order, so a row index in the cache list equals the
        // chapter index.
        for (list_chapter chapter : vwcomic.pubchapterlist) downs.add(new list_chapter(chapter.getBt(), chapter.getTime(), chapter.getId()));
        downchapteradapter downchapteradapter = new downchapteradapter(context, downs);
        downlist.setAdapter(downchapteradapter);
        downlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));


        //#漫画滚动条
        imagelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because loadComicImage installs only LinearLayoutManager
                // instances on imagelist.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // findFirstVisibleItemPosition returns -1 when nothing is shown, and that case
                    // is skipped.
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisible >= 0) {
                        // 使用 runOnUiThread 切换到主线程
                        runOnUiThread(() -> {
                            // onScrolled already runs on the main thread, where runOnUiThread runs
                            // the action immediately.
                            seekbar.setProgress(firstVisible);
                        });
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 当滚动状态变为空闲时检查是否需要自动加载下一章
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // For example, with 20 items a last visible index of 17 meets 17 >= 20 - 3
                        // and starts appending the next chapter.
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = layoutManager.getItemCount();

                        // 如果滚动到倒数第3个项目（留出缓冲空间），预加载下一章
                        if (totalItemCount > 0 && lastVisible >= totalItemCount - 3) {
                            checkAndLoadNextChapter(context);
                        }
                    }
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Shows, for example, "5/20", and stores the value for when the drag ends.
                seekbartext.setText(progress + "/" + imagecount);
                setprogress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The overlay is visible only while the user drags the thumb.
                seekbarlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarlayout.setVisibility(View.GONE);

                // Progress can reach imagecount, which is one past the last index; for example,
                // with 20 images, progress 20 scrolls to 19.
                if (setprogress == imagecount) {

                    imagelist.scrollToPosition(setprogress - 1);
                } else {
                    imagelist.scrollToPosition(setprogress);
                }
            }
        });
        // main.verticalScroll containing "ok" means vertical scrolling. Anything else means
        // horizontal paging, which is shown here as the switch being checked.
        if (!main.verticalScroll.contains("ok")) {
            hstswitch.setChecked(true);
        }
        // Flipping the switch stores the new mode in main.verticalScroll and reloads the chapter,
        // passing the first visible index so the reader returns to it.
        hstswitch.setOnClickListener(v -> {

            LinearLayoutManager layoutManager = (LinearLayoutManager) imagelist.getLayoutManager();
            // Captured before the reload replaces the adapter and layout manager.
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (hstswitch.isChecked()) {
                main.verticalScroll = "no";
            } else {
                main.verticalScroll = "ok";
            }
            // Keeps the restore index inside the list, as in onStopTrackingTouch.
            if (firstVisibleItemPosition == imagecount) {
                firstVisibleItemPosition = firstVisibleItemPosition - 1;
            }
            // Reloads the chapter at chapterposition, which after an auto append is the most
            // recently appended one.
            loadComicImage(context, chapterposition, true, firstVisibleItemPosition);
        });

        // The label starts as remove when the comic is already on the shelf.
        if (fileStorageUtils.isFileExists("book/" + vwcomic.ComicTitle + ".comic")) {

            addbooktext.setText("移除书架");
        }
    }

    /**
     * Posts finish through handler so it can be called from network threads. The context must be
     * an Activity, and init must already have created handler.
     */
    static public void end(Context context) {
        handler.post(() -> ((Activity) context).finish());
    }

    /**
     * True for null or for a name with no / and no \; for example, "a/b" returns false and "ab"
     * returns true.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0);
    }


    // --- 自动加载下一章逻辑 ---
    private void checkAndLoadNextChapter(Context context) {
        // 如果正在加载或已经没有下一章，直接返回
        if (isAutoLoadingNext || !hasNextChapter) return;

        // For example, with 10 chapters at index 9, nextPosition is 10, so hasNextChapter becomes
        // false and no request is made.
        int nextPosition = chapterposition + 1;
        if (nextPosition >= vwcomic.pubchapterlist.size()) {
            hasNextChapter = false;
            return;
        }

        // 标记正在加载，防止重复请求
        isAutoLoadingNext = true;
        // The flag is set before the request, so further idle scroll events return early until a
        // result handler clears it.
        loadComicImageAuto(context, nextPosition);
    }

    // --- 自动追加加载逻辑 ---
    private void loadComicImageAuto(Context context, int nextPosition) {
        // 获取下一章的 ChapterID
        String nextChapterID = vwcomic.pubchapterlist.get(nextPosition).getId();
        // A missing ID clears the flag on the main thread, the same way the other result paths do.
        if (nextChapterID == null || nextChapterID.isEmpty()) {
            handler.post(() -> {
                isAutoLoadingNext = false;
                Toast.makeText(context, "下一章ID不存在", Toast.LENGTH_SHORT).show();
            });
            return;
        }

        // Shows the loader while the next chapter is fetched.
        load.show(context, "正在加载下一章", false);
        // 更新内部索引变量 (every failure below takes it back to the chapter on screen)
        chapterposition = nextPosition;
        // The chapter list is refreshed right away so it reflects the advanced index.
        chapterlist.getAdapter().notifyDataSetChanged();
        // 请求网络图片数据
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A post that runs after the activity was destroyed sends no request.
                if (isDestroyed) return;

                Request request = new Request.Builder()
                        .get()
                        .url("https://comic.example/api.php?action=getChapterPics&cid=" + nextChapterID)
                        .build();

                // enqueue runs the callbacks on an OkHttp thread, so every view change below is
                // posted to handler.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (isDestroyed) return;
                        handler.post(() -> {
                            if (isDestroyed) return;
                            load.closeload();
                            vwchapter.isAutoLoadingNext = false;
                            vwchapter.chapterposition = nextPosition - 1;
                            chapterlist.getAdapter().notifyDataSetChanged();
                            main.log("自动加载下一章失败: " + e.getMessage());
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (isDestroyed) return;
                        // Closes the loader 1024 ms later, whatever the parse result.
                        handler.postDelayed(() -> {
                            if (isDestroyed) return;
                            load.closeload();
                        }, 1024);
                        try {
                            // The body must be a JSON object whose "msg" contains the success
                            // marker. "data" is read as a string and parsed again, and each "pics"
                            // entry is turned into a string and parsed for "img", so entries work
                            // whether they arrive as objects or as encoded strings.
                            JSONObject json = new JSONObject(response.body().string().trim());
                            String msg = json.optString("msg");

                            if (msg.contains("成功")) {
                                JSONObject data = new JSONObject(json.optString("data"));
                                JSONArray pics = data.optJSONArray("pics");
                                // A success message with no pictures counts as a failure and
                                // restores the previous index.
                                if (pics != null && pics.length() > 0) {
                                    List<list_comicimage> itemDataList = new ArrayList<>();


                                    for (int i = 0; i < pics.length(); i++) {

                                        String imageUrl = new JSONObject(pics.optString(i)).optString("img");
                                        itemDataList.add(new list_comicimage(imageUrl));
                                    }

                                    handler.post(() -> {
                                        if (isDestroyed) return;
                                        // 将新数据追加到现有适配器
                                        try {
                                            RecyclerView.Adapter adapter = imagelist.getAdapter();
                                            // Appending needs the adapter's own list, which only
                                            // comicimageadapter exposes.
                                            if (adapter instanceof comicimageadapter) {

                                                comicimageadapter imageAdapter = (comicimageadapter) adapter;
                                                // 记录原有列表长度
                                                int oldSize = imageAdapter.getListComicimages().size();

                                                // 追加到 Adapter 内部持有的列表中
                                                imageAdapter.getListComicimages().addAll(itemDataList);

                                                // 使用 notifyItemRangeInserted 实现平滑插入动画
                                                imageAdapter.notifyItemRangeInserted(oldSize, itemDataList.size());

                                                // 更新内部状态变量
                                                vwchapter.chapterposition = nextPosition;
                                                // Cleared only after the data is in place, so the
                                                // next idle scroll can trigger the chapter after
                                                // this one.
                                                vwchapter.isAutoLoadingNext = false;


                                                // 更新进度条最大值
                                                vwchapter.imagecount += itemDataList.size();
                                                seekbar.setMax(vwchapter.imagecount);

                                                main.log("自动加载下一章成功，当前章节: " + vwchapter.chapterposition);
                                            } else {
                                                // Any other adapter type keeps the chapter on screen
                                                // and drops the fetched images.
                                                isAutoLoadingNext = false;
                                                vwchapter.chapterposition = nextPosition - 1;
                                                chapterlist.getAdapter().notifyDataSetChanged();
                                                main.log("适配器类型不匹配");
                                            }
                                        } catch (Exception e) {
                                            vwchapter.isAutoLoadingNext = false;
                                            vwchapter.chapterposition = nextPosition - 1;
                                            chapterlist.getAdapter().notifyDataSetChanged();
                                            main.log("合并章节数据异常: " + e.getMessage());
                                        }
                                    });
                                } else {
                                    // Posted so the flag and index change on the main thread, like
                                    // the other paths.
                                    handler.post(() -> {
                                        if (isDestroyed) return;
                                        vwchapter.isAutoLoadingNext = false;
                                        vwchapter.chapterposition = nextPosition - 1;
                                        chapterlist.getAdapter().notifyDataSetChanged();
                                        main.log("下一章没有图片数据");
                                    });
                                }
                            } else {
                                // The server reported a failure; the chapter on screen stays
                                // current.
                                handler.post(() -> {
                                    if (isDestroyed) return;
                                    vwchapter.isAutoLoadingNext = false;
                                    vwchapter.chapterposition = nextPosition - 1;
                                    chapterlist.getAdapter().notifyDataSetChanged();
                                    main.log("获取下一章失败: " + msg);
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed body restores the index the same way.
                            handler.post(() -> {
                                if (isDestroyed) return;
                                vwchapter.isAutoLoadingNext = false;
                                vwchapter.chapterposition = nextPosition - 1;
                                chapterlist.getAdapter().notifyDataSetChanged();
                                main.log("解析下一章数据异常: " + e.getMessage());
                            });
                        } catch (IOException e) {
                            // The connection dropped while the body was read.
                            onFailure(call, e);
                        }
                    }
                });
            }
        });
    }

    //CMS功能
    static public void loadComicImage(Context context, int position, boolean selected, int selectedposition) {

        // A missing or empty chapter list closes the reader. The lookup below would otherwise throw.
        if (vwcomic.pubchapterlist == null || vwcomic.pubchapterlist.size() <= 0) {
            // Ends the reader when there is no chapter list at all.
            Toast.makeText(context, "章节列表为空！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        } else if (vwcomic.pubchapterlist.size() <= position) {
            // An index equal to or past the size is out of range; for example, with size 5,
            // position 5 ends the reader.
            Toast.makeText(context, "该章节不存在！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        }
        // Set before the request so the chapter list and the save loop see the new chapter at
        // once.
        chapterposition = position;
        progress_horizontal.setVisibility(View.VISIBLE);
        String ChapterID = vwcomic.pubchapterlist.get(position).getId();

        // Scrolls the chapter list to the requested chapter.
        chapterlist.scrollToPosition(position);
        // An empty ID ends the reader instead of sending a request.
        if (ChapterID.isEmpty()) {
            Toast.makeText(context, "章节不存在！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        }

        // 重置自动加载相关标识
        isAutoLoadingNext = false;
        // A full load starts a fresh sequence, so the next-chapter check is allowed again.
        hasNextChapter = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The method is static and may be given any Context, so the destroyed check
                // applies only when the context is this reader.
                if (context instanceof vwchapter && ((vwchapter) context).isDestroyed) return;
                Request request = new Request.Builder()
                        .get()
                        .url("https://comic.example/api.php?action=getChapterPics&cid=" + ChapterID)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (context instanceof vwchapter && ((vwchapter) context).isDestroyed) return;
                        handler.post(() -> {
                            if (context instanceof vwchapter && ((vwchapter) context).isDestroyed)
                                return;
                            // Retry repeats the call with the original arguments, including the
                            // restore position, whereas the parse and server-error retries reload
                            // from position 0.
                            ShowUtw.show(context, "获取出错", "服务器未响应或网络未连接！错误 => " + e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    loadComicImage(context, position, selected, selectedposition);
                                }

                                @Override
                                public void clickB() {
                                    end(context);
                                }
                            });
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (context instanceof vwchapter && ((vwchapter) context).isDestroyed) return;
                        try {
                            // The response has the same shape handled in loadComicImageAuto:
                            // "msg", then "data" parsed again, then "img" from each entry of
                            // "pics".
                            JSONObject json = new JSONObject(response.body().string().trim());
                            String msg = json.optString("msg");

                            if (msg.contains("成功")) {
                                JSONObject data = new JSONObject(json.optString("data"));
                                JSONArray pics = data.optJSONArray("pics");

                                List<list_comicimage> itemDataList = new ArrayList<>();
                                // Replaced for every successful load, so it holds only this
                                // chapter's URLs.
                                imagvwpgpics = new ArrayList<>();

                                if (pics != null && pics.length() > 0) {
                                    for (int i = 0; i < pics.length(); i++) {
                                        String imageUrl = new JSONObject(pics.optString(i)).optString("img");
                                        imagvwpgpics.add(imageUrl);
                                        itemDataList.add(new list_comicimage(imageUrl));
                                    }

                                    handler.post(() -> {
                                        if ((context instanceof vwchapter && ((vwchapter) context).isDestroyed))
                                            return;
                                        // 隐藏加载条
                                        progress_horizontal.setVisibility(View.GONE);

                                        // Detaching the old adapter first drops the previous
                                        // chapter and any appended images before the new adapter
                                        // is set.
                                        imagelist.setAdapter(null);

                                        // 设置缓存优化
                                        imagelist.setHasFixedSize(true);
                                        // Keeps up to 20 off-screen image views ready for reuse.
                                        imagelist.setItemViewCacheSize(20);
                                        imagelist.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                                        // 设置适配器和布局管理器
                                        if (main.verticalScroll.contains("ok")) {

                                            // Vertical mode passes "auto" to the adapter and
                                            // horizontal mode passes "max", each paired with the
                                            // matching layout orientation.
                                            comicimageadapter mAdapter = new comicimageadapter(context, itemDataList, "auto", "auto");
                                            imagelist.setAdapter(mAdapter);

                                            // 向下滚动
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                            // Prefetch lets up to 4 upcoming images be laid out
                                            // early while scrolling.
                                            layoutManager.setItemPrefetchEnabled(true);
                                            layoutManager.setInitialPrefetchItemCount(4);

                                            imagelist.setLayoutManager(layoutManager);
                                        } else {
                                            // 向平铺滚动
                                            comicimageadapter mAdapter = new comicimageadapter(context, itemDataList, "max", "max");
                                            imagelist.setAdapter(mAdapter);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                            layoutManager.setItemPrefetchEnabled(true);
                                            layoutManager.setInitialPrefetchItemCount(4);
                                            imagelist.setLayoutManager(layoutManager);
                                        }
                                        // Restores the index given by the layout switch; plain
                                        // loads start at the top.
                                        if (selected) {

                                            imagelist.scrollToPosition(selectedposition);
                                        }
                                        // Refreshes the chapter list now that chapterposition
                                        // points at this chapter.
                                        chapterlist.getAdapter().notifyDataSetChanged();
                                        seekbar.setMax(itemDataList.size());
                                        // Replaces the count instead of adding to it, since this
                                        // adapter holds only one chapter.
                                        imagecount = itemDataList.size();
                                        // Progress is reset after max and imagecount are updated,
                                        // so onProgressChanged writes "0/n" with the new count.
                                        seekbar.setProgress(0);
                                        seekbartext.setText("0/" + itemDataList.size());
                                        if (selected) {

                                            // Moves the seek bar to the restored image to match
                                            // the scroll above.
                                            seekbar.setProgress(selectedposition);
                                        }
                                    });
                                } else {
                                    // A success message with an empty picture list gets the same
                                    // retry-or-exit dialog, with the server's message as its text.
                                    handler.post(() -> {
                                        if (context instanceof vwchapter && ((vwchapter) context).isDestroyed)
                                            return;
                                        progress_horizontal.setVisibility(View.GONE);
                                        ShowUtw.show(context, "获取出错", msg, "重试", "退出", new ShowUtw.UtwOnclickB() {
                                            @Override
                                            public void clickA() {
                                                loadComicImage(context, position, false, 0);
                                            }

                                            @Override
                                            public void clickB() {
                                                end(context);
                                            }
                                        });
                                    });
                                }
                            } else {
                                // The server's message is shown when "msg" lacks the success
                                // marker.
                                handler.post(() -> {
                                    if (context instanceof vwchapter && ((vwchapter) context).isDestroyed)
                                        return;
                                    progress_horizontal.setVisibility(View.GONE);
                                    ShowUtw.show(context, "获取出错", msg, "重试", "退出", new ShowUtw.UtwOnclickB() {
                                        @Override
                                        public void clickA() {
                                            loadComicImage(context, position, false, 0);
                                        }

                                        @Override
                                        public void clickB() {
                                            end(context);
                                        }
                                    });
                                });
                            }
                        } catch (JSONException e) {
                            // Parse errors show their own dialog; Retry reloads from position 0.
                            handler.post(() -> {
                                if (context instanceof vwchapter && ((vwchapter) context).isDestroyed)
                                    return;
                                progress_horizontal.setVisibility(View.GONE);
                                ShowUtw.show(context, "解析出错", "解析漫画时出现问题！错误 => " + e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                    @Override
                                    public void clickA() {
                                        loadComicImage(context, position, false, 0);
                                    }

                                    @Override
                                    public void clickB() {
                                        end(context);
                                    }
                                });
                            });
                        }
                    }
                });
            }
        });
    }
}
