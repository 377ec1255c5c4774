/*
 * Binds each downloadable app to a list row and drives that row's DownloadButton through the
 * numeric download states kept in ApkDownloadInfo. bindView fills the row and attaches a
 * DownloadClickListener. The listener reads the row position from the button tag, moves the item
 * to its next state, and calls the AppManagerCallback in downloadManager to start, pause, install
 * or open it. updateButtonState maps the current state to the button's background, icons and
 * progress ring; it runs after binding, after each click, and from updateItem when a changed
 * ApkDownloadInfo arrives. The owner must set listView before calling updateItem, and clicks do
 * nothing while downloadManager is null.
 */
package com.mimelor.mobile.appmarket.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.mimelor.commonlibrary.animation.FlyingViewUpdateListener;
import com.mimelor.commonlibrary.animation.FlyingViewEndListener;
import com.mimelor.commonlibrary.animation.AnimationHelper;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.NetworkUtils;
import com.mimelor.mobile.appmarket.MainActivity;
import com.mimelor.mobile.appmarket.DownloadBadgeCallback;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.appmanager.AppManagerCallback;
import com.mimelor.mobile.appmarket.widget.DownloadButton;

import java.util.List;

/**
 * List adapter showing apps with a download state button on each item.
 */
public class ApkInfoAdapter extends ViewHolderAdapter<ApkDownloadInfo> {
    private static final String TAG = ApkInfoAdapter.class.getSimpleName();

    /**
     * Handles clicks on one row's button. It keeps that row's icon view so the flying copy starts
     * from the right place, and it reads the position from the button tag at click time instead of
     * capturing it.
     */
    private final class DownloadClickListener implements View.OnClickListener {
        private ImageView iconView = null;

        public DownloadClickListener(ImageView iconView) {
            this.iconView = iconView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onClick(View v) {
            if (downloadManager == null) {
                return;
            }
            // The tag is written by bindView; a position outside items, for example after the list
            // shrank, is ignored.
            int position = (Integer) v.getTag(R.id.tag);
            if (position < 0 || position >= items.size()) {
                return;
            }
            ApkDownloadInfo apkDownloadInfo = items.get(position);
            // Any state without a case leaves the item unchanged and only redraws the button
            // below.
            switch (apkDownloadInfo.getDownloadState()) {
                // From 0 or 11 on Wi-Fi, the icon flies to the menu and the state becomes 1 before
                // start. Off Wi-Fi, start is still called but the state is left unchanged.
                case 0:
                case 11:
                    if (NetworkUtils.isWifiConnected(context)) {
                        if (context instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) context;
                            ImageView startView = iconView;
                            // The fourth child of the navigation menu is the target of the flight.
                            View endView = mainActivity.mNavMenuLayout.getChildAt(3);
                            RelativeLayout rootLayout = mainActivity.mRootLayout;
                            // Handed to FlyingViewEndListener below, together with the root layout
                            // and the flying view.
                            DownloadBadgeCallback onAnimationEnd = new DownloadBadgeCallback(mainActivity);
                            // Copy of the icon that flies from the item to the navigation menu entry
                            ImageView flyingView = new ImageView(mainActivity);
                            flyingView.setImageDrawable(startView.getDrawable());
                            rootLayout.addView(flyingView,
                                    new RelativeLayout.LayoutParams(startView.getWidth(), startView.getHeight()));
                            // Every point is made relative to rootLayout, because the flying view
                            // is its child while getLocationInWindow reports window coordinates.
                            int[] rootLocation = new int[2];
                            rootLayout.getLocationInWindow(rootLocation);
                            int[] startLocation = new int[2];
                            startView.getLocationInWindow(startLocation);
                            int[] endLocation = new int[2];
                            endView.getLocationInWindow(endLocation);
                            PointF startPoint = new PointF(startLocation[0] - rootLocation[0],
                                    startLocation[1] - rootLocation[1]);
                            // Aligns the centre of an icon-sized view with the centre of endView.
                            // With endView at x 500 and 100 wide, and an icon 60 wide, x is 500 -
                            // 30 + 50 = 520, so the icon spans 520 to 580 around the target centre
                            // 550 (root offset taken as 0).
                            PointF endPoint = new PointF(
                                    endLocation[0] - rootLocation[0] - startView.getWidth() / 2 + endView.getWidth() / 2,
                                    endLocation[1] - rootLocation[1] - startView.getHeight() / 2 + endView.getHeight() / 2);
                            // Curve control point derived from both ends: start (100, 800) and end
                            // (600, 40) give (600 × 3/4, 800 × 3/4) = (450, 600).
                            PointF controlPoint = new PointF(endPoint.x * 3.0F / 4.0F, startPoint.y * 3.0F / 4.0F);
                            ValueAnimator animator = new ValueAnimator();
                            animator.setObjectValues(startPoint, endPoint);
                            animator.setEvaluator(new AnimationHelper.BezierEvaluator(controlPoint));
                            animator.setDuration(1000L);
                            animator.start();
                            animator.addUpdateListener(new FlyingViewUpdateListener(flyingView, startLocation, endLocation));
                            animator.addListener(new FlyingViewEndListener(rootLayout, flyingView, onAnimationEnd));
                        }
                        apkDownloadInfo.setDownloadState(1);
                    }
                    downloadManager.start(apkDownloadInfo);
                    break;
                // A click in state 1 or 2 marks the item 6 before asking downloadManager to pause
                // it.
                case 1:
                case 2:
                    apkDownloadInfo.setDownloadState(6);
                    downloadManager.pause(apkDownloadInfo);
                    break;
                // Resuming from 6 follows the first start: state 1 only on Wi-Fi and start either
                // way, but with no flying animation.
                case 6:
                    if (NetworkUtils.isWifiConnected(context)) {
                        apkDownloadInfo.setDownloadState(1);
                    }
                    downloadManager.start(apkDownloadInfo);
                    break;
                // From 10, start is called and the state is left untouched.
                case 10:
                    downloadManager.start(apkDownloadInfo);
                    break;
                // The state is set to 7 before install, so the redraw below shows text_installing.
                case 3:
                    apkDownloadInfo.setDownloadState(7);
                    downloadManager.install(apkDownloadInfo);
                    break;
                case 8:
                    downloadManager.open(apkDownloadInfo);
                    break;
            }
            // Clears the pressed look and redraws the button from the state just set, without
            // waiting for a list refresh.
            v.setPressed(false);
            updateButtonState(apkDownloadInfo, (DownloadButton) v);
        }
    }

