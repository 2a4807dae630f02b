package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.Uitl.KeyboardUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.search;
import com.melsatra.comiccms.activity.start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

/** Search. */
public class SearchTest extends AppTestBase {

    /** Launches the app, then opens search from main's search button. */
    private static search searchScreen() {
        Application app = RuntimeEnvironment.getApplication();
        open(start.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow(main.class).findViewById(R.id.startsearch).performClick();
        return follow(search.class);
    }

    /** Types the keyword and presses Enter as the keyboard does, then waits for the answer's toast or list. */
    private static void enter(search screen, String keyword) {
        EditText edit = screen.findViewById(R.id.edittext);
        edit.setText(keyword);
        ShadowToast.reset();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void keywordAndEnterListsMatchingComics() {
        search screen = searchScreen();
        RecyclerView results = screen.findViewById(R.id.soulist);
        enter(screen, "少年");
        waitUntil(() -> count(results) > 0);
        rows(results);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) titles.add(((TextView) results.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("少年剑客", "少年与龙", "青梅竹马的少年", "外卖少年"), titles);
    }

    @Test
    public void emptyNoMatchServerMessageAndNoServerEachToast() {
        search screen = searchScreen();
        RecyclerView results = screen.findViewById(R.id.soulist);
        enter(screen, "");
        assertEquals("搜索关键词不可为空！", toast());

        enter(screen, "少年");
        waitUntil(() -> count(results) == 4);
        enter(screen, "不存在的漫画");
        waitUntil(() -> toast() != null);
        assertEquals("未找到相关漫画", toast());
        assertEquals(0, count(results));

        enter(screen, " ");
        waitUntil(() -> toast() != null);
        assertEquals("请输入搜索关键词", toast());

        CmsServer.drop("searchComic", true);
        enter(screen, "少年");
        waitUntil(() -> toast() != null);
        assertEquals("服务器未响应或网络未连接！", toast());
        CmsServer.drop("searchComic", null);
        enter(screen, "少年");
        waitUntil(() -> count(results) == 4);

        CmsServer.stop();
        enter(screen, "少年");
        waitUntil(() -> toast() != null);
        assertEquals("服务器未响应或网络未连接！", toast());
    }

    @Test
    public void hidingTheKeyboardWithNoFocusedViewLeavesItHidden() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.hideSoftKeyboard(app);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
