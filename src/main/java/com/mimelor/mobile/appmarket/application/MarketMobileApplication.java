/*
 * Sets up process-wide services when the application starts: the shared network stack and request
 * queue in NetworkManager, the global ImageLoader, a file downloader whose requests ask for
 * uncompressed content, and crash reporting. NetworkManager.instance is created before its fields
 * are filled, and the request queue is started before the downloader is built on it. getInstance
 * returns the application once onCreate has run and null before that.
 */
package com.mimelor.mobile.appmarket.application;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;
import com.vincestyling.netroid.stack.HurlStack;
import com.vincestyling.netroid.toolbox.BasicNetwork;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.File;

public class MarketMobileApplication extends Application {
    private static boolean isDebug = false;

    private static MarketMobileApplication instance = null;

    public boolean updateAvailable = false;

    /**
     * 获取应用实例
     */
    public static MarketMobileApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for any code run during the rest of onCreate.
        instance = this;

        // Network stack shared by requests and downloads
        NetworkManager.instance = new NetworkManager();
        HurlStack stack = new HurlStack("EduAPPMarket", null);
        NetworkManager.instance.network = new BasicNetwork(stack, "UTF-8");
        // The queue is started here so that requests added later are processed.
        NetworkManager.instance.requestQueue = new RequestQueue(NetworkManager.instance.network, 4, null);
        NetworkManager.instance.requestQueue.start();

        // Image loader configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommended_default)
                .showImageForEmptyUri(R.drawable.recommended_default)
                .showImageOnFail(R.drawable.recommended_failure)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The memory cache is 5242880 bytes (5 × 1024 × 1024) and the disk cache 52428800 bytes
        // (50 × 1024 × 1024). LIFO loads the most recently requested image first. RGB_565 in the
        // default options uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(52428800)
                .memoryCacheSize(5242880)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // Downloads ask for uncompressed content
        NetworkManager.instance.fileDownloader = new FileDownloader(NetworkManager.getRequestQueue(), 3) {
            @Override
            public final FileDownloadRequest buildRequest(File storeFile, String url) {
                // Each download request adds an Accept-Encoding header asking for uncompressed
                // content.
                return new FileDownloadRequest(storeFile, url) {
                    @Override
                    public final void prepare() {
                        // The header is added before super.prepare() so it is already in place
                        // when the base request prepares.
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };

        // Crash reporting
        String packageName = this.getPackageName();
        String processName = AppUtils.readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports upload only from the process named after the package, or when the process
        // name cannot be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);
    }
}
