/*
 * Singleton that turns a download request into a service start: startDownload packs an
 * ApkDownloadInfo into the Intent's extras under the key serializableInfo, adds the caller's flags
 * and starts DownloadService.
 */
package com.mimelor.commonlibrary.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mimelor.commonlibrary.entity.ApkDownloadInfo;

public final class DownloadLauncher {
  private Context context;

  private DownloadHandler handler = null;

  private static DownloadLauncher instance = null;

  private DownloadLauncher(Context context) {
    this.context = context;
    handler = DownloadHandler.getInstance();
  }

  public static synchronized DownloadLauncher getInstance(Context context) {
    if (instance == null) {
      // The application context is kept instead of the caller's, so this long-lived instance holds
      // no Activity; only the first caller's context is ever stored.
      instance = new DownloadLauncher(context.getApplicationContext());
    }
    return instance;
  }

  public final void startDownload(ApkDownloadInfo info, int flags) {
    final Context c = context;
    Intent service = new Intent(c, DownloadService.class);
    service.addFlags(flags);

    Bundle b = new Bundle();
    b.putSerializable("serializableInfo", info);
    service.putExtras(b);

    c.startService(service);
  }
}
