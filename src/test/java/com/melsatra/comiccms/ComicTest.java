/*
 * Drives the comic details screen (vwcomic) and the chapter reader (vwchapter) under Robolectric
 * against the CmsServer test server, using helpers inherited from AppTestBase. Each test opens
 * screens, waits on list row counts or dialogs, clicks views, then checks the shown text, toasts,
 * started intents and the JSON files kept through FileStorageUtils under ls/ and book/. Some tests
 * stop, restart or make CmsServer drop an answer to reach the error dialogs and the retry paths.
 * The @Before hook sets two static fields on start and main so each test begins from the same
 * shared values.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.search;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.activity.vwcomic;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cms.CmsServer;

/** Comic details and reading online. */
public class ComicTest extends AppTestBase {

    /**
     * Works on the same app storage the screens use, so tests can seed reading history and check
     * the shelf files.
     */
    private final FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());

    /**
     * Static fields outlive a single test in one JVM, so they are set before each one; the last
     * reader test relies on verticalScroll starting at "ok" to see it turn to "no".
     */
    @Before
    public void noGate() {
        start.DAY_AD = "no";
        main.verticalScroll = "ok";
    }

    /**
     * Opens details for one comic id and returns once its chapter list has rows or a dialog is up,
     * so one helper serves both the loaded case and the error case.
     */
    private static vwcomic details(String cid) {
        vwcomic screen = open(vwcomic.class, new Intent(RuntimeEnvironment.getApplication(), vwcomic.class).putExtra("cid", cid));
        waitUntil(() -> count(screen.findViewById(R.id.chapterlist)) > 0 || (dialog() != null && dialog().isShowing()));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Robolectric's application shadow returns the next started intent and takes it off its queue,
     * so each call sees a later start.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchRowOpensDetailsThatReadAndShelve() throws Exception {
        // Seeds a history file with this = "2" before searching; the details screen later shows
        // the continue label for it and starts the reader at chapter_position 2, the third
        // chapter, which the toast names as 第3话.
        files.writeFile("ls/少年剑客.comic", "{\"title\":\"少年剑客\",\"this\":\"2\"}");
        search find = open(search.class);
        ((EditText) find.findViewById(R.id.edittext)).setText("剑客");
        // The Enter key on the search field starts the search; the test then waits for exactly one
        // matching row.
        find.findViewById(R.id.edittext).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = find.findViewById(R.id.soulist);
        waitUntil(() -> count(results) == 1);
        rows(results);
        results.getChildAt(0).findViewById(R.id.click).performClick();
        vwcomic screen = follow(vwcomic.class);
        // This comic has three chapters, which the list count, the alltext label and the later
        // shelf count of "3" all agree on.
        waitUntil(() -> count(screen.findViewById(R.id.chapterlist)) == 3);

        assertEquals("少年剑客", text(screen, R.id.title));
        assertEquals("背着木剑的少年踏上寻师之路", text(screen, R.id.desc));
        assertEquals("连载中", text(screen, R.id.uptime));
        assertEquals("全部章节(3)", text(screen, R.id.alltext));
        assertEquals(Arrays.asList("第1话 2024-05-04", "第2话 2024-05-11", "第3话 2024-05-18"), rows(screen.findViewById(R.id.chapterlist)));

        assertEquals("继续阅读", text(screen, R.id.ljydtxt));
        screen.findViewById(R.id.ljydbtn).performClick();
        assertEquals("继续阅读：第3话", toast());
        Intent read = started();
        assertEquals(vwchapter.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("chapter_position", -1));

        // Shelving writes book/<title>.comic with the server id "1", the history position "2" and
        // the chapter count "3"; a second click deletes that file.
        screen.findViewById(R.id.jrsjbtn).performClick();
        assertEquals("加入书架成功！", toast());
        assertEquals("移除书架", text(screen, R.id.jrsjtxt));
        JSONObject book = new JSONObject(files.readFile("book/少年剑客.comic"));
        assertEquals("1", book.getString("id"));
        assertEquals("2", book.getString("this"));
        assertEquals("3", book.getString("count"));
        screen.findViewById(R.id.jrsjbtn).performClick();
        assertEquals("已移除书架", toast());
        assertFalse(files.isFileExists("book/少年剑客.comic"));
    }

    @Test
    public void readButtonStartsAtFirstChapterWithoutHistory() {
        // Comic "2" has no history file, so the label is the start text and the reader is sent
        // position 0.
        vwcomic screen = details("2");
        assertEquals("开始阅读", text(screen, R.id.ljydtxt));
        screen.findViewById(R.id.ljydbtn).performClick();
        assertEquals("开始阅读：第1话", toast());
        assertEquals(0, started().getIntExtra("chapter_position", -1));
    }

    @Test
    public void unknownComicOrStoppedServerOffersRetryOrExit() throws Exception {
        // An id the server does not know yields a dialog; its negative button finishes the screen,
        // which is checked after an idle pass lets queued work run.
        vwcomic unknown = details("999");
        assertEquals("漫画不存在", message(dialog()));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(unknown.isFinishing());

        // With the server stopped the same dialog carries the network message; restarting before
        // the positive button is pressed lets the retry load the full comic into the same screen.
        CmsServer.stop();
        vwcomic offline = details("1");
        assertTrue(message(dialog()).startsWith("服务器未响应或网络未连接！"));
        CmsServer.start();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(offline.findViewById(R.id.chapterlist)) == 3);
        assertEquals("少年剑客", text(offline, R.id.title));
    }

    @Test
    public void chapterRowOpensReaderThatStepsSwitchesAndSavesHistory() throws Exception {
        vwcomic comic = details("1");
        RecyclerView chapters = comic.findViewById(R.id.chapterlist);
        rows(chapters);
        chapters.getChildAt(0).findViewById(R.id.click).performClick();
        // The first chapter row opens the reader at chapter 0, whose four pages give the 0/4
        // counter.
        vwchapter reader = follow(vwchapter.class);
        RecyclerView pages = reader.findViewById(R.id.imagelist);
        waitUntil(() -> count(pages) == 4);
        assertEquals("0/4", text(reader, R.id.seekbartext));

        // At chapter 0 the syz button only shows a toast, while xyz moves to chapter 1, which has
        // three pages.
        reader.findViewById(R.id.syz).performClick();
        assertEquals("没有上一章了！", toast());
        reader.findViewById(R.id.xyz).performClick();
        waitUntil(() -> count(pages) == 3);
        assertEquals(1, vwchapter.chapterposition);
        // After the wait the history file holds this = "1" and count = "3", while no book file
        // exists because the comic was never shelved.
        idle(600);
        JSONObject ls = new JSONObject(files.readFile("ls/少年剑客.comic"));
        assertEquals("1", ls.getString("this"));
        assertEquals("3", ls.getString("count"));
        assertFalse(files.isFileExists("book/少年剑客.comic"));

        // Shelving from the reader flips its label; opening the showml sheet and waiting lets it
        // expand to the same three chapter rows the details screen listed.
        reader.findViewById(R.id.addbook).performClick();
        assertEquals("移除书架", text(reader, R.id.addbooktext));
        reader.findViewById(R.id.showml).performClick();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, vwchapter.bottomSheetBehavior.getState());
        RecyclerView sheet = reader.findViewById(R.id.chapterlist);
        assertEquals(Arrays.asList("第1话 2024-05-04", "第2话 2024-05-11", "第3话 2024-05-18"), rows(sheet));
        // Picking the third row jumps to chapter 2 and hides the sheet; xyz there only shows a
        // toast, and once the wait is over the book file records this = "2".
        sheet.getChildAt(2).findViewById(R.id.click).performClick();
        waitUntil(() -> count(pages) == 4 && vwchapter.chapterposition == 2);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, vwchapter.bottomSheetBehavior.getState());
        reader.findViewById(R.id.xyz).performClick();
        assertEquals("没有下一章了！", toast());
        idle(600);
        assertEquals("2", new JSONObject(files.readFile("book/少年剑客.comic")).getString("this"));

        // The hstswitch button turns the page list horizontal and also sets the shared
        // verticalScroll field to "no".
        reader.findViewById(R.id.hstswitch).performClick();
        waitUntil(() -> ((LinearLayoutManager) pages.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL);
        assertEquals("no", main.verticalScroll);
    }

    /** A finger drags the pages up and lets go: the list comes to rest at its end. */
    private static void dragToTheEnd(RecyclerView pages) {
        // Each event is stamped 10 ms after the previous one; x stays at 500 while y goes 1500,
        // 1000, 500 and the finger lifts at 500, a 1000-pixel upward drag in two moves.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 1500}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, step[0], 500, step[1], 0));
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextChapter() throws Exception {
        vwcomic comic = details("1");
        comic.findViewById(R.id.ljydbtn).performClick();
        vwchapter reader = follow(vwchapter.class);
        RecyclerView pages = reader.findViewById(R.id.imagelist);
        waitUntil(() -> count(pages) == 4);
        // The next chapter's answer breaks off: the reader stays at its chapter and tries it again.
        CmsServer.drop("getChapterPics", true);
        // The call count is taken first so the wait below can tell a new request from earlier
        // ones.
        int asked = CmsServer.calls("getChapterPics");
        dragToTheEnd(pages);
        // The wait needs a further getChapterPics request while chapterposition is still 0, which
        // shows the broken answer did not advance the chapter.
        waitUntil(() -> CmsServer.calls("getChapterPics") > asked && vwchapter.chapterposition == 0);
        CmsServer.drop("getChapterPics", null);
        // With the drop cleared and 1100 ms passed, a second drag appends chapter 1's three pages
        // to the four already shown, giving seven rows.
        idle(1100);
        dragToTheEnd(pages);
        waitUntil(() -> count(pages) == 7);
        assertEquals(1, vwchapter.chapterposition);
    }

    @Test
    public void readerFailureOffersRetryAndExitClosesTheReader() throws Exception {
        vwcomic comic = details("1");
        // The server is down when the read button is pressed, so the reader itself raises the
        // network dialog; its positive button retries once the server is back.
        CmsServer.stop();
        comic.findViewById(R.id.ljydbtn).performClick();
        vwchapter reader = follow(vwchapter.class);
        RecyclerView pages = reader.findViewById(R.id.imagelist);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertTrue(message(dialog()).startsWith("服务器未响应或网络未连接！"));
        CmsServer.start();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(pages) == 4);

        // Switching chapter from the sheet while the server is down brings the dialog back; its
        // negative button finishes the reader but leaves the details screen open.
        CmsServer.stop();
        RecyclerView sheet = reader.findViewById(R.id.chapterlist);
        rows(sheet);
        sheet.getChildAt(1).findViewById(R.id.click).performClick();
        waitUntil(() -> dialog().isShowing());
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(reader.isFinishing());
        assertFalse(comic.isFinishing());

        // With no chapter list (the details screen's process gone) the reader just closes.
        vwcomic.pubchapterlist = null;
        vwchapter orphan = open(vwchapter.class);
        idle(0);
        assertTrue(orphan.isFinishing());
    }
}
