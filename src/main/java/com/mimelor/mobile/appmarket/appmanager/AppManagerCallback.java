package com.mimelor.mobile.appmarket.appmanager;

import com.mimelor.commonlibrary.entity.ApkDownloadInfo;

import java.util.List;

/**
 * 下载管理界面中操作的回调接口
 */
public interface AppManagerCallback {

    /**
     * 暂停下载监听
     * @param apkDownloadInfo 应用信息
     */
    void pause(ApkDownloadInfo apkDownloadInfo);

    /**
     * 继续下载监听
     * @param apkDownloadInfo 应用信息
     */
    void start(ApkDownloadInfo apkDownloadInfo);

    /**
     * 全部下载监听
     * @param downloadInfos 应用信息集合
     */
    void startAll(List<ApkDownloadInfo> downloadInfos);

    /**
     * 全部暂停监听
     * @param downloadInfos 应用信息集合
     */
    void pauseAll(List<ApkDownloadInfo> downloadInfos);

    /**
     * 取消下载监听
     * @param apkDownloadInfo 应用信息
     */
    void cancel(ApkDownloadInfo apkDownloadInfo);

    /**
     * 打开应用
     * @param apkDownloadInfo 应用信息
     */
    void open(ApkDownloadInfo apkDownloadInfo);

    /**
     * 卸载应用
     * @param apkDownloadInfo 应用信息
     */
    void uninstall(ApkDownloadInfo apkDownloadInfo);

    /**
     * 安装应用
     * @param apkDownloadInfo 应用信息
     */
    void install(ApkDownloadInfo apkDownloadInfo);

    /**
     * 更新应用
     * @param apkDownloadInfo 应用信息
     */
    void update(ApkDownloadInfo apkDownloadInfo);

    /**
     * 取消下载
     * @param apkDownloadInfo  应用信息
     */
    void cancelDownload(ApkDownloadInfo apkDownloadInfo);
}
