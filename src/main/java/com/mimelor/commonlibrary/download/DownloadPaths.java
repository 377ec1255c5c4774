/*
 * Builds the APPMarket directory path under external storage, ending in a slash so file names can
 * be appended.
 */
package com.mimelor.commonlibrary.download;

import android.os.Environment;

public final class DownloadPaths {
	public static final String APK_DIR = Environment.getExternalStorageDirectory() + "/APPMarket/";
}
