package com.melsatra.comiccms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cms.CmsServer;

/**
 * Runs each test against a fresh stand-in server, opening screens from their intents as the system
 * does and idling the main looper while the app's requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        CmsServer.start();
        // reset gives each test the server's initial state, whatever an earlier test changed.
        CmsServer.reset();
    }

    /** Opens an activity from its intent and runs it to resumed. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the activity the app asked for last, as the system would, and checks its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> type) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started intent is consumed even when the class does not match.
        if (!type.getName().equals(next[0].getComponent().getClassName())) fail("started " + next[0].getComponent().getClassName());
        return open(type, next[0]);
    }

    /** Runs the main looper's due tasks, then lets time pass on it. */
    protected static void idle(long millis) {
        // idle() runs the tasks that are already due without moving the clock; idleFor then
        // advances it.
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass on the main looper until the app's answer has arrived (10 s at most). */
    protected static void waitUntil(BooleanSupplier done) {
        // Each pass advances the looper 20 ms and sleeps 20 ms of real time, so background
        // responses can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle(20);
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the rows a list shows (all rows laid out, one string a row). */
    protected static List<String> rows(RecyclerView list) {
        // An exact 100000 px height lets every row be laid out, not just one screen of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** The texts a view shows, joined with spaces. */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no double spaces appear.
                if (!text.isEmpty()) all.append(all.length() > 0 ? " " : "").append(text);
            }
        }
        return all.toString();
    }

    protected static int count(RecyclerView list) {
        // Counts adapter items, including rows that are not laid out.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