    private Context context = null;

    private int itemPadding = 0;

    public RelativeLayout layout = null;

    private View placeholderView = null;

    public ListView listView = null;

    /**
     * Receives start, pause, install and open requests; clicks are ignored while this is null.
     */
    public AppManagerCallback downloadManager = null;

    /**
     * A nonzero itemPadding replaces the left and right padding of every row; zero keeps the
     * layout's own padding.
     */
    public ApkInfoAdapter(Context context, List<ApkDownloadInfo> apkDownloadInfoList,
                          int itemPadding) {
        super(context, apkDownloadInfoList, R.layout.item_apkinfo);
        this.context = context;
        this.itemPadding = itemPadding;
    }

    @Override
    public final void bindView(final ViewHolder holder, ApkDownloadInfo apkDownloadInfo, int position) {
        if (itemPadding != 0) {
            RelativeLayout layout = holder.findView(R.id.item_apkInfo_layout);
            layout.setPadding(itemPadding, layout.getPaddingTop(), itemPadding, layout.getPaddingBottom());
        }
        // Both layouts are set on every bind because ViewHolderAdapter reuses row views, and a
        // reused row would otherwise keep its earlier visibility.
        RelativeLayout calendarLayout = holder.findView(R.id.download_detail_layout);
        calendarLayout.setVisibility(View.GONE);
        RelativeLayout downloadLayout = holder.findView(R.id.app_detail_layout);
        downloadLayout.setVisibility(View.VISIBLE);
        ImageView iconView = holder.findView(R.id.app_icon);
        NetworkManager.displayImageSimple(apkDownloadInfo.getAppIcon(), iconView);
        holder.setText(R.id.app_name, AppUtils.stripApkExtension(apkDownloadInfo.getName()))
                .setText(R.id.app_size, String.format(context.getString(R.string.app_size),
                        AppUtils.formatFileSize(apkDownloadInfo.getFileSize())))
                .setText(R.id.app_version, String.format(context.getString(R.string.app_version),
                        apkDownloadInfo.getVersionName()));
        RatingBar ratingBar = holder.findView(R.id.app_download_star);
        ratingBar.setRating((float) apkDownloadInfo.getScore());
        DownloadButton button = holder.findView(R.id.download_state_btn);
        // Stores the position for DownloadClickListener. A new listener is attached on each bind
        // so it refers to this row's icon view.
        button.setTag(R.id.tag, position);
        button.setOnClickListener(new DownloadClickListener(iconView));
        updateButtonState(apkDownloadInfo, button);
    }

