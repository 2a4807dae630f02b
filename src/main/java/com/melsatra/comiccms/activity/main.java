/*
 * Runs the app's main screen, a single activity whose bottom navigation switches between four
 * stacked layouts: a home pager of comic categories, a saved-books shelf, a downloads cache and a
 * profile page with reading history. onCreate must call findId before init, because init attaches
 * listeners to the views findId stores. init must also run before login, initSort and addip, since
 * it creates the shared OkHttpClient and main-thread Handler that they use. initSort fetches the
 * category list and builds the home pager; each page then loads its comics through one of three
 * paging loaders the first time it is selected. The shelf, history and downloads lists are rebuilt
 * from local files by static methods that read the static view and FileStorageUtils fields, and a
 * reward-ad chain can write a marker file that hides the ad card.
 */
package com.melsatra.comiccms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.AnimationUtils;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ImageDownloader;
import com.melsatra.comiccms.Uitl.NavigationBarHelper;
import com.melsatra.comiccms.Uitl.NetworkUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.adapter.bookadapter;
import com.melsatra.comiccms.adapter.comicadapter;
import com.melsatra.comiccms.adapter.downitemadapter;
import com.melsatra.comiccms.adapter.lsadapter;
import com.melsatra.comiccms.adapter.sortadapter;
import com.melsatra.comiccms.list.list_book;
import com.melsatra.comiccms.list.list_comic;
import com.melsatra.comiccms.list.list_down_item;
import com.melsatra.comiccms.list.list_sort;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for the four tabs; several fields are static so that the static list builders
 * initBook, initLsbook and initDown can reach views without an activity reference.
 */
public class main extends AppCompatActivity {

    /**
     * Colour constants are hex strings, passed to Color.parseColor wherever they are applied; the
     * selected and unselected pairs drive tab text, bottom navigation tint and the rank buttons.
     */
    public static final String chapter_selected_color = "#1c3655";
    public static final String chapter_unselected_color = "#9e9e9e";
    public static final String img_color = "#032042";
    public static final String navselected_color = "#1c3655";
    public static final String navunselected_color = "#9e9e9e";
    public static final String progress_color = "#1c3655";
    public static final String rank_btn_bg = "#1c3655";
    public static final String rank_text_color = "#ffffff";
    public static final String selected_color = "#1c3655";
    public static final String unselected_color = "#9e9e9e";

    /**
     * Rewarded ads completed in this activity; loaddayad compares it with start.AD_CS and keeps
     * loading ads until it reaches that count.
     */
    private int dayads = 0;
    public static String verticalScroll = "ok";
    /**
     * Reward ad load failures in this activity; it is never reset, so it counts every failure over
     * the activity's lifetime, and the third one unlocks the ad-free day.
     */
    private int errads = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars, which is why init
        // later pads the bottom navigation by the navigation bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.main);

        // Created before any list is built and kept in a static field, so it can be reached
        // without a reference to this activity.
        imageDownloader = new ImageDownloader(main.this);

        // The device's ANDROID_ID serves as the account key that login sends as the user
        // parameter.
        AndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Must be assigned before initBook, initLsbook and initDown run: the first two return
        // early when it is null, and initDown does not check it at all.
        fileStorageUtils = new FileStorageUtils(main.this);

