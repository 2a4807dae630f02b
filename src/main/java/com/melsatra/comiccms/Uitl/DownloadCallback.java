/*
 * Receives chapter download events keyed by chapter URL, plus a summary of success, skipped and
 * failed counts.
 */
package com.melsatra.comiccms.Uitl;

public interface DownloadCallback {
    void onDownloadProgress(String chapterUrl, int progress, long downloadedBytes, long totalBytes);
    void onDownloadSuccess(String chapterUrl, String filePath);
    void onDownloadFailed(String chapterUrl, String error);
    void onAllDownloadCompleted(int successCount, int skippedCount, int failCount);
}
