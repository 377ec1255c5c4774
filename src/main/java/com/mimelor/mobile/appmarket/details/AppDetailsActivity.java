/*
 * Shows one app's details and drives its download button. onCreate cancels earlier requests tagged
 * with TAG and fetches the URL passed in the intent extra param_detail_url. onEventMainThread
 * takes the resulting MarketEvent, fills the views, builds the poster gallery and a
 * PosterEnlargePopup, and keeps the ApkDownloadInfo in downloadInfo. Taps in onClick and callbacks
 * in downloadListener both end in updateDownloadButton, which redraws the button only for the app
 * held in downloadInfo. EventBus registration and the DownloadHandler listener are active only
 * between onResume and onPause.
 */
package com.mimelor.mobile.appmarket.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.http.HttpTool;
import com.mimelor.commonlibrary.market.AppDetailsHandler;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.parser.ResponseParsers.DetailsResponseParser;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.NetworkUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.appmanager.AppManagerCallback;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.widget.DownloadButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 应用详情界面
 *
 */
public class AppDetailsActivity extends TopActionBarActivity {
    /**
     * Tag for log output and for the HTTP request, so onCreate can cancel pending detail requests
     * by it.
     */
    public static final String TAG = AppDetailsActivity.class.getSimpleName();
    @BindView(R.id.app_icon)
    ImageView mAppIcon;
    @BindView(R.id.app_name)
    TextView mAppName;
    @BindView(R.id.app_download_star)
    RatingBar mAppDownloadStar;
    @BindView(R.id.bottom_download_state_btn)
    DownloadButton mBottomDownloadStateBtn;
    @BindView(R.id.layout_detail_app)
    RelativeLayout mLayoutDetailApp;
    @BindView(R.id.detail_description)
    TextView mDetailDescription;
    @BindView(R.id.app_size)
    TextView mAppSize;
    @BindView(R.id.app_version)
    TextView mAppVersion;
    @BindView(R.id.download_btn_layout)
    LinearLayout mDownloadStateBtnLayout;
    // 详情页面海报
    @BindView(R.id.galleryLinearLayout)
    LinearLayout mGalleryLinearLayout;
    // 存储下载对象的引用
    private ApkDownloadInfo downloadInfo = null;
    // 海报放大
    private PosterEnlargePopup enlargePopup;
    // 应用管理接口回调实例
    private AppManagerCallback appOperator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is its own AppManagerCallback; onClick returns early while this is null,
        // and it is set before any click can arrive.
        appOperator = this;
        // 初始化页面数据
        Intent intent = getIntent();
        String url = intent.getStringExtra("param_detail_url");
        MarketManager marketManager = MarketManager.getInstance(this);
        // Requests still queued under TAG, which every instance of this screen shares, are
        // cancelled before the new one is queued under the same tag.
        NetworkManager.getRequestQueue().cancelAll(TAG);
        // The reply is handled in onEventMainThread, which treats event what 8 as loaded details
        // and 9 as a failure.
        HttpTool.enqueue(TAG, url, new DetailsResponseParser(), new AppDetailsHandler(marketManager));
        setTitle(getResources().getString(R.string.apk_detail));
        mDownloadStateBtnLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Registration here is paired with unregister in onPause, so MarketEvents reach this
        // activity only while it is in the foreground.
        super.onResume();
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 设置下载监听
        DownloadHandler.getInstance().listener = downloadListener;
    }

    @Override
    protected void onPause() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // DownloadHandler holds a single listener field; clearing it stops download callbacks from
        // touching these views while paused, and the next onResume sets it again.
        DownloadHandler.getInstance().listener = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_app_details;
    }

    @OnClick({R.id.bottom_download_state_btn})
    public void onClick(View view) {
        // Nothing happens until details have loaded, because every branch below reads
        // downloadInfo.
        if (downloadInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.bottom_download_state_btn:
                if (appOperator == null) {
                    return;
                }
                // Dispatches on the download state of the shown app; states not listed, such as 7,
                // skip straight to the redraw.
                switch (downloadInfo.getDownloadState()) {
                    //新下載
                    case 0:
                    // States 0, 6, 10 and 11 all start a download; 6 is the state this method sets
                    // when pausing, so a second tap resumes.
                    case 6:
                    case 10:
                    case 11:
                        //直接下载
                        if (!NetworkUtils.isMobileConnected(AppDetailsActivity.this)) {
                            // When NetworkUtils reports no mobile connection the state becomes 1
                            // before start, so the redraw shows the progress ring at once; on
                            // mobile data the state is kept, e.g. 0 stays 0 and the button still
                            // shows the file size.
                            downloadInfo.setDownloadState(1);
                        }
                        start(downloadInfo);
                        break;

                    //下载中点击则停止下载
                    case 1:
                    case 2:
                        // State 6 is set before pause so the redraw below shows the continue icon
                        // with the current percent, e.g. a ring at 42% stays at 42%.
                        downloadInfo.setDownloadState(6);
                        pause(downloadInfo);
                        break;

                    //下载完成, 点击安装
                    case 3:
                        install(downloadInfo);
                        break;

                    //已安装, 则打开应用
                    case 8:
                        // Installed apps are opened through the AppManagerCallback, which is this
                        // activity.
                        appOperator.open(downloadInfo);
                        break;

                    default:
                        break;
                }
                // Runs after every branch, including unlisted states; the equality check in
                // updateDownloadButton passes because the argument is the field itself.
                updateDownloadButton(downloadInfo, mBottomDownloadStateBtn);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(MarketEvent event) {
        // Only what 8 (details loaded) and 9 (request failed) are handled; any other MarketEvent
        // on the bus is ignored.
        switch (event.what) {
            case 8:
                //获取详情成功
                downloadInfo = (ApkDownloadInfo) event.obj;
                if (downloadInfo != null) {
                    // 应用图标
                    NetworkManager.displayImageSimple(downloadInfo.getAppIcon(), mAppIcon);
                    // 应用名称
                    mAppName.setText(AppUtils.stripApkExtension(downloadInfo.getName()));
                    // 应用大小
                    mAppSize.setText(String.format(getString(R.string.app_num), AppUtils.formatFileSize(downloadInfo.getFileSize()), downloadInfo.getDownNum()));
                    // 应用版本号
                    mAppVersion.setText(String.format(getString(R.string.app_version), downloadInfo.getVersionName()));
                    // 应用描述
                    mDetailDescription.setText(downloadInfo.getDescription());
                    // 应用评分
                    mAppDownloadStar.setRating((float) downloadInfo.getScore());
                    // 更新下载状态
                    updateDownloadButton(downloadInfo, mBottomDownloadStateBtn);

                    // 应用海报
                    int leftRightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_super_tiny);
                    // One ImageView per poster URL is appended to the gallery, each with
                    // margin_super_tiny on both sides.
                    for (int i = 0; i < downloadInfo.getPosterIcons().size(); i++) {
                        final ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = leftRightMargin;
                        layoutParams.rightMargin = leftRightMargin;
                        // The index stored under R.id.tag lets the click handler open the popup on
                        // this poster's page, e.g. tapping the third poster shows page 2.
                        imageView.setTag(R.id.tag, i);
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setLayoutParams(layoutParams);
                        NetworkManager.displayImageSimple(downloadInfo.getPosterIcons().get(i), imageView);
                        mGalleryLinearLayout.addView(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // enlargePopup is read when the tap happens, not when the listener
                                // is made, so it refers to the popup built after this loop.
                                PosterEnlargePopup popup = enlargePopup;
                                int position = (Integer) imageView.getTag(R.id.tag);
                                // Taps while the popup is showing are ignored; showing it dims the
                                // detail layout to 0.7 alpha, which PosterEnlargePopup.onDismiss
                                // sets back to 1.
                                if (!popup.popupWindow.isShowing()) {
                                    popup.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                                    popup.anchorView.setAlpha(0.7f);
                                    popup.viewPager.setCurrentItem(position);
                                    // selectedIndex is cleared before selectIndicator highlights
                                    // the dot for the tapped page.
                                    popup.selectedIndex = -1;
                                    // 若仅一张图片, 则不显示指示
                                    if (popup.pictureUrls.size() != 1) {
                                        // With a single picture the popup creates no indicator
                                        // dots, so there is no child at the position and the call
                                        // is skipped.
                                        popup.selectIndicator(position);
                                    }
                                }
                            }
                        });
                    }
                    // Built with the same URL list as the gallery, so page positions match the
                    // poster tags.
                    enlargePopup = new PosterEnlargePopup(this, mLayoutDetailApp, downloadInfo.getPosterIcons());
                } else {
                    HintToast.getInstance(this).showResMessage(R.string.failed_detail);
                }
                break;
            case 9:
                HintToast.getInstance(this).showResMessage(R.string.failed_detail);
                break;
            default:
                break;
        }
    }

    // 实现下载管理接口
    public DownloadListener downloadListener = new DownloadListener() {

        // Adding a task leaves the button as onClick last drew it.
        @Override
        public final void onTaskAdded(ApkDownloadInfo detailInfo) {
        }

        @Override
        public final void onTaskPaused(ApkDownloadInfo detailInfo) {
            Logger.debug(TAG, "downloading " + detailInfo.toString());
            // Each callback hands the updated info to updateDownloadButton, which ignores it
            // unless it equals the app shown here.
            updateDownloadButton(detailInfo, mBottomDownloadStateBtn);
        }

        @Override
        public final void onTaskResumed(ApkDownloadInfo detailInfo) {
            Logger.debug(TAG, " success " + detailInfo.toString());
            updateDownloadButton(detailInfo, mBottomDownloadStateBtn);
        }

        @Override
        public final void onTaskDiscarded(ApkDownloadInfo detailInfo) {
            Logger.debug(TAG, "onCancel" + detailInfo.toString());
            updateDownloadButton(detailInfo, mBottomDownloadStateBtn);
        }

        @Override
        public final void onTaskInstalled(ApkDownloadInfo detailInfo) {
            Logger.debug(TAG, "Install Result " + detailInfo.getInstallResult());
            // A result that does not equal the install_success string moves the state back to 6,
            // so the button offers to continue; a matching result shows a toast and the redraw
            // uses the state the info already carries.
            if (!(detailInfo.getInstallResult().equals(getString(R.string.install_success)))) {
                detailInfo.setDownloadState(6);
            } else {
                HintToast.getInstance(AppDetailsActivity.this).showMessage(AppUtils.stripApkExtension(detailInfo.getName()) + getString(R.string.str_installed_success));
            }
            updateDownloadButton(detailInfo, mBottomDownloadStateBtn);
        }

        @Override
        public final void onTaskUninstalled(ApkDownloadInfo detailInfo) {
            // Uninstall only shows a toast and logs; the button is not redrawn here.
            HintToast.getInstance(AppDetailsActivity.this).showMessage(AppUtils.stripApkExtension(detailInfo.getName()) + getString(R.string.apk_uninstall_success));
            Logger.debug(TAG, "UnInstall Result " + detailInfo.getUninstallResult());
        }
    };

    /**
     * 实时刷新用户下载按钮的状态
     */
    private void updateDownloadButton(ApkDownloadInfo downloadInfo, DownloadButton downloadButton) {
        // Callbacks for other apps, and any call before details have loaded, stop here; sameness
        // is decided by ApkDownloadInfo.equals.
        if (this.downloadInfo == null || !this.downloadInfo.equals(downloadInfo)) {
            return;
        }
        // The incoming object replaces the field, so later taps in onClick act on the latest state
        // and percent the download side reported.
        this.downloadInfo = downloadInfo;
        // Each state sets background, icons and text; states not listed, e.g. 4, leave the button
        // as it was.
        switch (downloadInfo.getDownloadState()) {
            case 11:
                downloadButton.setBackgroundResource(R.drawable.btn_detail_download_selector);
                downloadButton.setIcons(R.drawable.icon_upgrade, R.drawable.text_upgrade);
                break;
            case 0:
                downloadButton.setBackgroundResource(R.drawable.btn_detail_download_selector);
                // Only state 0 shows the formatted file size as the button text.
                downloadButton.setText(AppUtils.formatFileSize(this.downloadInfo.getFileSize()));
                downloadButton.setIcons(R.drawable.text_download, 0);
                break;

            case 1:
            case 2:
                // Text is cleared so only the ring in running colors with the pause label shows,
                // filled to the info's percent.
                downloadButton.setText("");
                downloadButton.setRingColors(getResources().getColor(R.color.progress_circle_running_bg), getResources().getColor(R.color.progress_circle_running_color));
                downloadButton.setBackgroundResource(R.drawable.btn_detail_download_selector);
                downloadButton.setProgress(downloadInfo.getPercent(), 0, R.drawable.text_pause);
                break;

            case 6:
                // Same ring as downloading but in the idle colors, with the continue icon on the
                // install background.
                downloadButton.setText("");
                downloadButton.setRingColors(getResources().getColor(R.color.progress_circle_bg), getResources().getColor(R.color.progress_circle_color));
                downloadButton.setBackgroundResource(R.drawable.btn_detail_install_selector);
                downloadButton.setProgress(downloadInfo.getPercent(), R.drawable.icon_continue, R.drawable.text_continue);
                break;

            case 3:
                downloadButton.setText("");
                downloadButton.setBackgroundResource(R.drawable.btn_detail_install_selector);
                downloadButton.setIcons(R.drawable.icon_install, R.drawable.text_install);
                break;

            case 7:
                downloadButton.setText("");
                downloadButton.setBackgroundResource(R.drawable.btn_detail_install_selector);
                downloadButton.setSrc(R.drawable.text_installing);
                break;

            case 8:
                downloadButton.setText("");
                downloadButton.setBackground(getResources().getDrawable(R.drawable.btn_detail_open_selector));
                downloadButton.setIcons(R.drawable.icon_open, R.drawable.text_open);
                break;

            // State 10 draws a progress ring with the booking icon but does not clear the text, so
            // text left by an earlier state stays.
            case 10:
                downloadButton.setRingColors(getResources().getColor(R.color.progress_circle_bg), getResources().getColor(R.color.progress_circle_color));
                downloadButton.setBackgroundResource(R.drawable.btn_detail_download_selector);
                downloadButton.setProgress(downloadInfo.getPercent(), R.drawable.icon_booking, R.drawable.text_booked);
                break;
            default:
                break;
        }
    }
}
