/*
 * Runs APK download, install and uninstall tasks as a started service. Each start intent carries
 * an ApkDownloadInfo under "serializableInfo" and an action number in its flags, and
 * onStartCommand maps that action onto the shared FileDownloader (add, pause, resume, discard) or
 * onto installing and removing the package. Download progress comes back through the listener
 * built by createListener, which updates the info, saves it through MarketManager and dispatches
 * it through DownloadHandler. Install and uninstall either open the system screen or, when the app
 * holds the matching permission, run the pm shell command on the executor and post hint text to
 * the main-thread handler, which shows it as a toast. onCreate needs NetworkManager's file
 * downloader to exist before the service starts, and onDestroy tears NetworkManager's shared
 * objects down.
 */
package com.mimelor.commonlibrary.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.logging.util.Logger;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.vincestyling.netroid.IListener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements Handler.Callback {
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Taken from NetworkManager in onCreate. Controllers are looked up in it by target file plus
     * URL, which is why every branch below rebuilds the file from APK_DIR and the info's file name
     * before calling get.
     */
    private FileDownloader fileDownloader;
    /**
     * Singleton that receives every state change as dispatch(code, info), both from the download
     * listener and from the install and uninstall workers.
     */
    DownloadHandler downloadHandler;

    /**
     * Holds downloadInfos, the map by task id that onStartCommand checks so a known task is
     * handled through its stored object rather than the freshly deserialized copy.
     */
    private MarketManager infoStore;




    /**
     * Runs the blocking pm shell commands off the main thread; a cached pool starts threads on
     * demand, so several installs or uninstalls can run at the same time.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Built in onCreate on the main looper with this service as its callback, so messages sent
     * from executor threads arrive in handleMessage on the main thread, where toasts may be shown.
     */
    Handler handler = null;
    @Override
    public void onCreate() {
        super.onCreate();

        // Fails at creation rather than later: every action needs the downloader, and it has to be
        // built in NetworkManager before the service is started.
        if(NetworkManager.instance.fileDownloader != null){
            fileDownloader = NetworkManager.instance.fileDownloader;
        }else{
            throw new IllegalStateException("FileDownloader not initialized");
        }

        downloadHandler = DownloadHandler.getInstance();

        infoStore = MarketManager.getInstance(this);

        handler = new Handler(getMainLooper(), this);

        // Creates the APK folder up front so the downloader can write into it and the installer
        // can read from it.
        File dir = new File(DownloadPaths.APK_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no extras carries no task, so nothing is done; START_NOT_STICKY keeps the
        // system from recreating the service after killing it just to deliver nothing.
        if (null == intent || null == intent.getExtras()) {
            return Service.START_NOT_STICKY;
        }
        Bundle bundle = intent.getExtras();
        ApkDownloadInfo apkDownloadInfo = (ApkDownloadInfo) bundle.getSerializable("serializableInfo");

        if (null != apkDownloadInfo) {

            HashMap<Integer, ApkDownloadInfo> downloadInfos = infoStore.downloadInfos;
            // Swapping in the stored object matters because each listener keeps a reference to the
            // info it was created with. Pause and resume must change that same object, or the
            // listener's state check in onProgressChange would read a stale copy.
            if (downloadInfos.containsKey(apkDownloadInfo.getId())) {
                Logger.debug(TAG,"info exist in download list");
                apkDownloadInfo = downloadInfos.get(apkDownloadInfo.getId());
            }
            // the intent flags carry the requested task action
            switch (intent.getFlags()) {
                case 1: // add task
                    apkDownloadInfo.setDownloadState(1);
                    String url = apkDownloadInfo.getUrl();
                    String fileName = apkDownloadInfo.getFileName();
                    File file = new File(DownloadPaths.APK_DIR, fileName);

                    FileDownloader.DownloadController controller =
                            fileDownloader.get(file, url);
                    // An existing controller means the task is already registered, so adding again
                    // is skipped; only the state changes, and no second download or listener is
                    // started on the same file.
                    if (controller == null) {
                        fileDownloader.add(file, url,
                                createListener(apkDownloadInfo));

                    }

                    break;
                case 2: // pause task
                    // Setting this state before pausing makes onProgressChange drop the progress
                    // reports that still arrive for the captured info object.
                    apkDownloadInfo.setDownloadState(6);
                    url = apkDownloadInfo.getUrl();
                    fileName = apkDownloadInfo.getFileName();
                    file = new File(DownloadPaths.APK_DIR, fileName);

                    controller = fileDownloader.get(file, url);
                    // Pause needs a controller even for a task the downloader does not know, so
                    // one is added with its listener and paused at once; a later resume then finds
                    // it through get.
                    if (controller == null) {
                        controller = fileDownloader.add(file, url,
                                createListener(apkDownloadInfo));
                    }
                    controller.pause();

                    break;
                case 3: // resume task
                    apkDownloadInfo.setDownloadState(1);
                    url = apkDownloadInfo.getUrl();
                    fileName = apkDownloadInfo.getFileName();
                    file = new File(DownloadPaths.APK_DIR, fileName);

                    controller = fileDownloader.get(file, url);
                    // With no controller the task is added anew with a fresh listener; otherwise
                    // the existing controller resumes and its original listener keeps reporting.
                    if (controller == null) {
                        fileDownloader.add(file, url,
                                createListener(apkDownloadInfo));
                    } else {
                        controller.resume();
                    }



                    break;
                case 4: // discard task
                    apkDownloadInfo.setDownloadState(5);
                    url = apkDownloadInfo.getUrl();
                    fileName = apkDownloadInfo.getFileName();
                    file = new File(DownloadPaths.APK_DIR, fileName);

                    controller = fileDownloader.get(file, url);
                    // Discard acts only on a registered controller; with none, only the info's
                    // state changes and nothing is dispatched from here.
                    if (controller != null) {
                        controller.discard();
                    }


                    break;
                case 5: // install
                    // Installs straight from the file name in APK_DIR; the same method also runs
                    // on its own from onSuccess once a download finishes.
                    installApk(apkDownloadInfo);
                    break;
                case 6: // uninstall
                    // The silent path below may move this same object on to 9 on success.
                    apkDownloadInfo.setDownloadState(0);

                    // 静默卸载
                    if(!AppUtils.hasPermission(this, "android.permission.DELETE_PACKAGES")) {
                        // Without DELETE_PACKAGES only the system uninstall screen can remove the
                        // app. FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                        // from a service context, not from an activity.
                        Uri packageUri = Uri.parse("package:"+apkDownloadInfo.getPackageName());
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(uninstallIntent);
                    }else{
                        Logger.debug(TAG,"Silent Uninstall");

                        // apkDownloadInfo is reassigned above, so it is not effectively final;
                        // this final copy is what lets the anonymous Runnable capture it.
                        final ApkDownloadInfo info = apkDownloadInfo;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                int stringResourceId;
                                // Every hint message uses -1 as its what value; handleMessage
                                // ignores what and shows msg.obj as a toast.
                                handler.sendMessage(handler.obtainMessage(-1,
                                        String.format(getString(R.string.apk_uninstalling),info.getName())));

                                String pkg = info.getPackageName();
                                // Runs pm uninstall for the package on this worker thread. The
                                // exit code and output are only logged; success is judged solely
                                // by the output containing SUCCESS in any letter case.
                                ShellCommand.CommandResult result = ShellCommand.exec("pm", "uninstall", pkg);
                                Logger.error(pkg, String.valueOf(result.exitCode));
                                Logger.error(pkg, result.output);

                                if(result.output != null && result.output.toUpperCase().contains("SUCCESS")){
                                    stringResourceId = R.string.uninstall_success;
                                } else {
                                    stringResourceId =R.string.uninstall_fail;
                                }
                                info.setUninstallResult(getResources().getString(stringResourceId));

                                // The result is stored as localized text and then compared with
                                // the success string, so the state follows that text: 9 on
                                // success, 0 otherwise.
                                if(info.getUninstallResult().equals(getResources().getString(R.string.uninstall_success))){
                                    info.setDownloadState(9);

                                    handler.sendMessage(handler.obtainMessage(-1,
                                            getString(R.string.apk_uninstall_success)));
                                }else{
                                    info.setDownloadState(0);

                                    handler.sendMessage(handler.obtainMessage(-1,
                                            getString(R.string.apk_uninstall_failed)));
                                }

                                // Dispatched with 9 whether the removal worked or not, so
                                // receivers tell the outcome apart by the info's state and
                                // uninstall result.
                                downloadHandler.dispatch(9, info);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds the per-task download listener. It captures one ApkDownloadInfo, so every callback
     * changes and dispatches that object, using dispatch code 2 on start, 1 on progress, 3 on
     * success and 6 on error or cancel.
     */
    private IListener<Void> createListener(final ApkDownloadInfo apkDownloadInfo) {
        return new IListener<Void>() {

            @Override
            public void onPreExecute() {
                Logger.info(TAG,"onPreExecute");
                downloadHandler.dispatch(2, apkDownloadInfo);
            }

            @Override
            public void onUsedCache() {

            }

            @Override
            public void onNetworking() {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {

                // Computed in float and then truncated: 512000 of 2048000 bytes gives 25, and 1023
                // of 1024 gives 99, so 100 appears only once onSuccess sets it.
                int percent = (int) (downloadedSize * 1.0f * 100 / fileSize);

                // Reports that arrive after a pause or an error has set state 6 are dropped, which
                // the log line below calls the pause state; the stored and shown values stay where
                // the task stopped.
                if (apkDownloadInfo.getDownloadState() != 6) {

                    apkDownloadInfo.setPercent(percent);
                    apkDownloadInfo.setFileSize((int) fileSize);
                    apkDownloadInfo.setDownloadSize(downloadedSize);

                    MarketManager.getInstance(DownloadService.this).updateDownloadInfo(apkDownloadInfo);
                    downloadHandler.dispatch(1, apkDownloadInfo);
                } else {
                    Logger.info(TAG, "apkDownloadInfo.getDownloadState() == STATE_DOWNLOAD_PAUSE");
                }

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onSuccess(Void result) {

                // Sets the finished values directly, because the last progress report may have
                // been truncated below 100.
                apkDownloadInfo.setPercent(100);
                apkDownloadInfo.setDownloadState(3);
                apkDownloadInfo.setDownloadSize(apkDownloadInfo.getFileSize());
                MarketManager.getInstance(DownloadService.this)
                        .updateDownloadInfo(apkDownloadInfo);
                downloadHandler.dispatch(3, apkDownloadInfo);

                // Installation starts right after a successful download; installApk sets state 3
                // again and may later move it to 8.
                installApk(apkDownloadInfo);
            }

            @Override
            public void onError(NetroidError error) {
                error.printStackTrace();
                // the part downloaded so far stays: the task is paused and can go on from it
                apkDownloadInfo.setDownloadState(6);
                MarketManager.getInstance(DownloadService.this).updateDownloadInfo(apkDownloadInfo);
                downloadHandler.dispatch(6, apkDownloadInfo);
            }

            @Override
            public void onCancel() {
                // Whether a controller is still registered for this file and URL decides the
                // state. With none, it gets 5, the state the discard branch sets. With one still
                // present, it gets 6, the pause state. Both cases dispatch 6.
                String fileName = apkDownloadInfo.getFileName();
                File file = new File(DownloadPaths.APK_DIR, fileName);

                FileDownloader.DownloadController controller =
                        fileDownloader.get(file, apkDownloadInfo.getUrl());
                if (controller == null) {
                    apkDownloadInfo.setDownloadState(5);
                } else {
                    apkDownloadInfo.setDownloadState(6);
                }
                downloadHandler.dispatch(6, apkDownloadInfo);
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Joins the path by plain concatenation, unlike the File(dir, name) used for downloads, so
     * APK_DIR must end with a separator for this to name the same file. The Runnable below reads
     * apkPath and info, which is why both are final locals.
     */
    private void installApk(ApkDownloadInfo apkDownloadInfo) {
        final String apkPath = DownloadPaths.APK_DIR + apkDownloadInfo.getFileName();
        Logger.debug(TAG,"install file path:" + apkPath);
        AppUtils.makeExecutable(apkPath);

        apkDownloadInfo.setDownloadState(3);

        final ApkDownloadInfo info = apkDownloadInfo;
        // 没有安装权限时调用系统安装界面, 否则静默安装
        if(!AppUtils.hasPermission(this, "android.permission.INSTALL_PACKAGES")) {
            // Without INSTALL_PACKAGES the system installer is opened; FLAG_ACTIVITY_NEW_TASK is
            // needed because it is started from a service.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                File file = new File(apkPath);
                // The authority must match the FileProvider declared in the manifest; the read
                // grant lets the installer open the content URI it is given.
                Uri apkUri = FileProvider.getUriForFile(this, "com.mimelor.commonlibrary.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + apkPath),
                        "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }else {
            Logger.debug(TAG, "Silent Install");
            // The silent path runs pm install -r, which replaces an existing install of the
            // package, on the executor; its hints go through handler so the toasts appear on the
            // main thread.
            executor.execute(new Runnable() {
                          @Override
                          public void run() {
                              handler.sendMessage(handler.obtainMessage(-1,
                                      String.format(getString(R.string.apk_installing), info.getName())));

                              String path = apkPath;
                              ShellCommand.CommandResult result = ShellCommand.exec("pm", "install", "-r", path);
                              Logger.error(path, String.valueOf(result.exitCode));
                              Logger.error(path, result.output);

                              int stringResourceId;
                              // Output is upper-cased and matched against pm result codes in a
                              // fixed order, and the first match wins. SUCCESS is tested first, so
                              // any output holding that word counts as success. Null output or an
                              // unlisted code gives the unknown-error text.
                              if (result.output != null) {
                                  String output = result.output.toUpperCase();
                                  if (output.contains("SUCCESS")) {
                                      stringResourceId = R.string.install_success;
                                  } else if (output.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
                                      stringResourceId = R.string.install_failed_already_exists;
                                  } else if (output.contains("INSTALL_FAILED_INVALID_APK")) {
                                      stringResourceId = R.string.install_failed_invalid_apk;
                                  } else if (output.contains("INSTALL_FAILED_INVALID_URI")) {
                                      stringResourceId = R.string.install_failed_invalid_uri;
                                  } else if (output.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
                                      stringResourceId = R.string.install_failed_insufficient_storage;
                                  } else if (output.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
                                      stringResourceId = R.string.install_failed_duplicate_package;
                                  } else if (output.contains("INSTALL_FAILED_NO_SHARED_USER")) {
                                      stringResourceId = R.string.install_failed_no_shared_user;
                                  } else if (output.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
                                      stringResourceId = R.string.install_failed_update_incompatible;
                                  } else if (output.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
                                      stringResourceId = R.string.install_failed_shared_user_incompatible;
                                  } else if (output.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
                                      stringResourceId = R.string.install_failed_missing_shared_library;
                                  } else if (output.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE")) {
                                      stringResourceId = R.string.install_failed_replace_couldnt_delete;
                                  } else if (output.contains("INSTALL_FAILED_DEXOPT")) {
                                      stringResourceId = R.string.install_failed_dexopt;
                                  } else if (output.contains("INSTALL_FAILED_OLDER_SDK")) {
                                      stringResourceId = R.string.install_failed_older_sdk;
                                  } else if (output.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
                                      stringResourceId = R.string.install_failed_conflicting_provider;
                                  } else if (output.contains("INSTALL_FAILED_NEWER_SDK")) {
                                      stringResourceId = R.string.install_failed_newer_sdk;
                                  } else if (output.contains("INSTALL_FAILED_TEST_ONLY")) {
                                      stringResourceId = R.string.install_failed_test_only;
                                  } else if (output.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE")) {
                                      stringResourceId = R.string.install_failed_cpu_abi_incompatible;
                                  } else if (output.contains("INSTALL_FAILED_MISSING_FEATURE")) {
                                      stringResourceId = R.string.install_failed_missing_feature;
                                  } else if (output.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
                                      stringResourceId = R.string.install_failed_container_error;
                                  } else if (output.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
                                      stringResourceId = R.string.install_failed_invalid_install_location;
                                  } else if (output.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
                                      stringResourceId = R.string.install_failed_media_unavailable;
                                  } else if (output.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
                                      stringResourceId = R.string.install_failed_verification_timeout;
                                  } else if (output.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
                                      stringResourceId = R.string.install_failed_verification_failure;
                                  } else if (output.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
                                      stringResourceId = R.string.install_failed_package_changed;
                                  } else if (output.contains("INSTALL_FAILED_UID_CHANGED")) {
                                      stringResourceId = R.string.install_failed_uid_changed;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_NOT_APK")) {
                                      stringResourceId = R.string.install_parse_failed_not_apk;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST")) {
                                      stringResourceId = R.string.install_parse_failed_bad_manifest;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
                                      stringResourceId = R.string.install_parse_failed_unexpected_exception;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
                                      stringResourceId = R.string.install_parse_failed_no_certificates;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
                                      stringResourceId = R.string.install_parse_failed_inconsistent_certificates;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING")) {
                                      stringResourceId = R.string.install_parse_failed_certificate_encoding;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME")) {
                                      stringResourceId = R.string.install_parse_failed_bad_package_name;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID")) {
                                      stringResourceId = R.string.install_parse_failed_bad_shared_user_id;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED")) {
                                      stringResourceId = R.string.install_parse_failed_manifest_malformed;
                                  } else if (output.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY")) {
                                      stringResourceId = R.string.install_parse_failed_manifest_empty;
                                  } else if (output.contains("INSTALL_FAILED_INTERNAL_ERROR")) {
                                      stringResourceId = R.string.install_failed_internal_error;
                                  } else {
                                      stringResourceId = R.string.install_failed_unknown_error;
                                  }
                              } else {
                                  stringResourceId = R.string.install_failed_unknown_error;
                              }

                              info.setInstallResult(getResources().getString(stringResourceId));

                              // As with uninstall, the state follows a comparison of localized
                              // text. Success gives 8 and deletes the APK file. Any failure
                              // returns to 3, the state a finished download has.
                              if (info.getInstallResult().equals(getResources().getString(R.string.install_success))) {
                                  info.setDownloadState(8);
                                  PackageUtils.deleteApkFiles(DownloadPaths.APK_DIR + apkDownloadInfo.getFileName());

                                  handler.sendMessage(handler.obtainMessage(-1,
                                          String.format(getString(R.string.apk_install_success), info.getName())));
                              } else {
                                  info.setDownloadState(3);

                                  handler.sendMessage(handler.obtainMessage(-1,
                                          String.format(getString(R.string.apk_install_failed), info.getName())));
                              }
                              // Dispatched with 8 in both outcomes; the info's state and install
                              // result tell success from failure.
                              downloadHandler.dispatch(8, info);
                          }
                      }
            );
        }

    }

    @Override
    public void onDestroy() {
        // Stops and drops NetworkManager's shared queue, downloader, network and disk cache. They
        // must be built again before the next onCreate, which otherwise throws; HttpTool.enqueue
        // only logs an error while the queue is null.
        if (NetworkManager.instance.requestQueue != null) {
            NetworkManager.instance.requestQueue.stop();
            NetworkManager.instance.requestQueue = null;
        }
        if (NetworkManager.instance.fileDownloader != null) {
            NetworkManager.instance.fileDownloader.clearAll();
            NetworkManager.instance.fileDownloader = null;
        }
        NetworkManager.instance.network = null;
        NetworkManager.instance.diskCache = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // Every message posted here carries hint text in obj; an empty hint returns false and
        // leaves the message unhandled.
        String hint = msg.obj.toString();
        if(!TextUtils.isEmpty(hint)) {
            HintToast.getInstance(this).showMessage(hint);
            handled = true;
        }
        return handled;
    }
}
