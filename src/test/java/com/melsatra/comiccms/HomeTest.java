/*
 * Starts the app from its launch intent into the main screen and checks the home pager tabs, the
 * paged and refreshed comic lists, the my tab account, the daily no-ad unlock and the forum web
 * page. Lists are read by waiting until a RecyclerView holds an expected row count and its
 * SmartRefreshLayout is idle, then collecting each row's title text. CmsServer supplies the data,
 * and tests stop it, drop calls or replace one answer to drive the failure paths, counting calls
 * to prove that requests were sent. Robolectric shadows supply the network state, the toasts and
 * the activity results the screens react to.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.webview;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yinli.sspad.sdk.YLAdSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

/** Home tabs, account, daily no-ad unlock and forum page. */
public class HomeTest extends AppTestBase {

    /** Launches the app as its launcher does and opens the main screen start asks for. */
    private static main home() {
        Application app = RuntimeEnvironment.getApplication();
        open(start.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return follow(main.class);
    }

    /** The view of home page n, once the pager has laid it out. */
    private static View page(main home, int n) {
        ViewPager2 pager = home.findViewById(R.id.sortpgview);
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so a page view
        // comes from that list's layout manager; before the adapter is set the method returns null
        // so waitUntil can keep polling.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // findViewByPosition also returns null for a page not laid out yet, which the callers'
        // waits rely on.
        return pager.getAdapter() == null ? null : pages.getLayoutManager().findViewByPosition(n);
    }

    /** The comic titles a list shows, waiting until it shows n of them and its layout has settled. */
    private static List<String> titles(View page, int list, int n) {
        RecyclerView comics = page.findViewById(list);
        // The list's direct parent is cast to SmartRefreshLayout; waiting for RefreshState.None
        // keeps rows from being read while a refresh or load-more is still running.
        SmartRefreshLayout smart = (SmartRefreshLayout) comics.getParent();
        waitUntil(() -> count(comics) == n && smart.getState() == RefreshState.None);
        rows(comics);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so the result holds the rows currently laid out, in
        // display order.
        for (int i = 0; i < comics.getChildCount(); i++) titles.add(((TextView) comics.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static String tab(TabLayout tabs, int i) {
        // Each tab carries a custom TextView, so its label is read from that view rather than from
        // the tab's own text.
        return ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
    }

    @Test
    public void homeShowsCategoryTabsRecommendPagesRankPeriodsAndCategoryPage() {
        main home = home();
        TabLayout tabs = home.findViewById(R.id.shortcut);
        // Labels are read only after five tabs exist and page 0 is laid out.
        waitUntil(() -> tabs.getTabCount() == 5 && page(home, 0) != null);
        assertArrayEquals(new String[]{"最新写真", "热门排行", "热血", "恋爱", "搞笑"},
                new String[]{tab(tabs, 0), tab(tabs, 1), tab(tabs, 2), tab(tabs, 3), tab(tabs, 4)});

        View latest = page(home, 0);
        assertEquals(List.of("雨天的便利店", "星河战记", "我家的猫是老板", "少年剑客"), titles(latest, R.id.Recommendlist, 4));
        ((SmartRefreshLayout) latest.findViewById(R.id.Recommendsmart)).autoLoadMore();
        assertEquals(List.of("雨天的便利店", "星河战记", "我家的猫是老板", "少年剑客", "外卖少年", "夏日来信", "铁拳街区", "社团日常"),
                titles(latest, R.id.Recommendlist, 8));

        tabs.getTabAt(1).view.performClick();
        waitUntil(() -> page(home, 1) != null && page(home, 1).findViewById(R.id.rank).getVisibility() == View.VISIBLE);
        View rank = page(home, 1);
        assertEquals(List.of("雨天的便利店", "外卖少年", "星河战记", "我家的猫是老板"), titles(rank, R.id.ranklist, 4));
        // Clicking the ritemlayoutb period reorders the ranking; the wait keys on the new first
        // title, then the colours show b with main.rank_btn_bg behind main.rank_text_color text
        // while a shows white with #2c2c2c text.
        rank.findViewById(R.id.ritemlayoutb).performClick();
        waitUntil(() -> titles(rank, R.id.ranklist, 4).get(0).equals("我家的猫是老板"));
        assertEquals(List.of("我家的猫是老板", "铁拳街区", "雨天的便利店", "外卖少年"), titles(rank, R.id.ranklist, 4));
        assertEquals(Color.parseColor(main.rank_btn_bg), ((ColorDrawable) rank.findViewById(R.id.ritemlayoutb).getBackground()).getColor());
        assertEquals(Color.parseColor(main.rank_text_color), ((TextView) rank.findViewById(R.id.ritemtwb)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) rank.findViewById(R.id.ritemlayouta).getBackground()).getColor());
        assertEquals(Color.parseColor("#2c2c2c"), ((TextView) rank.findViewById(R.id.ritemtwa)).getCurrentTextColor());

        // Tab 3 opens a category page whose Sort view becomes visible and whose sortlist holds
        // four comics.
        tabs.getTabAt(3).view.performClick();
        waitUntil(() -> page(home, 3) != null && page(home, 3).findViewById(R.id.Sort).getVisibility() == View.VISIBLE);
        assertEquals(List.of("樱花下的约定", "雨天的便利店", "青梅竹马的少年", "夏日来信"), titles(page(home, 3), R.id.sortlist, 4));
    }

    @Test
    public void failedLoadsEndTheirSpinnerAndAskForTheSamePageAgain() throws Exception {
        main home = home();
        TabLayout tabs = home.findViewById(R.id.shortcut);
        waitUntil(() -> tabs.getTabCount() == 5 && page(home, 0) != null);
        View latest = page(home, 0);
        titles(latest, R.id.Recommendlist, 4);
        SmartRefreshLayout smart = latest.findViewById(R.id.Recommendsmart);
        // With the server stopped a load-more shows the failure toast and ends its spinner; after
        // restart the same load-more yields the same eight titles as a first success, so the
        // failed call did not move the page forward.
        CmsServer.stop();
        // Clears earlier toasts so the wait matches only the one this load-more produces.
        ShadowToast.reset();
        smart.autoLoadMore();
        waitUntil(() -> "推荐加载失败！服务器或网络未连接！".equals(toast()) && smart.getState() == RefreshState.None);
        CmsServer.start();
        smart.autoLoadMore();
        assertEquals(List.of("雨天的便利店", "星河战记", "我家的猫是老板", "少年剑客", "外卖少年", "夏日来信", "铁拳街区", "社团日常"),
                titles(latest, R.id.Recommendlist, 8));
        // An answer whose data is null is shown as a toast of its msg, and the spinner still
        // returns to idle.
        CmsServer.answer("getRecommendComic", "{\"msg\":\"服务器繁忙\",\"data\":null}");
        smart.autoLoadMore();
        waitUntil(() -> "服务器繁忙".equals(toast()) && smart.getState() == RefreshState.None);

        // The ranking's first refresh fails, so a load-more has no list to add to.
        CmsServer.answer("getComicRank", "{\"msg\":\"服务器繁忙\",\"data\":null}");
        ShadowToast.reset();
        tabs.getTabAt(1).view.performClick();
        waitUntil(() -> page(home, 1) != null && "服务器繁忙".equals(toast()));
        SmartRefreshLayout ranksmart = page(home, 1).findViewById(R.id.ranksmart);
        waitUntil(() -> ranksmart.getState() == RefreshState.None);
        CmsServer.answer("getComicRank", null);
        // With the override cleared, the count taken first proves the load-more sent a request,
        // yet the ranking still has zero rows.
        int asked = CmsServer.calls("getComicRank");
        ranksmart.autoLoadMore();
        waitUntil(() -> CmsServer.calls("getComicRank") > asked && ranksmart.getState() == RefreshState.None);
        assertEquals(0, count(page(home, 1).findViewById(R.id.ranklist)));
    }

    @Test
    public void myTabShowsTheServerAccount() {
        // Fixes ANDROID_ID so the server-side account can be looked up as "dev-t1" after login.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-t1");
        // Unreachable, the login tries again now and then, not over and over.
        CmsServer.drop("userLogin", false);
        main home = home();
        home.findViewById(R.id.main_menu_my).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mylayout).getVisibility());
        // Polls for one second of wall-clock time while userLogin is dropped; fewer than five
        // calls in that second shows the retries are spaced out.
        long second = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > second);
        assertTrue(CmsServer.calls("userLogin") < 5);
        CmsServer.drop("userLogin", null);
        // Once the drop is lifted, idling gives a retry time to reach the server; the username
        // then shows the account's nichen and the user line prefixes its name.
        idle(3000);
        TextView username = home.findViewById(R.id.username);
        waitUntil(() -> CmsServer.account("dev-t1") != null && username.getText().toString().startsWith("漫友"));
        assertEquals(CmsServer.account("dev-t1").optString("nichen"), username.getText().toString());
        assertEquals("账户:" + CmsServer.account("dev-t1").optString("name"), ((TextView) home.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void repeatedAdErrorsUnlockTheDayAndHideTheCard() {
        main home = home();
        // After startup DAY_AD reads "ok" and AD_CS reads 3 under the default server settings.
        assertEquals("ok", start.DAY_AD);
        assertEquals(3, start.AD_CS);
        FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sggg).getVisibility());
        // 1500 ms after the gkgg click no day file exists yet; it appears only later, holding
        // "ok", with a dialog explaining the unlock, and a fresh home() shows the sggg card gone.
        home.findViewById(R.id.gkgg).performClick();
        idle(1500);
        assertFalse(files.isFileExists(start.YMD_FILE));
        waitUntil(() -> files.isFileExists(start.YMD_FILE));
        assertEquals("ok", files.readFile(start.YMD_FILE));
        assertTrue(dialog().isShowing());
        assertEquals("检测到广告频繁请求失败，已自动解锁今日无广告权益！", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, home().findViewById(R.id.sggg).getVisibility());
    }

    @Test
    public void grantedRewardCountsTowardAdCountAndNoNetworkOnlyToasts() throws Exception {
        // Setting the server's ad.adcs to 1 shows up as AD_CS 1 once home is open.
        CmsServer.set("ad.adcs", 1);
        main home = home();
        assertEquals(1, start.AD_CS);
        FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());
        ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the click only shows a toast, and even 5000 ms later no day file
        // is written.
        shadowOf(net).setActiveNetworkInfo(null);
        home.findViewById(R.id.gkgg).performClick();
        assertEquals("网络连接不可用，请检查网络设置后重试！", toast());
        idle(5000);
        assertFalse(files.isFileExists(start.YMD_FILE));

        shadowOf(net).setActiveNetworkInfo(online);
        // grantNextReward makes the next ad grant its reward; with AD_CS at 1 that single reward
        // writes "ok" to YMD_FILE and shows the success toast.
        YLAdSdk.grantNextReward();
        home.findViewById(R.id.gkgg).performClick();
        idle(0);
        assertEquals("今日无广告权益解锁成功！", toast());
        assertEquals("ok", files.readFile(start.YMD_FILE));
    }

    @Test
    public void forumPageLoadsUrlSetsTitleAndAnswersFileChooser() {
        main home = home();
        home.findViewById(R.id.startlt).performClick();
        webview forum = follow(webview.class);
        WebView web = forum.findViewById(R.id.webview);
        // The forum page loads its address when created and leaves webtitle empty until
        // onPageFinished copies the WebView title into it.
        assertEquals("https://forum.example/lt/", shadowOf(web).getLastLoadedUrl());
        TextView title = forum.findViewById(R.id.webtitle);
        assertEquals("", title.getText().toString());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://forum.example/lt/");
        assertEquals(web.getTitle(), title.getText().toString());
        assertFalse(title.getText().toString().isEmpty());

        // A one-element array lets the lambda store the chosen Uris, since a local captured by a
        // lambda must be effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> page = value -> chosen[0] = value;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // The chrome client must accept the chooser by returning true and start createIntent's
        // intent for a result; returning RESULT_OK with one data Uri must reach the page callback
        // as a one-element array.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        ShadowActivity.IntentForResult asked = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(forum).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
