/*
 * Drives the whole app under Robolectric from its launcher activity to a populated home screen,
 * then prints what that screen shows. A single loop in run() advances the main looper in 50 ms
 * steps and picks up each activity the app asks to start, moving the old and new controllers
 * through the lifecycle. homeList() decides when to stop, and print() reports the tabs, the rows
 * of the visible list, the bottom menu, any open dialog and the last toast.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melsatra.comiccms.activity.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

/**
 * Runs the app as its host does (the README's start command; surefire's default patterns skip
 * this class): starts the stand-in CMS, launches the manifest's LAUNCHER activity, starts each
 * activity the app starts, runs the main looper until main shows its home lists, then prints the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // The server must be up before the first activity is launched, because that activity may
        // send requests as soon as it is created.
        CmsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so it follows the manifest's LAUNCHER
        // entry.
        ActivityController<? extends Activity> shown = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A 30-second wall-clock budget for reaching the home lists.
        long end = System.currentTimeMillis() + 30000;
        // The loop ends only when the shown activity is main and the list on its current page has
        // at least one row laid out.
        while (!(shown.get() instanceof main && homeList(shown.get()) != null && homeList(shown.get()).getChildCount() > 0)) {
            if (System.currentTimeMillis() > end) {
                // The screen is printed before failing so that the output shows where the run
                // stopped.
                print(shown.get());
                fail("main did not show its home lists");
            }
            // The real sleep lets OkHttp threads deliver their responses; idleFor then runs
            // whatever they posted and advances the paused looper clock, so delayed posts also
            // fire.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each call takes one queued intent, so activities started together are opened one per
            // pass of the loop.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // As the system does: the old one pauses, the new one comes up, the old one stops
                // (and is destroyed when it finished itself).
                ActivityController<? extends Activity> previous = shown;
                previous.pause();
                shown = launch(next);
                previous.stop();
                // isFinishing is true for an activity that called finish(), which then gets
                // destroyed instead of staying stopped.
                if (previous.get().isFinishing()) previous.destroy();
            }
        }
        print(shown.get());
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start " + intent.getComponent().getClassName());
        // The intent must name a component, because its class is loaded by name; setup() takes the
        // activity through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The shown list of main's current home page (latest, ranking or a category), or null. */
    private static RecyclerView homeList(Activity activity) {
        ViewPager2 pager = activity.findViewById(R.id.sortpgview);
        if (pager == null || pager.getAdapter() == null) return null;
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; the page for the
        // current item is null until it has been laid out.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        if (page == null) return null;
        // The first of the three lists that is shown wins; isShown also requires every ancestor to
        // be visible.
        for (int id : new int[]{R.id.Recommendlist, R.id.ranklist, R.id.sortlist}) {
            RecyclerView list = page.findViewById(id);
            if (list != null && list.isShown()) return list;
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        TabLayout tabs = activity.findViewById(R.id.shortcut);
        if (tabs != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                View tab = tabs.getTabAt(i).getCustomView();
                // A TextView custom view is preferred, otherwise the tab's own text is used;
                // String.valueOf turns missing text into "null".
                String title = tab instanceof TextView ? ((TextView) tab).getText().toString() : String.valueOf(tabs.getTabAt(i).getText());
                // The selected tab is bracketed, so three tabs with the second selected print as
                // "a | [b] | c".
                titles.add(i == tabs.getSelectedTabPosition() ? "[" + title + "]" : title);
            }
            System.out.println("tabs: " + String.join(" | ", titles));
        }
        RecyclerView list = homeList(activity);
        if (list != null) {
            System.out.println("comics:");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Each row is expected to hold both a title and a content TextView.
                System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " - " + ((TextView) row.findViewById(R.id.content)).getText());
            }
        }
        BottomNavigationView nav = activity.findViewById(R.id.bottomnav);
        if (nav != null) {
            Menu menu = nav.getMenu();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                String title = String.valueOf(menu.getItem(i).getTitle());
                items.add(menu.getItem(i).isChecked() ? "[" + title + "]" : title);
            }
            System.out.println("bottom: " + String.join(" | ", items));
        }
        // Only the most recent dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + String.join(" / ", texts));
        }
        // This is the last toast shown anywhere in the run, which may come from an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void texts(View view, List<String> out) {
        // Hidden views are skipped together with their subtrees, and texts are collected
        // depth-first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
