/*
 * Runs the settings screen: it shows the installed version, renders the terms of service from a
 * raw HTML resource, swaps between the settings panel and the statement panel, and drives the
 * self-update dialog. onCreate fills the version labels from the "market_latest" preference and
 * MarketManager's update info. The update entries build one CommonDialog and store it, with its
 * ApkDownloadInfo, in dialog and updateInfo. Confirming starts DownloadService with that info.
 * While the activity is resumed, its downloadListener receives progress through the
 * DownloadHandler singleton, and handleDownloadState forwards it to the dialog. Every dismissal
 * also sets dialog to null, so the next click builds a fresh dialog.
 */
package com.mimelor.mobile.appmarket.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.widget.CommonDialog;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * 设置中心
 */
public class SettingActivity extends TopActionBarActivity {

    /**
     * 当前版本号
     */
    @BindView(R.id.text_current_version_id)
    TextView mCurrentVersion;

    /**
     * 软件新版本的按钮
     */
    @BindView(R.id.btn_new_version)
    Button mBtnNewVersion;
    /**
     * Label beside the new-version button; it holds the formatted update version name, or an empty
     * string.
     */
    @BindView(R.id.text_new_version)
    TextView mTextView;
    /**
     * 检查更新
     */
    @BindView(R.id.check_update)
    Button mCheckUpdate;
    /**
     * 知识声明
     */
    @BindView(R.id.knowledge_statement)
    Button mKnowledgeStatement;
    @BindView(R.id.button_about)
    ImageButton mButtonAbout;
    /**
     * 服务条款
     */
    @BindView(R.id.html_copyright_text)
    HtmlTextView mCopyrightTextView;

    /**
     * Container of the normal settings content, shown or hidden opposite to mActivityStatement.
     */
    @BindView(R.id.item_setting_layout)
    View mActivitySetting;

    /**
     * Container of the statement panel, which holds the HTML terms text.
     */
    @BindView(R.id.item_statement)
    View mActivityStatement;

    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Update package the dialog was built for; handleDownloadState only reacts to events whose
     * info equals it.
     */
    private ApkDownloadInfo updateInfo;

    /**
     * The single update dialog; null means none is open, and the next update click creates one.
     */
    CommonDialog dialog = null;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version is looked up for this app's own package name.
        String versionName = PackageUtils.getVersionName(this, getPackageName());
        mCurrentVersion.setText(String.format(getString(R.string.current_app_version), versionName));

        mCopyrightTextView.setHtml(R.raw.user_server_notice);

        // The new-version button and label appear only while the "market_latest" preference is
        // true.
        if (AppUtils.getBoolean(this, "market_latest")) {
            mBtnNewVersion.setVisibility(View.VISIBLE);

            String textName = "";
            String updateVersionName = MarketManager.getInstance(this).apkUpdateInfo.getVersionName();

            // A null or empty version name leaves the label blank instead of formatting an empty
            // value into the string.
            if (updateVersionName != null && !updateVersionName.equals("")) {
                textName = String.format(getString(R.string.setting_version_text), updateVersionName);
            }
            mTextView.setText(textName);
        } else {
            mBtnNewVersion.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        com.logging.util.Logger.log(TAG, "zhao lin [onResume] " + System.currentTimeMillis());
        // Registers this screen as the handler's single listener; onPause clears it, so events
        // only arrive while the screen is in front.
        DownloadHandler.getInstance().listener = downloadListener;
    }

    /**
     * Only the paused and resumed callbacks feed the dialog; discard is logged, install is
     * ignored, and uninstall shows a toast.
     */
    public DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onTaskAdded(ApkDownloadInfo info) {}

        @Override
        public void onTaskPaused(ApkDownloadInfo info) {
            com.logging.util.Logger.log(TAG, " [zhao lin] downloading " + info.toString());
            handleDownloadState(info);
        }

        @Override
        public void onTaskResumed(ApkDownloadInfo info) {
            com.logging.util.Logger.log(TAG, " [zhao lin] success " + info.toString());
            handleDownloadState(info);
        }

        @Override
        public void onTaskDiscarded(ApkDownloadInfo info) {
            com.logging.util.Logger.log(TAG, " [zhao lin] onCancel" + info.toString());
        }

        @Override
        public void onTaskInstalled(ApkDownloadInfo info) {
        }

