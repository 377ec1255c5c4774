/*
 * One callback per download task state change (added, paused, resumed, discarded, installed or
 * uninstalled); each receives the affected task's ApkDownloadInfo.
 */
package com.mimelor.commonlibrary.download;

import com.mimelor.commonlibrary.entity.ApkDownloadInfo;

/**
 * callbacks for download task events
 */
public interface DownloadListener {
    void onTaskAdded(ApkDownloadInfo apkDownloadInfo);

    void onTaskPaused(ApkDownloadInfo apkDownloadInfo);

    void onTaskResumed(ApkDownloadInfo apkDownloadInfo);

    void onTaskDiscarded(ApkDownloadInfo apkDownloadInfo);

    void onTaskInstalled(ApkDownloadInfo apkDownloadInfo);

    void onTaskUninstalled(ApkDownloadInfo apkDownloadInfo);
}
