/*
 * Relays download task events from any thread to one listener on the main thread. dispatch wraps
 * an event code and the task info in a message for the single main-looper handler, and
 * handleMessage later calls the listener method that matches the code. The listener and the static
 * disabled flag are checked again when the message is delivered, so clearing the listener or
 * disabling delivery after dispatch still stops the callback.
 */
package com.mimelor.commonlibrary.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mimelor.commonlibrary.entity.ApkDownloadInfo;

public final class DownloadHandler extends Handler {
  public DownloadListener listener = null;

  private static DownloadHandler instance = null;

  private static boolean disabled = false;

  private DownloadHandler(Looper looper) {
    super(looper);
  }

  /**
   * Creates the only instance lazily on the main looper; the method is synchronized so two threads
   * calling it first at the same time cannot build two handlers.
   */
  public static synchronized DownloadHandler getInstance() {
    if (instance == null) {
      instance = new DownloadHandler(Looper.getMainLooper());
    }
    return instance;
  }

  /** Clears the listener if it is still the given one (another screen may have set its own since). */
  public final void releaseListener(DownloadListener owner) {
    if (listener == owner) {
      listener = null;
    }
  }

  public static void setDisabled(boolean disabled) {
    DownloadHandler.disabled = disabled;
  }

  /**
   * An event sent while no listener is set is dropped, not held for a listener that is set later.
   */
  public final void dispatch(int msgId, ApkDownloadInfo info) {
    if (listener != null) {
      DownloadHandler hdl = instance;
      Message message = hdl.obtainMessage();
      if (message == null) {
        message = new Message();
      }
      message.what = msgId;
      message.obj = info;
      hdl.sendMessage(message);
    }
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (disabled) {
      return;
    }
    // Messages without task info are ignored, and any code other than 1, 2, 3, 6, 8 or 9 falls to
    // default and is dropped.
    if (msg.obj != null && listener != null) {
      switch (msg.what) {
        case 1:
          listener.onTaskPaused((ApkDownloadInfo) msg.obj);
          break;

        case 2:
          listener.onTaskAdded((ApkDownloadInfo) msg.obj);
          break;

        case 3:
          listener.onTaskResumed((ApkDownloadInfo) msg.obj);
          break;

        case 6:
          listener.onTaskDiscarded((ApkDownloadInfo) msg.obj);
          break;

        case 8:
          listener.onTaskInstalled((ApkDownloadInfo) msg.obj);
          break;

        case 9:
          listener.onTaskUninstalled((ApkDownloadInfo) msg.obj);
          break;

        default:
          break;
      }
    }
  }

}
