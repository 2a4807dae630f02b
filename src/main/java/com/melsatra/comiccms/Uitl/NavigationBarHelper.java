/*
 * Measures the navigation bar and status bar heights in pixels or dp. getNavigationBarHeight
 * starts from the framework dimen navigation_bar_height and returns 0 if that dimen does not
 * exist. For an Activity with a window, it then measures directly: below Android 11 from the gap
 * under the visible display frame, and from Android 11 on from the bottom navigation-bar inset.
 * When it cannot measure, it falls back to hasNavigationBar, which reads the framework flag or
 * compares the real screen height with the usable height. The dp methods round through px2dp.
 */
package com.melsatra.comiccms.Uitl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NavigationBarHelper {

    public static int getVirtualNavHeightDp(Context context) {
        if (context == null) {
            return 0;
        }
        return (int) px2dp(context, getNavigationBarHeight(context));
    }

    @SuppressLint("InternalInsetResource")
    public static int getNavigationBarHeight(Context context) {
        // 1. 通过资源ID获取默认导航栏高度（单位：像素）
        Resources resources = context.getResources();
        // Without this dimen the method returns 0 at once, even for an Activity whose bar could be
        // measured.
        int navResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navResId == 0) {
            return 0; // 未找到资源，返回0（无导航栏或获取失败）
        }
        int navDefaultHeight = resources.getDimensionPixelSize(navResId);

        // 2. 有Activity时按窗口获取实际高度（Android 11+ 用Insets）
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (window == null) {
                // With no window there is nothing to measure, so the default is returned without
                // checking that a bar exists.
                return navDefaultHeight; // 窗口为空，降级到默认高度
            }

            // 兼容Android 10及以下：通过窗口高度差计算
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Rect rect = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeightPx(context);
                // Example: a screen height of 2340 and a frame bottom of 2214 give 126 px, which
                // is kept only if it does not exceed the framework default.
                int navHeight = screenHeight - rect.bottom;
                // 过滤异常值：高度合理（大于0且不超过资源默认值）
                if (navHeight > 0 && navHeight <= navDefaultHeight) {
                    return navHeight;
                }
                // 降级：有导航栏则返回默认高度，无则返回0
                return hasNavigationBar(context) ? navDefaultHeight : 0;
            } else {
                // Android 11+：通过WindowInsets获取导航栏底部Insets
                WindowInsets insets = window.getDecorView().getRootWindowInsets();
                // Insets are null while the decor view is not attached; the final fallback below
                // then applies.
                if (insets != null) {
                    Insets navInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                    // Only the bottom inset is read, so a bar along the left or right edge gives
                    // 0.
                    return navInsets.bottom > 0 ? navInsets.bottom : 0;
                }
            }
        }

        // 3. 最终降级：判断是否有导航栏，返回对应高度像素
        return hasNavigationBar(context) ? navDefaultHeight : 0;
    }

    /**
     * 判断设备是否有导航栏（兼容虚拟导航和物理按键）
     * @param context 上下文
     * @return true=有导航栏，false=无导航栏
     */
    @SuppressLint("DiscouragedApi")
    private static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int navShowId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // When the framework flag exists, it alone decides, and the height comparison below is
        // skipped.
        if (navShowId != 0) {
            return resources.getBoolean(navShowId);
        }

        // 兼容部分机型：比较屏幕物理高度和显示高度差
        int screenRealHeight = getScreenRealHeightPx(context);
        int screenHeight = getScreenHeightPx(context);
        // A real height larger than the usable height means something takes up screen space, which
        // is taken as a navigation bar.
        return screenRealHeight > screenHeight;
    }

    /**
     * 获取屏幕可用高度（单位：像素，排除虚拟导航栏）
     * @param context 上下文
     * @return 像素值（int）
     */
    private static int getScreenHeightPx(Context context) {
        // 通过WindowManager获取屏幕可用高度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // Without a WindowManager, the system display metrics are used instead.
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 获取屏幕真实高度（单位：像素，含虚拟导航栏）
     * @param context 上下文
     * @return 像素值（int）
     */
    private static int getScreenRealHeightPx(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        // API 17+ 支持获取真实屏幕尺寸（含导航栏）
        display.getRealSize(realSize);
        return realSize.y;
    }


    private static int px2dp(Context context, float pxValue) {
        if (context == null){
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest dp: 126 px at density 2.75 gives 45.82 + 0.5, which
        // truncates to 46.
        return (int) (pxValue / density + 0.5f);
    }

    public static int getStatusBarHeightDp(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeightPx = 0;
        Resources resources = context.getResources();
        @SuppressLint("DiscouragedApi") int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // If the status_bar_height dimen does not exist, 0 px is converted, giving 0.
        if (resourceId > 0) {
            statusBarHeightPx = resources.getDimensionPixelSize(resourceId);
        }
        return px2dp(context, statusBarHeightPx);
    }

}