    /**
     * Redraws a button for the item's state. States 1, 2, 6 and 10 show a progress ring filled
     * from getPercent() and set its colours; the others show fixed images. A state with no case
     * leaves the button as it was, which on a reused row is the previous item's look.
     */
    public final void updateButtonState(ApkDownloadInfo apkDownloadInfo, DownloadButton button) {
        switch (apkDownloadInfo.getDownloadState()) {
            case 0:
                button.setBackgroundResource(R.drawable.btn_download_selector);
                button.setIcons(R.drawable.icon_start, R.drawable.text_download);
                break;
            case 1:
            case 2:
                // States 1 and 2 use the running ring colours and pass 0 where states 6 and 10
                // pass an icon resource.
                button.setRingColors(
                        context.getResources().getColor(R.color.progress_circle_running_bg),
                        context.getResources().getColor(R.color.progress_circle_running_color));
                button.setBackgroundResource(R.drawable.btn_download_selector);
                button.setProgress(apkDownloadInfo.getPercent(), 0,
                        R.drawable.text_pause);
                break;
            case 6:
                button.setRingColors(context.getResources().getColor(R.color.progress_circle_bg),
                        context.getResources().getColor(R.color.progress_circle_color));
                button.setBackgroundResource(R.drawable.btn_install_selector);
                button.setProgress(apkDownloadInfo.getPercent(), R.drawable.icon_continue,
                        R.drawable.text_continue);
                break;
            case 3:
                button.setBackgroundResource(R.drawable.btn_install_selector);
                button.setIcons(R.drawable.icon_install, R.drawable.text_install);
                break;
            case 11:
                button.setBackgroundResource(R.drawable.btn_download_selector);
                button.setIcons(R.drawable.icon_upgrade, R.drawable.text_upgrade);
                break;
            case 7:
                button.setBackgroundResource(R.drawable.btn_install_selector);
                button.setSrc(R.drawable.text_installing);
                break;
            case 8:
                // Unlike the other cases, this sets a Drawable object directly instead of a
                // resource id.
                button.setBackground(context.getResources().getDrawable(R.drawable.btn_open_selector));
                button.setIcons(R.drawable.icon_open, R.drawable.text_open);
                break;
            case 10:
                button.setRingColors(context.getResources().getColor(R.color.progress_circle_bg),
                        context.getResources().getColor(R.color.progress_circle_color));
                button.setBackgroundResource(R.drawable.btn_download_selector);
                button.setProgress(apkDownloadInfo.getPercent(), R.drawable.icon_booking,
                        R.drawable.text_booked);
                break;
        }
    }

    /**
     * Replaces the item that matches info by file name and id. It then redraws only that row's
     * button, and only if the row is on screen, leaving the rest of the list untouched.
     */
    public final void updateItem(ApkDownloadInfo info) {
        int updatePosition = -1;
        for (int i = 0; i < items.size(); i++) {
            ApkDownloadInfo item = items.get(i);
            if (item.getFileName().equals(info.getFileName()) && item.getId() == info.getId()) {
                items.set(i, info);
                updatePosition = i;
                break;
            }
        }
        // Converts the data index to a ListView position by adding the header rows: with 2
        // headers, item 3 is position 5.
        updatePosition += listView.getHeaderViewsCount();
        if (updatePosition == -1 || updatePosition < listView.getFirstVisiblePosition() ||
                updatePosition > listView.getLastVisiblePosition()) {
            return;
        }
        // getChildAt counts only visible rows, so the first visible position is subtracted:
        // position 5 with first visible position 4 is child 1.
        View itemView = listView.getChildAt(updatePosition - listView.getFirstVisiblePosition());
        if (itemView != null) {
            DownloadButton button = (DownloadButton) itemView.findViewById(R.id.download_state_btn);
            if (button != null) {
                updateButtonState(info, button);
            }
        }
    }
}
