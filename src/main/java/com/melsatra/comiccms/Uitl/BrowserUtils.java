/*
 * Opens a URL in whatever app handles ACTION_VIEW, and reports any failure with a short toast and
 * a false result.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 浏览器打开工具类
 * 专门用于在系统浏览器中打开URL
 */
public class BrowserUtils {

    /**
     * 使用系统浏览器打开URL
     * @param context 上下文
     * @param url 要打开的URL地址
     * @return 是否成功打开
     */
    public static boolean openBrowser(Context context, String url) {
        try {
            // 验证URL格式
            String processedUrl = url;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                processedUrl = "https://" + url; // 默认使用https
            }

            // 创建浏览器Intent
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(processedUrl));
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 检查是否有应用可以处理此Intent
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
                return true;
            } else {
                Toast.makeText(context, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            Toast.makeText(context, "打开浏览器失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
