/*
 * Shows one app manager tab in an AppGridView, where the tab name picks which MarketManager list
 * is loaded and whether the download-all bar is shown. The list, tab name, host activity as
 * callback and the grid are handed to an AppDownloadAdapter. A DownloadListener turns task events
 * into the adapter's refresh calls, and into toasts and EventBus posts for install and uninstall
 * results. On the download tab a toggle pauses or restarts all items. tabName must be set before
 * onViewCreated, and the host activity must implement AppManagerCallback.
 */
package com.mimelor.mobile.appmarket.appmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.widget.AppGridView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * tabName must be assigned by whoever creates the fragment before its view is created, since
 * onViewCreated compares it at once.
 */
public class AppManagerPageFragment extends Fragment {
    static final String TAG = AppManagerPageFragment.class.getSimpleName();

    /** tab name：下载、已安装、可升级 **/
    String tabName;
    /** Arraylist of app's info **/
    List<ApkDownloadInfo> downloadInfos;
    /**
     * Obtained in onAttach, which runs before the view callbacks, so onViewCreated can load lists
     * from it.
     */
    MarketManager downloadManager;
    AppDownloadAdapter adapter;
    /**
     * Created in onViewCreated and released from DownloadHandler in onDestroy.
     */
    DownloadListener downloadListener;

    private AppGridView gridView;
    TextView downloadNumText;

    /**
     * Bar holding the download-all toggle; visible only on the download tab.
     */
    private RelativeLayout sutTab;
    private ToggleButton toggleAll;

    @Override
    public void onAttach(Activity activity) {
        downloadManager = MarketManager.getInstance(activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_gridview, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (AppGridView) view.findViewById(R.id.app_grid_view_id);
        sutTab = (RelativeLayout)view.findViewById(R.id.download_sut_tab);
        downloadNumText = (TextView) view.findViewById(R.id.download_num);
        toggleAll = (ToggleButton) view.findViewById(R.id.btn_download_all);

        // Each tab loads its own list; a tab name matching none of the three leaves downloadInfos
        // null.
        if (tabName.equals(getString(R.string.str_download))) {
            downloadInfos = downloadManager.getDownloadingInfos();
            sutTab.setVisibility(View.VISIBLE);
        } else if (tabName.equals(getString(R.string.str_installed))) {
            downloadInfos = downloadManager.getInstalledInfos(getActivity());
            sutTab.setVisibility(View.GONE);
        } else if (tabName.equals(getString(R.string.str_updatable))) {
            downloadInfos = downloadManager.getVersionMatchedInfos(getActivity());
            sutTab.setVisibility(View.GONE);
        }

        adapter = new AppDownloadAdapter(getActivity(), downloadInfos, tabName);
        // The host activity receives every row action; the cast throws if it does not implement
        // AppManagerCallback.
        adapter.callback = (AppManagerCallback) getActivity();

        // The adapter needs the grid to map item positions to visible children, so it gets the
        // grid before the grid starts drawing.
        adapter.gridView = gridView;
        gridView.setAdapter(adapter);

        downloadListener = new DownloadListener() {
            @Override
            public void onTaskAdded(ApkDownloadInfo downloadInfo) {
            }

            @Override
            public void onTaskPaused(ApkDownloadInfo downloadInfo) {
                // On the updatable tab a pause also switches the row between progress and details;
                // on other tabs only progress and buttons are redrawn.
                if (tabName.equals(getString(R.string.str_updatable))) {
                    adapter.refreshItemState(downloadInfo);
                }
                adapter.refreshProgressView(downloadInfo);
                adapter.refreshButtons(downloadInfo);
            }

            @Override
            public void onTaskResumed(ApkDownloadInfo downloadInfo) {
                Logger.log(TAG, " success " + downloadInfo.toString());
                adapter.refreshProgressView(downloadInfo);
                adapter.refreshButtons(downloadInfo);
            }

            @Override
            public void onTaskDiscarded(ApkDownloadInfo downloadInfo) {
                Logger.log(TAG, "onCancel" + downloadInfo.toString());
                // Only items in state 5 are also removed from MarketManager's list.
                if (downloadInfo.getDownloadState() == 5) {
                    downloadManager.removeDownloadInfo(downloadInfo);
                }
                if (tabName.equals(getString(R.string.str_updatable))) {
                    adapter.refreshItemState(downloadInfo);
                    adapter.refreshButtons(downloadInfo);
                } else {
                    adapter.refreshProgressView(downloadInfo);
                    adapter.refreshButtons(downloadInfo);
                }
            }

            @Override
            public void onTaskInstalled(ApkDownloadInfo downloadInfo) {
                // The install result string is used as a format with the app name.
                Logger.log(TAG, "Install Result: " + String.format(downloadInfo.getInstallResult(), downloadInfo.getName()));

                // Success is detected by comparing the result with the localized install_success
                // text; any other result sets state 6 and passes the info to the host's update
                // action.
                if (downloadInfo.getInstallResult().equals(getString(R.string.install_success))) {
                    HintToast.getInstance(getActivity()).showMessage( AppUtils.stripApkExtension(downloadInfo.getName()) + getString(R.string.str_installed_success));
                    EventBus.getDefault().post("notifyDownload");
                } else {
                    downloadInfo.setDownloadState(6);
                    ((AppManagerCallback) getActivity()).update(downloadInfo);
                }
            }

            @Override
            public void onTaskUninstalled(ApkDownloadInfo downloadInfo) {
                HintToast.getInstance(getActivity()).showMessage(AppUtils.stripApkExtension(downloadInfo.getName()) + getString(R.string.apk_uninstall_success));
                Logger.log(TAG, "UnInstall Result: " + downloadInfo.getUninstallResult());
                EventBus.getDefault().post("notifyDownload");
                EventBus.getDefault().post("closeDialog");
            }
        };

        // Only the download tab wires the toggle; on the other tabs its bar is hidden.
        if (tabName.equals(getString(R.string.str_download))) {
            toggleAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (adapter != null) {
                        // Checked pauses all: each item not in state 3 is set to 6, its row
                        // redrawn, and the group passed to pauseAll. Unchecked hands off to
                        // adapter.downloadAll.
                        if (isChecked) {
                            // 全部暂停
                            if (adapter.downloadInfos != null) {
                                List<ApkDownloadInfo> packages = new ArrayList<ApkDownloadInfo>();
                                for (ApkDownloadInfo dw : adapter.downloadInfos) {
                                    if (dw.getDownloadState() != 3) {
                                        packages.add(dw);
                                    }
                                }
                                for (ApkDownloadInfo packageInfo : packages) {
                                    if (packageInfo.getDownloadState() != 3) {
                                        packageInfo.setDownloadState(6);
                                        adapter.refreshButtons(packageInfo);
                                        adapter.refreshProgressView(packageInfo);
                                        adapter.refreshButtons(packageInfo);
                                    }
                                }
                                adapter.callback.pauseAll(packages);
                            }
                        } else {
                            adapter.downloadAll();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the listener from DownloadHandler before the fragment is destroyed.
        DownloadHandler.getInstance().releaseListener(downloadListener);
        super.onDestroy();
    }


    /**
     * Returns 0 when no list was loaded, for example before onViewCreated or for an unmatched tab
     * name.
     */
    public final int getDownloadCount() {
        return downloadInfos != null ? downloadInfos.size() : 0;
    }
}
