/*
 * Answers questions about packages on the device through PackageManager and manages downloaded APK
 * files on disk. The package lookups treat NameNotFoundException as "not installed" and fall back
 * to false, an empty string or zero. The file helpers act only on names ending in ".apk" or
 * ".tmp", and the size lookup resolves names against DownloadPaths.APK_DIR.
 */
package com.mimelor.commonlibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mimelor.commonlibrary.download.DownloadPaths;

import java.io.File;

public final class PackageUtils {
  public static boolean isPackageInstalled(Context context, String packageName) {
    final PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * True only when the package is installed and its versionCode is below the given one; an equal
   * or newer version, or a package that is not installed, gives false. If the package is removed
   * between the two lookups, the second one fails and also yields false.
   */
  public static boolean isOutdated(Context context, String packageName, int versionCode) {
    if (isPackageInstalled(context, packageName)) {
      try {
        final PackageManager pm = context.getPackageManager();
        PackageInfo installPackage =
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        if (installPackage.versionCode < versionCode) {
          return true;
        }
      } catch (PackageManager.NameNotFoundException ignored) {
      }
    }
    return false;
  }

  public static String getVersionName(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    // Stays "" when the package is missing; for an installed package it holds whatever versionName
    // the package reports.
    String versionName = "";
    try {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  public static int getVersionCode(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    int versionCode = 0;
    try {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return versionCode;
  }

  /**
   * path may name one file or a directory. A single .apk or .tmp file is deleted, and a directory
   * has only its direct .apk and .tmp children deleted, without going into subfolders; the result
   * of each delete is ignored.
   */
  public static void deleteApkFiles(String path) {
    File folder = new File(path);
    if (!folder.exists()) {
      return;
    }
    if (folder.isFile() && folder.getName().endsWith(".apk")) {
      folder.delete();
    } else if (folder.isFile() && folder.getName().endsWith(".tmp")) {
      folder.delete();
    } else if (folder.isDirectory()) {
      File[] files = folder.listFiles();
      for (File file : files) {
        if (file.isFile() && file.getName().endsWith(".apk")) {
          file.delete();
        }
        if (file.isFile() && file.getName().endsWith(".tmp")) {
          file.delete();
        }
      }
    }
  }

  /**
   * check downloaded total size
   */
  public static long getDownloadedSize(String fileName) {
    long downloadedSize = 0;
    // fileName is appended straight to APK_DIR, so "foo.apk" checks APK_DIR + "foo.apk" first and
    // then "foo.apk.tmp". A finished .apk file takes priority over the partial .tmp, and the
    // result is 0 when neither exists.
    String path = DownloadPaths.APK_DIR + fileName;
    File apkFile = new File(path);
    File tmpFile = new File(path + ".tmp");
    if (apkFile.exists() && apkFile.isFile() && apkFile.getName().endsWith(".apk")) {
      downloadedSize = apkFile.length();

    } else if (tmpFile.exists() && tmpFile.isFile() && tmpFile.getName().endsWith(".tmp")) {
      downloadedSize = tmpFile.length();
    }
    return downloadedSize;
  }
}