        // findViewById is only valid after setContentView, and init, login and initSort all depend
        // on the fields filled here.
        findId();
        // Creates client and handler; login, initSort and addip all post to handler, so calling
        // them before this line would find it null.
        init(main.this);
        initSort(main.this);
        login();
        // A malformed saved file makes initBook throw; the exception is dropped, and initLsbook is
        // then skipped for this call because it sits in the same try block.
        try {
            initBook(main.this);
            initLsbook(main.this);
        } catch (JSONException e) {
        }
        initDown(main.this);
        Show_CP(main.this);
        ShowGG(main.this);
        addip();
    }

    /**
     * Sends one GET request and ignores both its result and any failure. Posting to handler only
     * defers the call on the main thread, while enqueue performs the network I/O on OkHttp's own
     * threads.
     */
    private void addip() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url("https://stats.example/shijie/addip.php")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                    }
                });
            }
        });
    }

    private void ShowGG(Context context) {
        // The flag counts as on when it contains "ok" anywhere, so "ok" and "ok1" both enable the
        // dialog, while null, an empty string or "no" leave it off.
        if(start.SHOW_GG != null && !start.SHOW_GG.isEmpty() && start.SHOW_GG.contains("ok")){
            // Null title or text from start is replaced by an empty string before the dialog is
            // shown, and the single button's click does nothing beyond dismissing the dialog.
            ShowUtw.show(context,start.GG_BT != null ? start.GG_BT : "",start.GG_TEXT != null ? start.GG_TEXT : "",
                    "收到", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {}
                    });
        }
    }

    /**
     * Loads rewarded ads in a chain: each reward raises dayads and triggers the next load until
     * start.AD_CS is reached, then writes "ok" to start.YMD_FILE, the file init checks to hide the
     * ad card. For example, with AD_CS 3, the rewards arrive at dayads 1, 2 and 3, and at 3 the
     * file is written.
     */
    private void loaddayad(Activity activity,Context context){
        // The toast shows the ordinal of the ad about to play, so with dayads at 0 it reads 第1次.
        Toast.makeText(activity,"正在观看广告..."+"第"+(dayads+1)+"次",Toast.LENGTH_SHORT).show();
        YLAdSdk.loadRewardAd(activity, "REWARD_AD_ID", new YLRewardAdAdapter(){
            @Override
            public void onError(int i, String s) {
                super.onError(i, s);

                // Failures one and two retry after a one-second delay; the third writes the marker
                // file anyway and tells the user the day is unlocked, so repeated load errors
                // cannot block reading.
                errads ++;
                if(errads>=3){
                    if(fileStorageUtils != null && start.YMD_FILE != null){
                        fileStorageUtils.writeFile(start.YMD_FILE,"ok");
                    }
                    ShowUtw.show(context, "温馨提示", "检测到广告频繁请求失败，已自动解锁今日无广告权益！", "好的", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {

                        }
                    });
                } else{
                    // The delay is 1000 ms, posted on the shared main-thread handler so the toast
                    // and the next load both run on the UI thread.
                    handler.postDelayed(() -> {
                        Toast.makeText(activity,"请求失败！正在重试！", Toast.LENGTH_SHORT).show();
                        loaddayad(activity,context);
                    }, 1000);
                }
            }

            @Override
            public void onReward(AdInfo adInfo, boolean isReward, Map<String, Object> map) {
                super.onReward(adInfo, isReward, map);
                // Only a reward the SDK reports as earned advances the count; otherwise the user
                // is asked to watch again or leave.
                if(isReward){
                    dayads ++;
                    if(dayads >= start.AD_CS){
                        if(fileStorageUtils != null && start.YMD_FILE != null){
                            fileStorageUtils.writeFile(start.YMD_FILE,"ok");
                        }
                        Toast.makeText(activity,"今日无广告权益解锁成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        loaddayad(activity,context);
                    }
                }else{
                    // The remaining count is clamped to 0 when dayads already exceeds start.AD_CS;
                    // with AD_CS 3 and dayads 1 the dialog says 2.
                    String remaining = start.AD_CS-dayads > 0 ? String.valueOf(start.AD_CS-dayads) : "0";
                    ShowUtw.show(context, "温馨提示", "再观看 " + remaining + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                        @Override
                        public void clickA() {
                            loaddayad(activity,context);
                        }

                        @Override
                        public void clickB() {
                            // Choosing cancel closes the whole main screen, not just the dialog.
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows an interstitial ad on startup only when start.SHOW_CP contains "ok", using the same
     * test as ShowGG.
     */
    private void Show_CP(Activity activity){
        if(start.SHOW_CP != null && !start.SHOW_CP.isEmpty() && start.SHOW_CP.contains("ok")){
            YLAdSdk.loadInteractionAd(activity, "INTERACTION_AD_ID", new YLAdLoadAdapter());
        }
    }

    /**
     * Loads an express ad into the my_ad_xxl container on the profile tab; it is called on every
     * profile tab selection, and nothing happens when the flag is off or the layout has no such
     * container.
     */
    private void Show_Xxl(Activity activity){
        if(start.SHOW_XXL != null && !start.SHOW_XXL.isEmpty() && start.SHOW_XXL.contains("ok")){
            ViewGroup container = findViewById(R.id.my_ad_xxl);
            if(container != null){
                YLAdSdk.loadExpressAd(activity, container, "EXPRESS_AD_ID", new YLAdLoadAdapter());
            }
        }
    }

    /**
     * Rebuilds the downloads list from the "down" folder: each subdirectory name becomes a row,
     * and the count of directories found recursively under it becomes that row's number, stored as
     * a string. The folder names come in the order getDirListByNumber returns them. This method
     * calls fileStorageUtils without a null check, so fileStorageUtils, hclist and hcsmart must
     * all be set first.
     */
    public static void initDown(Context context) {
        List<String> titles = fileStorageUtils.getDirListByNumber("down",false);
        List<list_down_item> downItems = new ArrayList<>();
        for (String title : titles) {
            String num = String.valueOf(fileStorageUtils.getDirCountInDirRecursive("down/" + title));
            downItems.add(new list_down_item(title, num));
        }
        downitemadapter adapter = new downitemadapter(context, downItems);
        hclist.setAdapter(adapter);
        hclist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Also ends the pull-to-refresh spinner when this method was reached from the downloads
        // refresh listener.
        hcsmart.finishRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, for example on return from a reader screen,
        // so shelf, history and downloads show changes made elsewhere; on first launch these lists
        // are built twice, once here and once in onCreate.
        try {
            initBook(this);
            initLsbook(this);
        } catch (JSONException e) {
        }
        initDown(this);
    }

    /**
     * Position of the tab that gets the larger, selected styling when tabs are first created;
     * nothing in this class changes it from 0, so the first tab starts highlighted.
     */
    private int selectedTablayoutItem = 0;
    public static RecyclerView rbooklist;
    public static SmartRefreshLayout booksmart;

    @SuppressLint("RestrictedApi")
    private void init(Context ctx) {
        // Opens the forum page inside the in-app webview activity, passing the address through the
        // weburl extra.
        findViewById(R.id.startlt).setOnClickListener(view -> ctx.startActivity(new Intent(main.this, webview.class).putExtra("weburl","https://forum.example/lt/")));
        TextView adcstext = findViewById(R.id.adcstext);
        adcstext.setText("观看" + start.AD_CS + "个广告全天任意阅读");
        // With DAY_AD null or empty the ad card stays visible. When it contains "ok", the card is
        // hidden only once today's marker file exists. Any other value turns the feature off and
        // hides the card.
        if(start.DAY_AD != null && !start.DAY_AD.isEmpty()) {
            if (start.DAY_AD.contains("ok")) {
                if (fileStorageUtils != null && start.YMD_FILE != null && fileStorageUtils.isFileExists(start.YMD_FILE)) {
                    MaterialCardView GG = findViewById(R.id.sggg);
                    if (GG != null){
                        GG.setVisibility(View.GONE);
                    }
                }
            } else {
                MaterialCardView GG = findViewById(R.id.sggg);
                if (GG != null){
                    GG.setVisibility(View.GONE);
                }
            }
        }
        ((ImageView) findViewById(R.id.startls)).setColorFilter(Color.parseColor(img_color));
        LinearLayout gkgg = findViewById(R.id.gkgg);
        // The network check runs before any ad is requested, so an offline tap only shows a toast
        // and never counts as a failure in errads.
        gkgg.setOnClickListener(view -> {
            if(!NetworkUtils.isNetworkAvailable(ctx)){
                Toast.makeText(ctx,"网络连接不可用，请检查网络设置后重试！",Toast.LENGTH_SHORT).show();
                return;
            }
            loaddayad(this,ctx);
        });
        ImageView lwimg = findViewById(R.id.lwimg);
        // Plays the animated gift GIF with a cross-fade, loaded through Glide.
        Glide.with(lwimg.getContext())
                .asGif()
                .load(R.mipmap.giftpremiumanimation)
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(lwimg);
        // A pull on the downloads list rescans the files; initDown ends the spinner itself.
        hcsmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initDown(ctx);
            }
        });

        // The first two entries of sortID, sortname and listSorts are placeholders for the fixed
        // pages, 最新写真 and 热门排行. initSort appends the server categories after them, so one index
        // names the same page in all three lists and in sortpages. The "0" ids are never sent,
        // because positions 0 and 1 use their own loaders.
        sortID = new ArrayList<>();
        sortname = new ArrayList<>();

        client = new OkHttpClient();
        // Handler() with no argument binds to the current thread's looper; since init runs from
        // onCreate, that is the main thread.
        handler = new Handler();

        listSorts = new ArrayList<>();
        listSorts.add(new list_sort());
        listSorts.add(new list_sort());

        sortID.add("0");
        sortID.add("0");

        sortname.add("最新写真");
        sortname.add("热门排行");

        // Every category page counter starts at page 1; the array has 999 slots, one per possible
        // pager position.
        for(int i = 0; i < sortpages.length; i++){sortpages[i] = 1;}

        // A pull on the shelf rereads the book folder; initBook ends the spinner when it finishes.
        booksmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                try {
                    initBook(ctx);
                } catch (JSONException e) {}
            }
        });

        findViewById(R.id.startls).setOnClickListener(view -> ctx.startActivity(new Intent(ctx, ls.class)));
        findViewById(R.id.startlsjl).setOnClickListener(view -> ctx.startActivity(new Intent(ctx, ls.class)));
        findViewById(R.id.startsearch).setOnClickListener(view -> ctx.startActivity(new Intent(ctx, search.class)));

        // Each item makes one of the four layouts visible and hides the other three. The shelf and
        // profile items also reload their local lists, and the profile item requests an express
        // ad. Returning true marks the item selected, while an unknown id returns false and leaves
        // the selection as it was.
        bottomnav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                LinearLayout huancunLayout = findViewById(R.id.huancunlayout);
                LinearLayout homeLayout = findViewById(R.id.homelayout);
                LinearLayout bookLayout = findViewById(R.id.booklayout);
                LinearLayout myLayout = findViewById(R.id.mylayout);

                if (item.getItemId() == R.id.main_menu_home) {
                    homeLayout.setVisibility(View.VISIBLE);
                    bookLayout.setVisibility(View.GONE);
                    myLayout.setVisibility(View.GONE);
                    huancunLayout.setVisibility(View.GONE);
                    return true;

                } else if (item.getItemId() == R.id.main_menu_book) {
                    bookLayout.setVisibility(View.VISIBLE);
                    myLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    huancunLayout.setVisibility(View.GONE);
                    try {
                        initBook(ctx);
                    } catch (JSONException e) {}
                    return true;
                } else if(item.getItemId() == R.id.main_menu_down){

                    bookLayout.setVisibility(View.GONE);
                    myLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    huancunLayout.setVisibility(View.VISIBLE);
                    return true;
                } else if (item.getItemId() == R.id.main_menu_my) {
                    huancunLayout.setVisibility(View.GONE);
                    myLayout.setVisibility(View.VISIBLE);
                    bookLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    try {
                        initLsbook(ctx);
                    } catch (JSONException e) {
                    }
                    Show_Xxl(main.this);
                    return true;
                }
                return false;
            }
        });

        // A fully transparent colour removes the pill-shaped highlight behind the active item,
        // leaving only the tint to mark the selected item.
        bottomnav.setItemActiveIndicatorColor(ColorStateList.valueOf(Color.parseColor("#00000000")));

        // A ColorStateList uses the first state set that matches, so the selected set must come
        // before the empty set, which matches every state. In the other order, every item would
        // get the unselected colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.parseColor(navselected_color),
                Color.parseColor(navunselected_color)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomnav.setItemTextColor(colorStateList);
        bottomnav.setItemIconTintList(colorStateList);

        int navBarHeight = NavigationBarHelper.getNavigationBarHeight(ctx);
        // Because the window draws under the system bars, this bottom padding keeps the items
        // above the navigation bar.
        bottomnav.setPadding(0, 0, 0, navBarHeight);

        // setItemIconSize takes a size in pixels, so the icons will look different in size on
        // screens of different density.
        bottomnav.setItemIconSize(50);
    }

    /**
     * Stores the views that other methods, including the static list builders, reach through
     * fields; it has to run after setContentView.
     */
    private void findId(){
        hcsmart = findViewById(R.id.hcsmart);
        hclist = findViewById(R.id.hclist);
        lslist = findViewById(R.id.lslist);
        bottomnav = findViewById(R.id.bottomnav);
        rbooklist = findViewById(R.id.rbooklist);
        booksmart = findViewById(R.id.booksmart);
        shortcut = findViewById(R.id.shortcut);
        sortpgview = findViewById(R.id.sortpgview);
    }

    /**
     * Identifies the user by ANDROID_ID. A network failure tries login again 3 s later. Views
     * are only updated on the UI thread, because OkHttp callbacks run on a background thread.
     */
    private void login(){
        // These views are looked up on the main thread before the request, so the network callback
        // only has to capture them.
        ImageView userpic = findViewById(R.id.userpic);
        TextView username = findViewById(R.id.username);
        TextView user = findViewById(R.id.user);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .get()
                        .url("https://api.example/api.php?action=userLogin&user="+AndroidID)
                        .build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // On a network failure, login is retried every three seconds for as long
                        // as the request keeps failing.
                        handler.postDelayed(() -> login(), 3000);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            // A body that is not JSON throws JSONException, which is dropped
                            // without a retry, so the profile views keep their layout defaults.
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            // Success is detected by the message text containing 成功, not by the
                            // HTTP status code.
                            if (msg.contains("成功")) {
                                // The "data" object is read back as a string and parsed again,
                                // giving a standalone JSONObject that the UI-thread lambda can
                                // read.
                                JSONObject data = new JSONObject(jsonObject.optString("data"));
                                runOnUiThread(() -> {
                                    username.setText(data.optString("nichen"));
                                    user.setText("账户:"+data.optString("name"));
                                    Glide.with(userpic.getContext())
                                            .load(R.mipmap.icon)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .apply(new RequestOptions())
                                            .into(userpic);
                                });
                            }
                        } catch (JSONException e) {}
                    }
                });
            }
        });
    }

    private List<list_sort> listSorts;
    private TabLayout shortcut;
    private List<String> sortname;
    private List<String> sortID;
    private ViewPager2 sortpgview;

    /**
     * Fetches the category list, appends each category after the two fixed pages and then, on the
     * UI thread, sets up the pager, the tab strip and their listeners. A failed request, a
     * non-success message or a parse error each show a toast, and the home pager is never set up
     * in those cases.
     */
    private void initSort(Context ctx){
        handler.post(new Runnable() {
            @SuppressLint({"ResourceType", "SetTextI18n"})
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .get()
                        .url("https://api.example/api.php?action=getComicClass")
                        .build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            log("https://api.example/api.php" + e.getMessage());
                            Toast.makeText(ctx,"服务器连接失败或网络未连接！"+e.getMessage(),Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if (msg.contains("成功")) {
                                JSONArray data = jsonObject.optJSONArray("data");
                                // Each category adds one name, one id and one empty page entry;
                                // for example, two server categories give five-entry lists, with
                                // pages 2 and 3 requesting their own ids.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject cJSONObject = new JSONObject(data.optString(i));
                                    sortname.add(cJSONObject.optString("name"));
                                    sortID.add(cJSONObject.optString("id"));

                                    listSorts.add(new list_sort());
                                }
                                // The adapter is built from listSorts, whose entries are later
                                // asked for their page view by getView when a page is first shown.
                                sortadapter sortadapter = new sortadapter(main.this, listSorts);
                                runOnUiThread(() -> {
                                    sortpgview.setAdapter(sortadapter);
                                    // Keeps up to five pages on each side of the current one laid
                                    // out, so views already filled in are not recycled as the user
                                    // swipes.
                                    sortpgview.setOffscreenPageLimit(5);
                                    // The mediator links tab positions to pager positions, and
                                    // each tab gets a custom TextView titled from sortname at the
                                    // same index.
                                    new TabLayoutMediator(shortcut, sortpgview, new TabLayoutMediator.TabConfigurationStrategy() {
                                        @Override
                                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                            TextView textView = new TextView(ctx);
                                            textView.setText(sortname.get(position));
                                            if(position == selectedTablayoutItem){
                                                textView.setTextSize(19);
                                                textView.setTextColor(Color.parseColor(chapter_selected_color));
                                            }else{
                                                textView.setTextSize(16);
                                                textView.setTextColor(Color.parseColor(chapter_unselected_color));
                                            }

                                            tab.setCustomView(textView);
                                        }
                                    }).attach();
                                    // The tab and page listeners are registered only after the
                                    // mediator is attached, inside the same UI-thread block.
                                    setSortTabtext(ctx);
                                    setSortpgview(ctx);
                                });
                            } else {
                                runOnUiThread(() -> {
                                    Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(ctx, "解析失败！请联系管理员，报错 => "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Each selection change replaces the tab's view with a fresh TextView. The newly selected tab
     * gets the dark colour and a size animation to 19 with the value 100, and the tab being left
     * gets the grey colour at size 16.
     */
    private void setSortTabtext(Context ctx){
        shortcut.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = new TextView(ctx);
                textView.setTextColor(Color.parseColor(chapter_selected_color));
                textView.setText(sortname.get(tab.getPosition()));
                tab.setCustomView(textView);
                AnimationUtils.textGrowAnimation(textView, 19, 100);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = new TextView(ctx);
                textView.setTextColor(Color.parseColor(chapter_unselected_color));
                textView.setText(sortname.get(tab.getPosition()));
                textView.setTextSize(16);
                tab.setCustomView(textView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // Pages whose content has already been set up
    private String[] loadView = new String[999];

    private LinearLayout Recommend;

    /**
     * The first time a position is selected, its page is filled; the loadView array records that,
     * so later visits keep the page's content and scroll state instead of reloading.
     */
    private void setSortpgview(Context context){
        sortpgview.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(loadView[position] == null){
                    loadView[position] = "loadview "+position+" OK";

                    // Both fixed page containers are looked up on every first visit, since the
                    // code for position 0 or 1 needs its own container field to be set.
                    Recommend = listSorts.get(0).getView().findViewById(R.id.Recommend);
                    rank = listSorts.get(1).getView().findViewById(R.id.rank);

                    if(position == 0){
                        setRecommend(context);
                        Recommend.setVisibility(View.VISIBLE);
                    }
                    else if(position == 1){
                        setRank(context);
                        rank.setVisibility(View.VISIBLE);
                    }else{
                        // Any exception while setting up a category page shows its message in a
                        // dialog, whose button closes the main screen.
                        try {
                            Sort = listSorts.get(position).getView().findViewById(R.id.Sort);
                            Sort.setVisibility(View.VISIBLE);
                            setSortlists(context,position);
                        } catch (Exception e) {
                            ShowUtw.show(context, "分类加载错误！", e.getMessage(), "好", new ShowUtw.UtwOnclickA() {
                                @Override
                                public void click() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Current page of the recommended list, shared by all its refresh and load-more requests.
     */
    private int Recommendpage = 1;

    /**
     * Wires page 0: pull-to-refresh reloads from page 1, and scrolling to the end loads the next
     * page into the same adapter.
     */
    private void setRecommend(Context context){
        RecyclerView Recommendlist = listSorts.get(0).getView().findViewById(R.id.Recommendlist);
        SmartRefreshLayout RecommendSmart = listSorts.get(0).getView().findViewById(R.id.Recommendsmart);
        RecommendSmart.autoRefresh();
        RecommendSmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRecommendComic(context,false,Recommendlist,RecommendSmart);
            }
        });
        RecommendSmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecommendComic(context,true,Recommendlist,RecommendSmart);
            }
        });
        loadRecommendComic(context,false,Recommendlist,RecommendSmart);
    }

    /**
     * isLoadMore true advances the shared page counter before the request, and the results are
     * appended to the existing adapter. False resets to page 1 and installs a new adapter. For
     * example, refresh then two load-mores requests page 1, 2, then 3.
     */
    private void loadRecommendComic(Context context,boolean isLoadMore,RecyclerView Recommendlist,SmartRefreshLayout smartRefreshLayout){
        if(isLoadMore){
            Recommendpage++;
        }else {
            Recommendpage = 1;
        }
        // The posted runnable reads Recommendpage when it runs, not when this method was called,
        // so a second call before it runs would make both requests use the later page number.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .get()
                        .url("https://api.example/api.php?action=getRecommendComic&page="+Recommendpage)
                        .build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            // A failed load-more takes its page back, so the next one asks again.
                            if(isLoadMore){
                                Recommendpage--;
                            }
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            Toast.makeText(context, "推荐加载失败！服务器或网络未连接！", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            // The body is read once, on OkHttp's callback thread; only UI changes
                            // are posted through runOnUiThread.
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if (msg.contains("成功")) {
                                // Items sit under data.list; each item's name, serialize, pic, id
                                // and content become one list_comic, and missing keys give empty
                                // strings through optString.
                                JSONObject list = new JSONObject(jsonObject.optString("data"));
                                JSONArray dataArray = list.optJSONArray("list");
                                List<list_comic> li = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = new JSONObject(dataArray.optString(i));
                                    li.add(new list_comic(data.optString("name"),data.optString("serialize"),data.optString("pic"),data.optString("id"),data.optString("content")));
                                }
                                if(isLoadMore) {
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishLoadMore();
                                        // The page is appended on the UI thread to the list an
                                        // earlier refresh installed; with none yet it is taken back.
                                        comicadapter adapter = (comicadapter) Recommendlist.getAdapter();
                                        if (adapter != null) {
                                            adapter.getListComicList().addAll(li);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Recommendpage--;
                                        }
                                    });
                                } else {
                                    // The adapter is built off the UI thread and installed on it,
                                    // together with a three-column grid.
                                    comicadapter comicadapter = new comicadapter(li, context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        Recommendlist.setAdapter(comicadapter);
                                        Recommendlist.setLayoutManager(new GridLayoutManager(context, 3));
                                    });
                                }
                            } else {
                                // A non-success message ends both the refresh and the load-more
                                // spinners, because this one branch serves both kinds of request.
                                runOnUiThread(() -> {
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                });                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                Toast.makeText(context, "推荐漫画解析失败！请联系管理员！", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }

    private LinearLayout rank;
    /**
     * The ranking period sent as the type parameter; the four buttons in setRank set it to day,
     * week, month or total.
     */
    private String rank_type = "day";

    /**
     * Wires page 1: four period buttons, a to d, and a paged list. Button a starts highlighted to
     * match the default day period; every click stores the new period, reloads from page 1 and
     * repaints all four buttons, the chosen one in the rank colours and the rest in white with
     * #2c2c2c text.
     */
    private void setRank(Context context) {
        RecyclerView ranklist = listSorts.get(1).getView().findViewById(R.id.ranklist);
        SmartRefreshLayout ranksmart = listSorts.get(1).getView().findViewById(R.id.ranksmart);

        LinearLayout ritemlayouta = listSorts.get(1).getView().findViewById(R.id.ritemlayouta);
        LinearLayout ritemlayoutb = listSorts.get(1).getView().findViewById(R.id.ritemlayoutb);
        LinearLayout ritemlayoutc = listSorts.get(1).getView().findViewById(R.id.ritemlayoutc);
        LinearLayout ritemlayoutd = listSorts.get(1).getView().findViewById(R.id.ritemlayoutd);
        TextView ritemtwa = listSorts.get(1).getView().findViewById(R.id.ritemtwa);
        TextView ritemtwb = listSorts.get(1).getView().findViewById(R.id.ritemtwb);
        TextView ritemtwc = listSorts.get(1).getView().findViewById(R.id.ritemtwc);
        TextView ritemtwd = listSorts.get(1).getView().findViewById(R.id.ritemtwd);

        ritemlayouta.setBackgroundColor(Color.parseColor(rank_btn_bg));
        ritemtwa.setTextColor(Color.parseColor(rank_text_color));

        // The list is loaded here directly, and the listeners registered just after serve later
        // pulls.
        ranksmart.autoRefresh();
        loadRankComic(context,false,ranklist,ranksmart);
        ranksmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRankComic(context,false,ranklist,ranksmart);
            }
        });
        ranksmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRankComic(context,true,ranklist,ranksmart);
            }
        });

        // Day button. The same four-step sequence repeats in the next three handlers, changing
        // only the period and which button gets highlighted.
        ritemlayouta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank_type = "day";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayouta.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwa.setTextColor(Color.parseColor(rank_text_color));

                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
        ritemlayoutb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank_type = "week";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutb.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwb.setTextColor(Color.parseColor(rank_text_color));

                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
        ritemlayoutc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank_type = "month";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutc.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwc.setTextColor(Color.parseColor(rank_text_color));

                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
        ritemlayoutd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank_type = "total";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutd.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwd.setTextColor(Color.parseColor(rank_text_color));

                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
    }

    /**
     * Current page of the ranking list, shared by all four periods; a period change passes false
     * to loadRankComic, which resets it to 1.
     */
    private int Rankpage = 1;

    /**
     * Works like loadRecommendComic, except that the request also carries rank_type; a failed
     * load-more gives its page back, and a missing adapter does the same.
     */
    private void loadRankComic(Context context,boolean isLoadMore,RecyclerView Ranklist,SmartRefreshLayout smartRefreshLayout){
        if(isLoadMore){
            Rankpage++;
        }else {
            Rankpage = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both rank_type and Rankpage are read when the runnable runs, so a period click
                // between posting and running changes what this request asks for.
                Request req = new Request.Builder()
                        .get()
                        .url("https://api.example/api.php?action=getComicRank&type="+rank_type+"&page="+Rankpage)
                        .build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            // A failed load-more takes its page back, so the next one asks again.
                            if(isLoadMore){
                                Rankpage--;
                            }
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            Toast.makeText(context, "推荐加载失败！服务器或网络未连接！", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if (msg.contains("成功")) {
                                JSONObject list = new JSONObject(jsonObject.optString("data"));
                                JSONArray dataArray = list.optJSONArray("list");
                                List<list_comic> li = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = new JSONObject(dataArray.optString(i));
                                    li.add(new list_comic(data.optString("name"),data.optString("serialize"),data.optString("pic"),data.optString("id"),data.optString("content")));
                                }
                                if(isLoadMore) {
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishLoadMore();
                                        // The page is appended on the UI thread to the list an
                                        // earlier refresh installed; with none yet it is taken back.
                                        comicadapter adapter = (comicadapter) Ranklist.getAdapter();
                                        if (adapter != null) {
                                            adapter.getListComicList().addAll(li);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Rankpage--;
                                        }
                                    });
                                } else {
                                    comicadapter comicadapter = new comicadapter(li, context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        Ranklist.setAdapter(comicadapter);
                                        Ranklist.setLayoutManager(new GridLayoutManager(context, 3));
                                    });
                                }
                            } else {
                                runOnUiThread(() -> {
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                });                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                Toast.makeText(context, "推荐漫画解析失败！请联系管理员！", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }

    private LinearLayout Sort;

    /**
     * Page counter for each category position, indexed the same way as sortID; it holds 999
     * entries, and init sets each one to 1.
     */
    private int[] sortpages = new int[999];

    /**
     * Wires a category page at position pos, with the position captured by its refresh and
     * load-more listeners so each page keeps its own counter.
     */
    private void setSortlists(Context context,int pos){
        RecyclerView sortlist = listSorts.get(pos).getView().findViewById(R.id.sortlist);
        SmartRefreshLayout sortsmart = listSorts.get(pos).getView().findViewById(R.id.sortsmart);
        sortsmart.autoRefresh();
        sortsmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSortComic(context,false,sortlist, sortsmart,pos);
            }
        });
        sortsmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSortComic(context,true,sortlist, sortsmart,pos);
            }
        });
        loadSortComic(context,false,sortlist, sortsmart,pos);
    }

    /**
     * Category version of the paging loader: index selects both the category id from sortID and
     * its own counter in sortpages, so paging one category never moves another's counter.
     */
    private void loadSortComic(Context context,boolean isLoadMore,RecyclerView sortlist,SmartRefreshLayout smartRefreshLayout,int index){
        if(isLoadMore){
            sortpages[index]++;
        }else {
            sortpages[index] = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cid and page values are read when the runnable runs, on the main thread.
                Request req = new Request.Builder()
                        .get()
                        .url("https://api.example/api.php?action=getComicListByClass&cid="+sortID.get(index)+"&page="+sortpages[index])
                        .build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            // A failed load-more takes its page back, so the next one asks again.
                            if(isLoadMore){
                                sortpages[index]--;
                            }
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            Toast.makeText(context, "推荐加载失败！服务器或网络未连接！", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if (msg.contains("成功")) {
                                JSONObject list = new JSONObject(jsonObject.optString("data"));
                                JSONArray dataArray = list.optJSONArray("list");
                                List<list_comic> li = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = new JSONObject(dataArray.optString(i));
                                    li.add(new list_comic(data.optString("name"),data.optString("serialize"),data.optString("pic"),data.optString("id"),data.optString("content")));
                                }
                                if(isLoadMore) {
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishLoadMore();
                                        // The page is appended on the UI thread to the list an
                                        // earlier refresh installed; with none yet it is taken back.
                                        comicadapter adapter = (comicadapter) sortlist.getAdapter();
                                        if (adapter != null) {
                                            adapter.getListComicList().addAll(li);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            sortpages[index]--;
                                        }
                                    });
                                } else {
                                    comicadapter comicadapter = new comicadapter(li, context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        sortlist.setAdapter(comicadapter);
                                        sortlist.setLayoutManager(new GridLayoutManager(context, 3));
                                    });
                                }
                            } else {
                                runOnUiThread(() -> {
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                });                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                Toast.makeText(context, "推荐漫画解析失败！请联系管理员！", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }


    /**
     * Rebuilds the shelf from files in the "book" folder, taken in the order getDirListByTime
     * returns them. Each non-empty file must be a JSON object; its title, pic, uptext, id, this
     * and count fields become one list_book. For example, {"title":"A","this":"3"} gives title A,
     * this 3 and empty strings for the rest. A malformed file throws before the adapter is
     * replaced, so the old list stays on screen.
     */
    public static void initBook(Context ctx) throws JSONException {
        if (fileStorageUtils == null){
            Log.e("main", "fileStorageUtils is null in initBook");
            return;
        }
        List<String> titles = fileStorageUtils.getDirListByTime("book",false);
        List<list_book> books = new ArrayList<>();
        for (String title : titles) {
            String filecontent = fileStorageUtils.readFile("book/" + title);
            if(filecontent == null || filecontent.isEmpty()){continue;}
            JSONObject cJSONObject = new JSONObject(filecontent);
            list_book book = new list_book(
                    cJSONObject.optString("title"),
                    cJSONObject.optString("pic"),
                    cJSONObject.optString("uptext"),
                    cJSONObject.optString("id"),
                    cJSONObject.optString("this"),
                    cJSONObject.optString("count")
            );
            books.add(book);
        }
        // A new adapter is built on every call, not updated in place; finishRefresh then ends the
        // spinner when the shelf refresh listener called this method.
        bookadapter adapter = new bookadapter(ctx,books);
        rbooklist.setAdapter(adapter);
        rbooklist.setLayoutManager(new LinearLayoutManager(ctx,LinearLayoutManager.VERTICAL,false));
        booksmart.finishRefresh();
    }

    /**
     * Builds the reading-history row from the "ls" folder with the same file format and field
     * mapping as initBook, but shown as a horizontal list and with no refresh spinner to stop.
     */
    public static void initLsbook(Context ctx) throws JSONException {
        if (fileStorageUtils == null){
            Log.e("main", "fileStorageUtils is null in initLsbook");
            return;
        }
        List<String> titles = fileStorageUtils.getDirListByTime("ls",false);
        List<list_book> books = new ArrayList<>();

        for (String title : titles) {
            String filecontent = fileStorageUtils.readFile("ls/" + title);
            if(filecontent == null || filecontent.isEmpty()){continue;}
            JSONObject cJSONObject = new JSONObject(filecontent);
            list_book book = new list_book(
                    cJSONObject.optString("title"),
                    cJSONObject.optString("pic"),
                    cJSONObject.optString("uptext"),
                    cJSONObject.optString("id"),
                    cJSONObject.optString("this"),
                    cJSONObject.optString("count")
            );
            books.add(book);
        }

        lsadapter adapter = new lsadapter(ctx,books);
        lslist.setAdapter(adapter);
        lslist.setLayoutManager(new LinearLayoutManager(ctx,LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * All debug output from this class uses the comicCmsLog tag.
     */
    public static void log(String msg){
        Log.d("comicCmsLog",msg);
    }

    /**
     * Set once in onCreate; because it is static, the static list builders use whichever instance
     * was assigned last.
     */
    public static FileStorageUtils fileStorageUtils;

    public static ImageDownloader imageDownloader;

    /**
     * Shared by every request in this class; created in init, so nothing may call it earlier.
     */
    private OkHttpClient client;

    /**
     * Main-thread handler created in init; requests are posted through it, and retries are delayed
     * with it.
     */
    private Handler handler;

    private BottomNavigationView bottomnav;

    /**
     * Static so that initDown and initLsbook can fill these lists; they are assigned in findId.
     */
    public static RecyclerView hclist;
    public static RecyclerView lslist;
    /**
     * Filled in onCreate before login runs, since login puts it into the request URL.
     */
    public static String AndroidID;

    public static SmartRefreshLayout hcsmart;
}