        @Override
        public void onTaskUninstalled(ApkDownloadInfo info) {
            // The toast text is the package name without its apk extension, followed by the
            // localized success suffix.
            HintToast.getInstance(SettingActivity.this).showMessage(
                    AppUtils.stripApkExtension(info.getName()) + SettingActivity.this.getString(R.string.apk_uninstall_success));
            com.logging.util.Logger.log(TAG, " [zhao lin] UnInstall Result " + info.getUninstallResult());
        }

    };

    /**
     * States 1 and 2 only move the progress bar, while state 3 also closes and drops the dialog.
     * Events for other packages, or events arriving when no dialog is open, are ignored.
     */
    public final void handleDownloadState(ApkDownloadInfo info) {
        switch (info.getDownloadState()) {
            case 1:
            case 2:
                if (null != this.dialog) {
                    if (null != updateInfo && info.equals(updateInfo)) {
                        this.dialog.setDownloadProgress(info.getPercent());
                    }
                }
                break;
            case 3:
                if (null != this.dialog) {
                    if (null != updateInfo && info.equals(updateInfo)) {
                        this.dialog.setDownloadProgress(info.getPercent());
                        // Clearing the field after dismiss lets the next update click build a new
                        // dialog.
                        this.dialog.dismiss();
                        this.dialog = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here keeps the handler from calling into a screen that is no longer in front.
        DownloadHandler.getInstance().listener = null;
    }

    @OnClick({R.id.check_update, R.id.knowledge_statement, R.id.btn_new_version, R.id.text_new_version, R.id.button_about})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.knowledge_statement:
                // Hides the toolbar only if it exists and is currently shown, so the statement
                // panel fills the screen.
                if (null != mToolbar && mToolbar.isShown()) {
                    mToolbar.setVisibility(View.GONE);
                }
                mActivityStatement.setVisibility(View.VISIBLE);
                mActivitySetting.setVisibility(View.GONE);
                break;
            case R.id.check_update:
            case R.id.btn_new_version:
            case R.id.text_new_version:
                // Without a detection URL or cached update info, there is nothing to offer. The
                // new-version button is hidden and a toast reports the version as current.
                if (TextUtils.isEmpty(MarketManager.getInstance(this).detectionUpdateUrl)
                        || MarketManager.getInstance(this).apkUpdateInfo == null) {
                    mBtnNewVersion.setVisibility(View.GONE);
                    HintToast.getInstance(this).showResMessage(R.string.setting_now_version);
                    break;
                }
                if (AppUtils.getBoolean(this, "market_latest")) {
                    mBtnNewVersion.setVisibility(View.VISIBLE);
                    // If a dialog already exists, for example while a download is in progress, it
                    // is shown again as it is, with its current progress, instead of being
                    // rebuilt.
                    if (null == this.dialog) {
                        final String updateVersionName = MarketManager.getInstance(this).apkUpdateInfo.getVersionName();
                        dialog = new CommonDialog(this);
                        dialog.setTitleBackground(R.drawable.popup_upgrade_title_bg).setContentBackground()
                                .setDialogMessage(String.format(getString(R.string.setting_checked_new_version), updateVersionName))
                                .setUpdatingVisibility(View.GONE).setDownloadProgressVisibility(View.GONE).setUpgradingVisibility(View.GONE).showCancelButton()
                                .setConfirmVisibility(View.VISIBLE).setCancelIcon(R.drawable.text_btn_ignore);
                        final ApkDownloadInfo apkInfo = MarketManager.getInstance(this).apkUpdateInfo;

                        // A size of zero or less is stored as 0, so the info always carries a
                        // non-negative downloaded size before its file state is checked.
                        long downloadedSize = PackageUtils.getDownloadedSize(apkInfo.getFileName());
                        if (downloadedSize > 0) {
                            apkInfo.setDownloadSize(downloadedSize);
                        } else {
                            apkInfo.setDownloadSize(0);
                        }
                        // The file state picks the confirm icon: install for a complete package,
                        // update otherwise.
                        int fileState = apkInfo.getFileState(this);
                        // state 3: the package has been downloaded completely
                        if (fileState == 3) {
                            dialog.setConfirmIcon(R.drawable.text_install);
                        } else {
                            dialog.setConfirmIcon(R.drawable.text_btn_update);
                        }
                        // Stored so download events can be matched to this dialog's package.
                        this.updateInfo = apkInfo;
                        this.dialog.actionListener = new CommonDialog.ActionListener() {

                            @Override
                            public void onConfirm() {

                                // The file state is read again at click time rather than reused
                                // from when the dialog was built.
                                int fileState = apkInfo.getFileState(SettingActivity.this);
                                if (fileState != 3) {
                                    // Reuses the same dialog object for progress mode. The message
                                    // and confirm button are hidden, the updating, progress and
                                    // upgrading views are shown, and the cancel button gets the
                                    // updating background.
                                    CommonDialog updatingDialog = dialog.setTitleBackground(R.drawable.popup_upgrade_title_bg).setContentBackground();
                                    updatingDialog.mDialogMessage.setVisibility(View.GONE);
                                    updatingDialog.setUpdatingVisibility(View.VISIBLE).setDownloadProgressVisibility(View.VISIBLE)
                                            .setUpgradingVisibility(View.VISIBLE).showCancelButton().setConfirmVisibility(View.GONE).setCancelIcon(R.drawable.text_btn_ignore)
                                            .mCancelBtn.setBackgroundResource(R.drawable.btn_cancel_updating_selector);

                                    // In progress mode, confirm does nothing because it is hidden.
                                    // Cancel closes the dialog and sends the service a second
                                    // intent, with flag 4 and the same info in a bundle.
                                    dialog.actionListener = new CommonDialog.ActionListener() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialog.dismiss();
                                            dialog = null;
                                            Intent intent = new Intent(SettingActivity.this, DownloadService.class);
                                            intent.addFlags(4);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("serializableInfo", apkInfo);
                                            intent.putExtras(bundle);
                                            SettingActivity.this.startService(intent);
                                        }
                                    };
                                } else {
                                    // For a complete package, the dialog closes at once.
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // This runs in both branches, so the service always receives the
                                // update info with flag 1 after a confirm.
                                Intent intent = new Intent(SettingActivity.this, DownloadService.class);
                                intent.setFlags(1);
                                intent.putExtra("serializableInfo", apkInfo);
                                SettingActivity.this.startService(intent);
                            }

                            @Override
                            public void onCancel() {
                                // Ignore just closes the dialog; no service is started.
                                dialog.dismiss();
                                dialog = null;
                            }
                        };
                    }
                    dialog.show();
                    // Dims the activity window to alpha 0.3 behind the dialog.
                    CommonDialog.setWindowAlpha(SettingActivity.this, 0.3f);
                } else {
                    mBtnNewVersion.setVisibility(View.GONE);
                    HintToast.getInstance(this).showResMessage(R.string.setting_now_version);
                }
                break;
            // Reverses the statement view: the settings panel and toolbar return, and the
            // statement panel is hidden.
            case R.id.button_about:
                mActivityStatement.setVisibility(View.GONE);
                mActivitySetting.setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
