// Stand-in for Tencent Bugly's CrashReport: takes the app id and strategy and logs them; no crash service is called.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        if (debug) {
            Log.d(TAG, "crash reports of " + context.getPackageName() + " (app id " + appId + ") stay local"
                    + (strategy.uploadProcess ? "" : ", not the reporting process"));
        }
    }
}
