/*
 * Downloads a list of image URLs in parallel into one directory, naming each saved file after the
 * image name found in its URL or its redirect target. downloadImages resets the per-instance
 * counters and submits one pool task per non-blank URL; each task runs downloadSingleImage, which
 * checks the name, follows one 301/302 hop, streams the body to disk and checks the length.
 * Progress, per-URL success or failure and the final tally are posted to the main thread, where
 * the counters are also incremented. onAllDownloadCompleted fires when successes plus failures
 * reach the URL count. release stops the pool and drops pending callbacks.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    // 回调接口：通知下载结果
    public interface DownloadCallback {
        /**
         * progress is a whole percent from 0 to 100 when the length is known; when it is not,
         * progress stays 0 and totalBytes is -1.
         */
        void onDownloadProgress(String url, int progress, long downloadedBytes, long totalBytes);
        /**
         * filePath is the absolute path of the finished file, reported only after its size check
         * passes.
         */
        void onDownloadSuccess(String url, String filePath); // 返回本地文件路径
        void onDownloadFailed(String url, String errorMsg);
        /**
         * For an empty or null list this runs at once on the caller's thread with all zeros;
         * otherwise it runs on the main thread once the last URL is reported.
         */
        void onAllDownloadCompleted(int successCount, int failCount, int totalCount);
    }

    private final Context mContext;
    private final ExecutorService mExecutorService;
    private final Handler mMainHandler;
    /**
     * The three counters are shared by all tasks of the current batch and are incremented only
     * inside main-thread posts.
     */
    private int mSuccessCount = 0;
    private int mFailCount = 0;
    private int mTotalCount = 0;

    public ImageDownloader(Context context) {
        // The application context is kept, so this object does not hold on to whatever screen
        // created it.
        this.mContext = context.getApplicationContext();
        // At most five downloads run at once; further URLs wait in the pool's queue.
        this.mExecutorService = Executors.newFixedThreadPool(5); // 5个线程并行下载
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 核心方法：批量下载图片
     * @param urlList 外链集合
     * @param savePath 保存目录名
     * @param callback 下载回调
     */
    public void downloadImages(List<String> urlList, String savePath, DownloadCallback callback) {
        // Nothing is posted here, so the callback fires before this method returns.
        if (urlList == null || urlList.isEmpty()) {
            callback.onAllDownloadCompleted(0, 0, 0);
            return;
        }

        // Blank URLs count toward the total because they are reported as failures, so the tally
        // still adds up: with three URLs and one blank, one failure is posted at once, two tasks
        // run, and completion fires at the third report.
        mTotalCount = urlList.size();
        mSuccessCount = 0;
        mFailCount = 0;

        for (String url : urlList) {
            if (url == null || url.trim().isEmpty()) {
                handleFailed(url, "URL为空", callback);
                continue;
            }
            // 提交任务到线程池
            mExecutorService.execute(() -> {
                try {
                    downloadSingleImage(url, savePath, callback);
                } catch (Exception e) {
                    handleFailed(url, "下载异常：" + e.getMessage(), callback);
                }
            });
        }
    }

    /**
     * 下载单张图片到本地
     */
    private void downloadSingleImage(String url, String savePath, DownloadCallback callback) throws IOException {
        // 1. 创建保存目录
        FileStorageUtils fileStorageUtils = new FileStorageUtils(mContext);
        // The path returned here replaces savePath, and the directory's existence is checked
        // afterwards, so a failed creation turns into an IOException.
        savePath = fileStorageUtils.createDirs(savePath);
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            throw new IOException("创建文件夹失败：" + saveDir.getAbsolutePath());
        }

        // 2. 从URL中提取原始文件名
        String fileName = getOriginalFileNameFromUrl(url);

        // 验证提取的文件名合法性
        if (TextUtils.isEmpty(fileName)) {
            // This happens before any request is made, so a URL with no usable image name costs no
            // network traffic.
            throw new IOException("无法从URL中提取有效文件名：" + url);
        }

        // The name comes from the URL, so it is checked to stay inside saveDir; a name such as
        // ../x.jpg is rejected.
        File targetFile = resolveFileInDir(saveDir, fileName);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // -1 means the length is unknown; in that case the size check after the download is
        // skipped.
        long totalBytes = -1;
        long downloadedBytes = 0;

        try {
            // 1. 先请求初始URL
            URL originalUrl = new URL(url);
            connection = (HttpURLConnection) originalUrl.openConnection();
            // Timeouts are 5 s to connect and 10 s between reads; a stalled read ends in an
            // IOException and a failure report.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");

            // 2. 处理重定向
            int responseCode = connection.getResponseCode();
            // Only one 301 or 302 hop is handled here; a further redirect, or any other 3xx code,
            // reaches the 200 check below and fails.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // 从响应头获取重定向地址
                String redirectUrl = connection.getHeaderField("Location");
                // If Location is empty, the original 3xx code stays and fails at the 200 check.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    // 基于重定向地址重新生成文件名
                    String redirectFileName = getOriginalFileNameFromUrl(redirectUrl);
                    // 更新目标文件（使用重定向地址的文件名）
                    targetFile = resolveFileInDir(saveDir, redirectFileName);

                    // 重新打开重定向后的连接
                    URL redirectUrlObj = new URL(redirectUrl);
                    // The first connection is closed before the second one opens, so only one
                    // connection is held for each URL.
                    connection.disconnect(); // 关闭原连接
                    connection = (HttpURLConnection) redirectUrlObj.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                    responseCode = connection.getResponseCode(); // 重新获取响应码
                }
            }

            // 3. 验证响应码
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("服务器响应错误：" + responseCode);
            }

            // 4. 获取文件总大小
            long fileLength = connection.getContentLength();
            // getContentLength gives -1 when the length is not known; zero is treated the same
            // way, which turns off both the percentage and the size check.
            totalBytes = fileLength > 0 ? fileLength : -1;

            // 5. 读写流
            inputStream = connection.getInputStream();
            // Opening the stream truncates any existing file with the same name in the directory.
            outputStream = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024 * 8];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;

                // The multiplication uses long, so large files do not overflow. For example,
                // 40,960 of 102,400 bytes gives 4,096,000 / 102,400 = 40.
                int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                // One main-thread message is posted for each chunk read, up to 8 KB each.
                handleProgress(url, progress, downloadedBytes, totalBytes, callback);
            }

            outputStream.flush();

        } catch (IOException e) {
            // A download cut off midway leaves no partial image behind.
            if (outputStream != null) targetFile.delete();
            // Rethrowing lets the task's catch report the failure; the finally block below still
            // closes everything first.
            throw e;
        } finally {
            // 关闭流和连接
            if (outputStream != null) {
                // Close errors are ignored because the data was already flushed.
                try { outputStream.close(); } catch (Exception ignored) {}
            }
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception ignored) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // 验证文件完整性（大小匹配）
        if (totalBytes > 0 && targetFile.length() != totalBytes) {
            // A short file is deleted, so no partial image is ever reported as a success. Its size
            // is read first, for the message.
            long actualBytes = targetFile.length();
            targetFile.delete();
            throw new IOException(
                    "文件下载不完整（实际大小：" + actualBytes +
                            "，预期大小：" + totalBytes + "），已删除：" + targetFile.getAbsolutePath()
            );
        }

        // 返回文件路径
        handleSuccess(url, targetFile.getAbsolutePath(), callback);
    }

    /**
     * 从URL中提取原始文件名
     * 适配两种URL格式：路径形式 和 问号参数形式
     */
    private String getOriginalFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            // 处理URL编码（如中文、空格等特殊字符），统一转为UTF-8解码
            url = URLDecoder.decode(url, StandardCharsets.UTF_8.name());

            // 按「路径形式」提取：取最后一个/后的字符串
            int lastSlashIndex = url.lastIndexOf("/");
            if (lastSlashIndex != -1 && lastSlashIndex != url.length() - 1) {
                String pathParam = url.substring(lastSlashIndex + 1);
                // 去掉可能的问号参数（如 xxx.jpg?width=100 → 取xxx.jpg）
                int questionIndex = pathParam.indexOf("?");
                if (questionIndex != -1) {
                    pathParam = pathParam.substring(0, questionIndex);
                }
                // 验证是否是有效文件名（含后缀，且后缀是图片格式）
                int dotIndex = pathParam.lastIndexOf(".");
                // The dot must have text on both sides, so .jpg and a. are both rejected.
                if (dotIndex != -1 && dotIndex != 0 && dotIndex != pathParam.length() - 1) {
                    if (!isImageSuffix(pathParam.substring(dotIndex + 1).toLowerCase())) {
                        return null;
                    }
                    return pathParam;
                }
                return null;
            }

            // 按「问号参数形式」提取：从file=xxx&name=xxx中找文件名相关参数
            int paramIndex = url.lastIndexOf("?");
            if (paramIndex != -1) {
                String paramStr = url.substring(paramIndex + 1);
                String[] params = paramStr.split("&"); // 按&分割多个参数
                for (String param : params) {
                    // Only pairs with exactly one = count, so file= and file=a=b are skipped.
                    String[] kv = param.split("="); // 按=分割键值对
                    // 匹配文件名相关的键（忽略大小写）
                    if (kv.length == 2 && (kv[0].equalsIgnoreCase("file") || kv[0].equalsIgnoreCase("filename")
                            || kv[0].equalsIgnoreCase("name"))) {
                        // 再次解码，避免双重编码问题
                        return URLDecoder.decode(kv[1], StandardCharsets.UTF_8.name());
                    }
                }
            }

            // 提取失败，返回null
            return null;
        } catch (Exception e) {
            // A malformed % escape or other error gives null, which the caller turns into an
            // IOException.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在保存目录下生成目标文件，文件必须位于该目录内
     */
    private File resolveFileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Canonical paths resolve .. and symlinks before the paths are compared.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /a/imgs2/x.jpg from passing as inside
        // /a/imgs.
        if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new IOException("文件名无效：" + name);
        }
        return file;
    }

    /**
     * 验证后缀是否是图片格式
     */
    private boolean isImageSuffix(String suffix) {
        // The check is case-sensitive, so the caller lowercases the suffix first.
        return suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png") ||
                suffix.equals("gif") || suffix.equals("webp") || suffix.equals("bmp");
    }

    // ========== 内部工具方法：切换到主线程回调 ==========
    private void handleProgress(String url, int progress, long downloaded, long total, DownloadCallback callback) {
        mMainHandler.post(() -> callback.onDownloadProgress(url, progress, downloaded, total));
    }

    private void handleSuccess(String url, String filePath, DownloadCallback callback) {
        mMainHandler.post(() -> {
            // The counter changes here, on the main thread, so the background tasks never update
            // it at the same moment.
            mSuccessCount++;
            callback.onDownloadSuccess(url, filePath);
            // 全部完成时回调
            checkAllCompleted(callback);
        });
    }

    private void handleFailed(String url, String errorMsg, DownloadCallback callback) {
        mMainHandler.post(() -> {
            mFailCount++;
            callback.onDownloadFailed(url, errorMsg);
            checkAllCompleted(callback);
        });
    }

    private void checkAllCompleted(DownloadCallback callback) {
        // The sums are compared on the main thread after each report, so completion fires once,
        // when the last URL is reported.
        if (mSuccessCount + mFailCount == mTotalCount) {
            callback.onAllDownloadCompleted(mSuccessCount, mFailCount, mTotalCount);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow interrupts running downloads; afterwards this instance cannot take new
            // tasks.
            mExecutorService.shutdownNow();
        }
        // Removing queued posts means no progress, result or completion callback arrives after
        // release, even for downloads that had finished.
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
