/*
 * Keeps the shared download records in MarketManager in step with package broadcasts. When a
 * package is added or replaced, each record with that package name gets state 8 and an
 * install-success message, its APK file is deleted, and event 8 is dispatched. When a package is
 * removed outright, each matching record is reset to state 0 with an uninstall-success message,
 * and event 9 is dispatched.
 */
package com.mimelor.mobile.appmarket.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.mimelor.mobile.appmarket.R;

import java.util.Iterator;

public class AppInstallReceiver extends BroadcastReceiver {
    private MarketManager marketManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is set again on every broadcast, so nothing in it is carried over from an
        // earlier call.
        this.marketManager = MarketManager.getInstance(context);
        // A replaced package is treated as a successful install, the same as a newly added one.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name matched below.
            String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
            Iterator it = this.marketManager.downloadInfos.values().iterator();
            while (it.hasNext()) {
                ApkDownloadInfo apkDownloadInfo = (ApkDownloadInfo) it.next();
                // The scan does not stop at the first match, so every record for the same package
                // is updated.
                if (apkDownloadInfo.getPackageName().equals(schemeSpecificPart)) {
                    apkDownloadInfo.setDownloadState(8);
                    apkDownloadInfo.setInstallResult(context.getResources().getString(R.string.install_success));
                    // The APK path is the APK directory joined with the record's file name.
                    PackageUtils.deleteApkFiles(DownloadPaths.APK_DIR + apkDownloadInfo.getFileName());
                    DownloadHandler.getInstance().dispatch(8, apkDownloadInfo);
                }
            }
        }
        // an update removes the old package (replacing it) before it adds the new one
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
            Iterator it = this.marketManager.downloadInfos.values().iterator();
            while (it.hasNext()) {
                ApkDownloadInfo apkDownloadInfo = (ApkDownloadInfo) it.next();
                if (apkDownloadInfo.getPackageName().equals(schemeSpecificPart)) {
                    apkDownloadInfo.setUninstallResult(context.getResources().getString(R.string.uninstall_success));
                    // The state is reset before event 9 is dispatched, so anything handling the
                    // event sees the reset record.
                    apkDownloadInfo.setDownloadState(0);
                    DownloadHandler.getInstance().dispatch(9, apkDownloadInfo);
                }
            }
        }
    }
}
