package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cms.CmsServer;

/** Launch, notice and visitor record. */
public class LaunchTest extends AppTestBase {

    private static start launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        start screen = open(start.class, launcher);
        assertNotNull(screen.findViewById(R.id.ad_kp));
        return screen;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchReadsConfigThenOpensMainWithNoticeAndVisit() throws Exception {
        start screen = launch();
        main home = follow(main.class);
        assertTrue(screen.isFinishing());
        assertEquals("ok", start.SHOW_KP);
        assertEquals(3, start.AD_CS);
        assertTrue(start.YMD_FILE.matches("dayad/\\d{8}\\.txt"));
        Dialog notice = dialog();
        assertTrue(notice.isShowing());
        assertEquals("欢迎使用漫画阅读器！每日观看广告可解锁全天无广告阅读。", message(notice));
        assertEquals("公告", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        waitUntil(() -> {
            try {
                return CmsServer.visits().length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertNotNull(home);
    }

    @Test
    public void failedConfigRequestOffersRetry() throws Exception {
        CmsServer.stop();
        launch();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertTrue(message(dialog()).contains("服务器可能响应失败"));
        CmsServer.start();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(main.class);
    }

    @Test
    public void newerVersionShowsUpdateAndNoMain() throws Exception {
        CmsServer.set("appinfo.ver", 102);
        start screen = launch();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        idle(1500);
        assertTrue(message(dialog()).contains("修复已知问题"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
