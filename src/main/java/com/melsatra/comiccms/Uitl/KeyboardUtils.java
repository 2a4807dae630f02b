package com.melsatra.comiccms.Uitl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @Description : 隐藏软键盘
 */
public class KeyboardUtils {
    /**
     * 隐藏软键盘
     * @param context 上下文
     * @param view 任意视图（通常是输入框），用于获取窗口令牌
     */
    public static void hideSoftKeyboard(Context context, View view) {
        // A null context does nothing, and so does a missing input method service.
        if (context == null) return;
        // 获取输入法管理器
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) return;
        // 获取当前获得焦点的视图（优先使用传入的 view）
        View focusView = view;
        // Without an explicit view, the Activity's current focus is used. A non-Activity context
        // has none.
        if (focusView == null && context instanceof Activity) {
            focusView = ((Activity) context).getCurrentFocus();
        }
        // 隐藏键盘
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(),
                    0
            );
            // 清除视图焦点
            focusView.clearFocus();
        } else if (context instanceof Activity) {
            // Without a focused view the window's own token hides it. A non-Activity context has
            // no window, so there is nothing to hide.
            inputMethodManager.hideSoftInputFromWindow(
                    ((Activity) context).getWindow().getDecorView().getWindowToken(),
                    0
            );
        }
    }

    /**
     * 隐藏软键盘（上下文类型重载）
     */
    public static void hideSoftKeyboard(Context context) {
        hideSoftKeyboard(context, null);
    }

    /**
     * 隐藏软键盘（直接传入输入框的重载）
     */
    public static void hideSoftKeyboard(EditText editText) {
        if (editText == null) return;
        hideSoftKeyboard(editText.getContext(), editText);
    }

    /**
     * 检查软键盘是否显示
     * @param context 上下文
     * @return true-键盘显示中，false-键盘隐藏中
     */
    public static boolean isKeyboardShowing(Context context) {
        if (context == null) return false;
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() reports whether an input method is active, which is used here as the
        // "showing" signal.
        return inputMethodManager != null && inputMethodManager.isActive();
    }
}
