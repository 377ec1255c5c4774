/*
 * Static Android helpers. They store string and boolean settings in the private "market_config"
 * preferences file, launch an activity in a new task, format sizes and dates, query resources and
 * permissions, mark a file executable and read a process name from /proc. The only state they
 * share is that preferences file, which every settings getter and setter opens by the same name,
 * so a value written by one is read back by the other.
 */
package com.mimelor.commonlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppUtils {
  public static String getString(Context context, String key) {
    SharedPreferences preferences = context
        .getSharedPreferences("market_config", Context.MODE_PRIVATE);
    // Returns null when the key was never stored; getBoolean falls back to false in the same way.
    return preferences.getString(key, null);
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("market_config",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key,value);
    // apply writes to disk asynchronously but updates the in-memory copy at once, so a getString
    // right after it sees the new value.
    editor.apply();
  }

  public static boolean getBoolean(Context context, String key) {
    SharedPreferences preferences = context
        .getSharedPreferences("market_config", Context.MODE_PRIVATE);
    return preferences.getBoolean(key, false);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("market_config",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(key,value);
    editor.apply();
  }

  public static void startActivityInNewTask(Context context, Class<? extends Activity> cls,
                                            Bundle extras) {
    Intent intent = new Intent(context, cls);
    if (extras != null) {
      intent.putExtras(extras);
    }
    // setFlags replaces any flags already on the intent rather than adding to them; NEW_TASK lets
    // a context that is not an Activity start the activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Picks the largest unit the size reaches and keeps one truncated decimal below 100 units. For
   * 1536 the unit is 1024, 1536 % 1024 = 512, and 10 * 512 / 1024 = 5, giving "1.5 KB". 2047 gives
   * "1.9 KB", not 2.0. 157286400 is 150 MB, which prints as "150 MB" with no decimal, and 500
   * prints as "500 Bytes".
   */
  public static String formatFileSize(long fileSize) {
    String strFileSize;
    int unit;
    if (fileSize >= 1048576L) {
      strFileSize = "MB";
      unit = 1048576;
    } else if (fileSize >= 1024L) {
      strFileSize = "KB";
      unit = 1024;
    } else {
      unit = 1;
      strFileSize = "Bytes";
    }

    String result;
    if (unit == 1) {
      result = fileSize + " " + strFileSize;
    } else {
      // first decimal digit of the scaled size
      String decimal = "" + 10L * (fileSize % unit) / unit;
      String fraction = decimal == "" ? ".0" : decimal;
      result = fileSize / unit >= 100L
          ? fileSize / unit + " " + strFileSize
          : fileSize / unit + "." + fraction + " " + strFileSize;
    }

    return result;
  }

  /**
   * Only a lowercase ".apk" suffix is removed: "game.apk" becomes "game" and "game.APK" stays
   * unchanged. Null or empty input is returned as it is.
   */
  public static String stripApkExtension(String apkName) {
    if (!TextUtils.isEmpty(apkName) && apkName.endsWith(".apk")) {
      apkName = apkName.substring(0, apkName.length() - ".apk".length());
    }
    return apkName;
  }

  public static int getResourceDimension(Context context, int resId) {
    int result = 0;
    TypedValue tv = new TypedValue();
    Resources res = context.getResources();
    res.getValue(resId, tv, true);
    // complexToFloat returns the number as written in the resource without converting its unit, so
    // a 16dp dimension yields 16 rather than pixels, and the cast below truncates any fraction.
    float dimen = TypedValue.complexToFloat(tv.data);
    result = (int) dimen;
    return result;
  }

  public static boolean hasPermission(Context context, String permission) {
    final PackageManager pm = context.getPackageManager();
    // Checks the permission for this app's own package, as granted at the moment of the call.
    boolean hasPermission = (pm.checkPermission(permission, context.getPackageName())
        == PackageManager.PERMISSION_GRANTED);
    com.logging.util.Logger.log("check permission", permission + ":" + hasPermission);
    return hasPermission;
  }

  public static void makeExecutable(String path) {
    // chmod is started directly with its arguments, not through a shell, so the path is passed as
    // one argument without quoting.
    ProcessBuilder builder = new ProcessBuilder("chmod", "777", path);
    //启动失败时重试，最多尝试九次
    int retryTimes = 1;
    while (true) {
      try {
        // Only a failure to start the process (IOException) is retried; the chmod exit code is not
        // checked, so a chmod that runs and fails is not retried.
        builder.start().waitFor();
        break;
      } catch (IOException e) {
        retryTimes++;
        if (retryTimes < 10) {
          e.printStackTrace();
        } else {
          break;
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag and stops retrying.
        Thread.currentThread().interrupt();
        break;
      }
    }
  }

  public static String currentTimestamp() {
    // Uses the default locale and time zone, and a new formatter on each call, since a
    // SimpleDateFormat is not thread-safe to share.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(new Date());
  }

  public static String readProcessName(int pid) {
    String result = null;
    BufferedReader reader = null;
    try {
      // cmdline holds the arguments separated by NULs with no newline, so readLine returns the
      // whole file. trim then drops the trailing NULs, because it strips characters up to U+0020,
      // but the NULs between arguments stay.
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
      String processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      result = processName;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

}
