/*
 * Binds ApkDownloadInfo rows into the app manager grid and sets up each row's two buttons
 * according to the tab name given at construction. The download tab shows progress with pause,
 * continue and install controls, the installed tab shows an open button, and the updatable tab
 * offers upgrade and cancel. Clicks change the info's download state, redraw the row through the
 * refresh methods and then hand the action to an AppManagerCallback. Each refresh method finds the
 * item's index with findPosition, maps it to a visible child of gridView and reloads shared widget
 * fields from that child before drawing. Both callback and gridView are assigned from outside and
 * must be set before any click or refresh happens.
 */
package com.mimelor.mobile.appmarket.appmanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.NetworkUtils;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ViewHolder;
import com.mimelor.mobile.appmarket.adapter.ViewHolderAdapter;
import com.mimelor.mobile.appmarket.widget.AppGridView;
import com.mimelor.mobile.appmarket.widget.DownloadButton;
import com.mimelor.mobile.appmarket.widget.MarqueeText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理界面及已安装界面的示意
 */
public class AppDownloadAdapter extends ViewHolderAdapter {
    private static final String TAG = AppDownloadAdapter.class.getSimpleName();

    /**
     * Set by the owning fragment after construction; every refresh method reads its visible range,
     * so it must be assigned before the first refresh call.
     */
    AppGridView gridView;
    /**
     * Receives every user action from the rows; assigned from outside after construction, so
     * clicks before that would have no target.
     */
    AppManagerCallback callback;
    /**
     * The widget fields are shared by all rows, not kept per row: bindView points them at the row
     * being bound, and the refresh methods repoint some of them at the row they look up, so
     * refreshProgress draws into whichever row was assigned last.
     */
    private TextView updateVersionText;
    private MarqueeText nameText;
    private TextView stateText;
    private TextView progressText;
    private TextView fileText;
    private ProgressBar progressBar;
    private DownloadButton stateButton;
    private DownloadButton cancelButton;

    private RelativeLayout detailLayout;
    private RelativeLayout appDetailLayout;

    private RatingBar ratingBar;
    Context context = null;
    /**
     * Compared against the localized tab strings in bindView and refreshButtons; a name matching
     * none of them makes bindView fill only the common icon, name, size and version fields.
     */
    private String tabName = null;
    /**
     * The same list the base adapter renders; findPosition searches it and replaces matching
     * entries in place.
     */
    List<ApkDownloadInfo> downloadInfos = null;

    @Override
    public final void setItems(List items) {
        // Kept in step with the base class list so findPosition and downloadAll see exactly the
        // items being displayed.
        downloadInfos = items;
        super.setItems(items);
    }

