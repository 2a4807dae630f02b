package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.ls;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwcomic;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Bookshelf and reading history. */
public class ShelfTest extends AppTestBase {

    private final FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());

    @Before
    public void quietMain() {
        start.SHOW_GG = "no";
        start.SHOW_CP = "no";
        start.SHOW_XXL = "no";
        start.DAY_AD = "no";
    }

    /** A record as vwcomic and the reader write it, saved at the given time. */
    private void record(String dir, String title, String id, String at, long time) throws Exception {
        files.writeFile(dir + "/" + title + ".comic", new JSONObject().put("title", title).put("pic", "https://img.example/c1.png")
                .put("uptext", "连载中").put("id", id).put("this", at).put("count", "3").toString());
        assertTrue(new File(files.createDirs(dir), title + ".comic").setLastModified(time));
    }

    private static main home(int tab) {
        main home = open(main.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(tab);
        return home;
    }

    private static View row(RecyclerView list, int n) {
        rows(list);
        return list.getChildAt(n).findViewById(R.id.click);
    }

    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle(0);
    }

    private static void opens(String title) {
        vwcomic screen = follow(vwcomic.class);
        waitUntil(() -> title.equals(((TextView) screen.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void shelfListsNewestFirstOpensAndRemovesAfterConfirm() throws Exception {
        record("book", "少年剑客", "1", "0", 1_000_000);
        record("book", "星河战记", "2", "2", 2_000_000);
        main home = home(R.id.main_menu_book);
        RecyclerView shelf = home.findViewById(R.id.rbooklist);
        assertEquals(Arrays.asList("星河战记 连载中 看到:3章/ 总3章", "少年剑客 连载中 看到:1章/ 总3章"), rows(shelf));

        row(shelf, 0).performClick();
        opens("星河战记");

        row(shelf, 1).performLongClick();
        assertEquals("是否移除书架？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(files.isFileExists("book/少年剑客.comic"));
        row(shelf, 1).performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("移除书架成功！", toast());
        assertFalse(files.isFileExists("book/少年剑客.comic"));
        assertEquals(Collections.singletonList("星河战记 连载中 看到:3章/ 总3章"), rows(shelf));
    }

    @Test
    public void historyListsOpensDeletesOneAndClearsAll() throws Exception {
        record("ls", "少年剑客", "1", "0", 1_000_000);
        record("ls", "星河战记", "2", "1", 2_000_000);
        main home = home(R.id.main_menu_my);
        RecyclerView mine = home.findViewById(R.id.lslist);
        assertEquals(Arrays.asList("星河战记 连载中 看到:2章/ 总3章", "少年剑客 连载中 看到:1章/ 总3章"), rows(mine));
        row(mine, 1).performClick();
        opens("少年剑客");

        home.findViewById(R.id.startlsjl).performClick();
        ls screen = follow(ls.class);
        RecyclerView history = screen.findViewById(R.id.lslist);
        assertEquals(2, rows(history).size());
        row(history, 0).performLongClick();
        assertEquals("是否删除记录？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("删除记录成功！", toast());
        assertFalse(files.isFileExists("ls/星河战记.comic"));
        assertEquals(Collections.singletonList("少年剑客 连载中 看到:1章/ 总3章"), rows(history));
        assertEquals(1, count(mine));

        screen.findViewById(R.id.clear).performClick();
        assertEquals(0, count(history));
        assertTrue(files.getDirListByTime("ls", false).isEmpty());
    }
}
