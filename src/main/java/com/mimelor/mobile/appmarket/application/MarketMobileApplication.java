package com.mimelor.mobile.appmarket.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.c.a.a.a.b.b;
import com.c.a.b.a.g;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.DClosure;
import com.c.a.c.c;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.tencent.bugly.d;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;
import com.vincestyling.netroid.stack.HurlStack;
import com.vincestyling.netroid.toolbox.BasicNetwork;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.File;

public class MarketMobileApplication extends Application {
    private static boolean isDebug = false;

    private static MarketMobileApplication instance = null;

    public boolean initialized = false;

    /**
     * 获取应用实例
     */
    public static MarketMobileApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Network stack shared by requests and downloads
        NetworkManager.instance = new NetworkManager();
        NetworkManager.instance.callback = null;
        HurlStack stack = new HurlStack("EduAPPMarket", null);
        NetworkManager.instance.network = new BasicNetwork(stack, "UTF-8");
        NetworkManager.instance.requestQueue = new RequestQueue(NetworkManager.instance.network, 4, null);
        NetworkManager.instance.requestQueue.start();

        // Image loader configuration
        c_2.a_2 optionsBuilder = new c_2.a_2();
        optionsBuilder.a = R.drawable.recommended_default;
        optionsBuilder.b = R.drawable.recommended_default;
        optionsBuilder.c = R.drawable.recommended_failure;
        optionsBuilder.h = true;
        optionsBuilder.i = true;
        optionsBuilder.m = true;
        c_2 defaultOptions = optionsBuilder.a(Bitmap.Config.RGB_565).a();
        e_2.a_2 configBuilder = new e_2.a_2(this);
        if (configBuilder.c != null || configBuilder.d != null) {
            c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.h = 3;
        configBuilder.i = true;
        com.c.a.a.a.b.c fileNameGenerator = new com.c.a.a.a.b.c();
        if (configBuilder.o != null) {
            c.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        configBuilder.p = fileNameGenerator;
        if (configBuilder.o != null) {
            c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        configBuilder.l = 52428800L;
        if (configBuilder.n != null) {
            c.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.k = 5242880;
        int processingType = g.b;
        if (configBuilder.c != null || configBuilder.d != null) {
            c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.j = processingType;
        configBuilder.s = defaultOptions;
        d_2 imageLoader = d_2.a();
        if (configBuilder.c == null) {
            configBuilder.c = com.c.a.b.a_2.a(configBuilder.g_3, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.e = true;
        }
        if (configBuilder.d == null) {
            configBuilder.d = com.c.a.b.a_2.a(configBuilder.g_3, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.f = true;
        }
        if (configBuilder.o == null) {
            if (configBuilder.p == null) {
                configBuilder.p = new b();
            }
            configBuilder.o = com.c.a.b.a_2.a(configBuilder.b, configBuilder.p, configBuilder.l, configBuilder.m);
        }
        if (configBuilder.n == null) {
            Context context = configBuilder.b;
            int memoryCacheSize = configBuilder.k;
            if (memoryCacheSize == 0) {
                // Default to an eighth of the app's memory class, using the large heap if requested
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                int memoryClass = activityManager.getMemoryClass();
                memoryCacheSize = (Build.VERSION.SDK_INT >= 11
                        && (context.getApplicationInfo().flags & 0x100000) != 0
                        ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            configBuilder.n = new com.c.a.a.b.a.b(memoryCacheSize);
        }
        if (configBuilder.i) {
            configBuilder.n = new com.c.a.a.b.a.a_2(configBuilder.n, new DClosure());
        }
        if (configBuilder.q == null) {
            Context context = configBuilder.b;
            configBuilder.q = new com.c.a.b.d.a_2(context);
        }
        if (configBuilder.r == null) {
            boolean t = configBuilder.t;
            configBuilder.r = new com.c.a.b.b.a_2(t);
        }
        if (configBuilder.s == null) {
            configBuilder.s = new c_2.a_2().a();
        }
        imageLoader.a(new e_2(configBuilder, (byte) 0));

        // Downloads ask for uncompressed content
        NetworkManager.instance.fileDownloader = new FileDownloader(NetworkManager.getRequestQueue(), 3) {
            @Override
            public final FileDownloadRequest buildRequest(File storeFile, String url) {
                return new FileDownloadRequest(storeFile, url) {
                    @Override
                    public final void prepare() {
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };

        // Crash reporting
        String packageName = this.getPackageName();
        String processName = AppUtils.readProcessName(android.os.Process.myPid());
        com.tencent.bugly.crashreport.a_2.b strategy = new com.tencent.bugly.crashreport.a_2.b();
        strategy.a(processName == null || processName.equals(packageName));
        if (this != null) {
            com.tencent.bugly.crashreport.a_2.a = this;
            d.a(com.tencent.bugly.b.a());
            d.a(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);
        }
    }
}