    /**
     * Runs for each row the grid draws; each click listener captures this row's info object, so a
     * later click acts on the item bound here.
     */
    @Override
    public final void bindView(final ViewHolder holder, Object item, int position) {
        final ApkDownloadInfo info = (ApkDownloadInfo) item;

        // Widgets are fetched into the shared fields first so that the refreshProgress call below
        // writes into this row.
        detailLayout = (RelativeLayout) holder.findView(R.id.download_detail_layout);
        appDetailLayout = (RelativeLayout) holder.findView(R.id.app_detail_layout);
        cancelButton = (DownloadButton) holder.findView(R.id.download_cancel_btn);
        stateButton = (DownloadButton) holder.findView(R.id.download_state_btn);
        ratingBar = (RatingBar) holder.findView(R.id.app_download_star);
        // These four widgets sit inside detailLayout, so they are looked up from it rather than
        // from the holder.
        progressBar = (ProgressBar) detailLayout.findViewById(R.id.download_progressbar);
        stateText = (TextView) detailLayout.findViewById(R.id.download_state_text);
        progressText = (TextView) detailLayout.findViewById(R.id.download_progress_text);
        fileText = (TextView) detailLayout.findViewById(R.id.download_file_text);
        updateVersionText = (TextView) holder.findView(R.id.app_update_version);
        nameText = (MarqueeText) holder.findView(R.id.app_name);
        ratingBar.setRating((float)info.getScore());
        //icon
        ImageView iconView = (ImageView)holder.findView(R.id.app_icon);
        NetworkManager.displayImageSimple(info.getAppIcon(), iconView);

        // The same small padding is put on both sides of the row container while its top and
        // bottom padding are kept unchanged.
        int paddingHeight = context.getResources().getDimensionPixelOffset(R.dimen.padding_little);
        RelativeLayout clickLayout = (RelativeLayout) holder.findView(R.id.item_apkInfo_layout);
        clickLayout.setPadding(paddingHeight, clickLayout.getPaddingTop(),
                paddingHeight, clickLayout.getPaddingBottom());
        holder.setText(R.id.app_name, AppUtils.stripApkExtension(info.getName()));
        holder.setText(R.id.app_size,
                String.format(context.getString(R.string.app_size), AppUtils.formatFileSize(info
                        .getFileSize())));
        // The version shown here comes from getOldVersionName; the updatable tab additionally
        // shows getVersionName as the newer version.
        holder.setText(R.id.app_version,
                String.format(context.getString(R.string.app_version),
                        info.getOldVersionName()));

        if (tabName.equals(context.getString(R.string.str_download))) {
            appDetailLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            stateButton.setVisibility(View.VISIBLE);

            // getDimension returns a float, so each width is truncated to whole pixels.
            nameText.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.appmanager_app_name_textview_width);
            stateText.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.appmanager_download_progress_textview_width);
            progressText.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.appmanager_download_progress_textview_width);
            fileText.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.appmanager_app_name_textview_width);

            // Progress is drawn before the switch, which only restyles the state button.
            refreshProgress(info);
            // State 1 gets the pause look, 3 the install look, 7 only the installing text and 10
            // the booking look; every other state, for example 0 or 6, gets continue.
            switch (info.getDownloadState()) {
                case 1:
                    stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_download_selector));
                    stateButton.setIcons(R.drawable.icon_pause,R.drawable.text_pause);
                    break;
                case 3:
                    stateButton.setBackgroundResource(R.drawable.btn_install_selector);
                    stateButton.setIcons(R.drawable.icon_install, R.drawable.text_install);
                    break;
                case 7:
                    stateButton.setBackgroundResource(R.drawable.btn_install_selector);
                    stateButton.setSrc(R.drawable.text_installing);
                    break;
                case 10:
                    stateButton.setBackgroundResource(R.drawable.btn_download_selector);
                    stateButton.setIcons(R.drawable.icon_booking, R.drawable.text_booked);
                    break;
                default:
                    stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_install_selector));
                    stateButton.setIcons(R.drawable.icon_continue, R.drawable.text_continue);
                    break;
            }
            cancelButton.setBackground(context.getResources().getDrawable(R.drawable.btn_cancel_selector));
            cancelButton.setIcons(R.drawable.icon_cancel, R.drawable.text_cancel);

            // The state is read at click time, not bind time, because earlier clicks and listener
            // callbacks change the same info object.
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (info.getDownloadState()) {
                        case 0:
                        case 6:
                            // With no network the item is marked 1 and its progress redrawn before
                            // callback.start, so the row shows the pause look at once; with a
                            // network the state is not changed here.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                info.setDownloadState(1);
                                refreshProgressView(info);
                            }
                            callback.start(info);
                            break;
                        case 1:
                            // Example: state 1 becomes 6 and callback.pause runs; refreshButtons
                            // below then sees 6 and, on this tab, switches to the continue look.
                            info.setDownloadState(6);
                            callback.pause(info);
                            break;
                        case 3:
                            // Setting 7 first lets the refreshButtons call after the switch show
                            // the installing text.
                            info.setDownloadState(7);
                            refreshProgressView(info);
                            callback.install(info);
                            break;
                        // State 10 only calls start; the state itself is not changed here.
                        case 10:
                            callback.start(info);
                            break;
                        default:
                            break;
                    }
                    // The pressed look is cleared explicitly, then the button is restyled from the
                    // new state.
                    v.setPressed(false);
                    refreshButtons(info);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.cancel(info);
                }
            });
        } else if (tabName.equals(context.getString(R.string.str_installed))) {
            // Installed tab: app details and rating are shown and only the open button is visible;
            // the uninstall listener goes on the cancel button, which stays hidden.
            appDetailLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            stateButton.setVisibility(View.VISIBLE);
            stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_open_selector));
            stateButton.setIcons(R.drawable.icon_open, R.drawable.text_open);

            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.open(info);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.uninstall(info);
                }
            });
        } else if (tabName.equals(context.getString(R.string.str_updatable))) {
            // 设置最新版本号
            holder.setText(R.id.app_update_version,
                    String.format(context.getString(R.string.app_update_version),
                            info.getVersionName()));

            // While the state is 1 the row shows progress with only cancel; in any other state it
            // shows app details with only the upgrade button.
            if (info.getDownloadState() == 1) {
                appDetailLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

                cancelButton.setVisibility(View.VISIBLE);
                stateButton.setVisibility(View.GONE);
            } else {
                appDetailLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);

                cancelButton.setVisibility(View.GONE);
                stateButton.setVisibility(View.VISIBLE);
            }

            // Progress is filled even while detailLayout is hidden, so it is already current when
            // the row switches to progress.
            refreshProgress(info);
            ratingBar.setVisibility(View.GONE);
            updateVersionText.setVisibility(View.VISIBLE);

            stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_download_selector));
            stateButton.setIcons(R.drawable.icon_upgrade, R.drawable.text_upgrade);
            cancelButton.setBackground(context.getResources().getDrawable(R.drawable.btn_cancel_selector));
            cancelButton.setIcons(R.drawable.icon_cancel, R.drawable.text_cancel);

            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 开始下载更新版本
                    info.setDownloadState(1);
                    // Order matters: refreshItemState swaps in the progress block,
                    // refreshProgressView redraws it and refreshButtons (state 1 on this tab)
                    // hides upgrade and shows cancel, all before the callback runs.
                    refreshItemState(info);
                    refreshProgressView(info);
                    refreshButtons(info);
                    EventBus.getDefault().post("notifyDownload");
                    callback.update(info);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel Download
                    info.setDownloadState(5);
                    // The info is set to 5 and removed from MarketManager first; refreshItemState
                    // then shows app details and refreshButtons, for state 5 on this tab, brings
                    // back upgrade and hides cancel.
                    MarketManager.getInstance(context).removeDownloadInfo(info);
                    refreshItemState(info);
                    refreshButtons(info);
                    EventBus.getDefault().post("notifyDownload");
                    callback.cancelDownload(info);
                }
            });
        }
    }

    /**
     * The list passed here becomes both the base adapter's data and downloadInfos; every row uses
     * the item_apkinfo layout.
     */
    public AppDownloadAdapter(Context context, List<ApkDownloadInfo> dataSets, String tabName) {
        super(context, dataSets, R.layout.item_apkinfo);
        this.context = context;
        this.downloadInfos = dataSets;
        this.tabName = tabName;
    }

    /**
     * Writes into the current row's shared progress widgets and skips setText calls whose value
     * has not changed. Example: a bar at 35 with percent 40 is set to 40 and the text becomes 40%;
     * the size text is the downloaded size, a slash, then the total size, both formatted by
     * AppUtils.formatFileSize.
     */
    private void refreshProgress(ApkDownloadInfo apkDownloadInfo) {
        if (progressBar.getProgress() != apkDownloadInfo.getPercent()) {
            progressBar.setProgress(apkDownloadInfo.getPercent());
            progressText.setText(apkDownloadInfo.getPercent() + "%");
        }

        if (!fileText
                .getText()
                .equals(
                        AppUtils.formatFileSize(apkDownloadInfo.getDownloadSize()) + "/"
                                + AppUtils.formatFileSize(apkDownloadInfo.getFileSize()))) {
            fileText.setText(AppUtils.formatFileSize(apkDownloadInfo.getDownloadSize()) + "/"
                    + AppUtils.formatFileSize(apkDownloadInfo.getFileSize()));
        }

        // Only state 6 shows the pause label; any other state empties the label.
        if (apkDownloadInfo.getDownloadState() == 6) {
            stateText.setText(R.string.str_pause);
        } else {
            if (!stateText.getText().equals("")) {
                stateText.setText("");
            }
        }
    }

    /**
     * Linear search matching both file name and id; on a match the list entry is replaced by the
     * given object so later binds draw the caller's updated copy. Returns -1 when nothing matches,
     * including for an empty list.
     */
    private int findPosition(ApkDownloadInfo info) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            ApkDownloadInfo downloadInfo = downloadInfos.get(i);
            if (downloadInfo.getFileName().equals(info.getFileName())
                    && downloadInfo.getId() == info.getId()) {
                downloadInfos.set(i, info);
                return i;
            }
        }
        return -1;
    }

    /**
     * 刷新整个Item的状态
     *
     * @param info 应用信息
     */
    public final void refreshItemState(ApkDownloadInfo info) {
        View v = null;
        int position = findPosition(info);
        // Rows outside the visible range have no child view, so the call returns and the row is
        // drawn on its next bind. Example: first visible 4, last 9, position 6 gives child index
        // 2.
        if (position == -1
                || gridView.getFirstVisiblePosition() > position
                || gridView.getLastVisiblePosition() < position) {
            return;
        }
        v = gridView.getChildAt(findPosition(info) - gridView.getFirstVisiblePosition());
        // Only the two layout fields are reloaded from this row; the progress widgets used by
        // refreshProgress stay as last assigned.
        detailLayout = (RelativeLayout) v.findViewById(R.id.download_detail_layout);
        appDetailLayout = (RelativeLayout) v.findViewById(R.id.app_detail_layout);

        // States 1 and 2 show the progress block; every other state shows the app details.
        if (info.getDownloadState() == 1
                || info.getDownloadState() == 2) {
            refreshProgress(info);
            detailLayout.setVisibility(View.VISIBLE);
            appDetailLayout.setVisibility(View.GONE);
        } else {
            refreshProgress(info);
            detailLayout.setVisibility(View.GONE);
            appDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws only the progress part of a visible row, reloading the four shared progress fields
     * from that row before refreshProgress writes to them.
     */
    public final void refreshProgressView(ApkDownloadInfo info) {
        View v = null;
        int position = findPosition(info);
        if (position == -1
                || gridView.getFirstVisiblePosition() > position
                || gridView.getLastVisiblePosition() < position) {
            return;
        }
        v = gridView.getChildAt(findPosition(info) - gridView.getFirstVisiblePosition());
        progressBar = (ProgressBar) v.findViewById(R.id.download_progressbar);
        stateText = (TextView) v.findViewById(R.id.download_state_text);
        progressText = (TextView) v.findViewById(R.id.download_progress_text);
        fileText = (TextView) v.findViewById(R.id.download_file_text);
        refreshProgress(info);
    }

    /**
     * 只刷新Item的Button的状态
     * 
     * @param info apk信息
     */
    public final void refreshButtons(ApkDownloadInfo info) {
        View v = null;
        int position = findPosition(info);
        if (position == -1
                || gridView.getFirstVisiblePosition() > position
                || gridView.getLastVisiblePosition() < position) {
            return;
        }
        v = gridView.getChildAt(findPosition(info) - gridView.getFirstVisiblePosition());
        // Both button fields are reloaded from this row so the styling below lands on it.
        stateButton = (DownloadButton) v.findViewById(R.id.download_state_btn);
        cancelButton = (DownloadButton) v.findViewById(R.id.download_cancel_btn);

        // On the updatable tab, states 1 and 2 hide the state button and show cancel; on the
        // download tab they show pause; the installed tab keeps its open look for 1, 2, 3 and 7.
        switch (info.getDownloadState()) {
            case 1:
            case 2:
                if (tabName.equals(context.getString(R.string.str_updatable))) {
                    stateButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                }
                if (!tabName.equals(context.getString(R.string.str_installed))) {
                    stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_download_selector));
                    stateButton.setIcons(R.drawable.icon_pause, R.drawable.text_pause);
                }
                break;
            case 3:
                if (!tabName.equals(context.getString(R.string.str_installed))) {
                    stateButton.setBackgroundResource(R.drawable.btn_install_selector);
                    stateButton.setIcons(R.drawable.icon_install, R.drawable.text_install);
                }
                break;
            case 7:
                if (!tabName.equals(context.getString(R.string.str_installed))) {
                    stateButton.setBackgroundResource(R.drawable.btn_install_selector);
                    stateButton.setSrc(R.drawable.text_installing);
                }
                break;
            // State 8 shows the open look on every tab.
            case 8:
                stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_open_selector));
                stateButton.setIcons(R.drawable.icon_open, R.drawable.text_open);
                break;
            // States 5 and 6 reverse the updatable tab's buttons, while on the download tab they
            // show continue.
            case 5:
            case 6:
                if(tabName.equals(context.getString(R.string.str_updatable))) {
                    stateButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else if (tabName.equals(context.getString(R.string.str_download))) {
                    stateButton.setBackground(context.getResources().getDrawable(R.drawable.btn_install_selector));
                    stateButton.setIcons(R.drawable.icon_continue, R.drawable.text_continue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once when no list was given; otherwise it collects every item whose state is not
     * 3 and passes them to callback.startAll.
     */
    public final void downloadAll() {
        if (downloadInfos == null) {
            return;
        }
        List<ApkDownloadInfo> packages = new ArrayList<ApkDownloadInfo>();
        for (ApkDownloadInfo dw : downloadInfos) {
            if (dw.getDownloadState() != 3) {
                packages.add(dw);
            }
        }
        // Without a network each collected item is set to 1 and its row redrawn before the
        // callback, so the rows show pause at once; with a network the states are not changed
        // here.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            for (ApkDownloadInfo packageInfo : packages) {
                if (packageInfo.getDownloadState() != 3) {
                    packageInfo.setDownloadState(1);
                    refreshButtons(packageInfo);
                    refreshProgressView(packageInfo);
                    refreshButtons(packageInfo);
                }
            }
        }
        callback.startAll(packages);
    }
}
