/*
 * Shows one brand column's apps as a paged list under a poster header, and keeps each row's
 * download and install state current. onCreate reads the column id, request URL and poster URL
 * from the launching intent and asks MarketManager for the first page. Page results arrive as
 * MarketEvent on the main thread, where they are appended to apkInfoList and the adapter is built
 * or refreshed. Pull-to-refresh requests the next page after a short delay while pages remain.
 * From onResume until onPause the activity is registered on the EventBus and installed as the
 * DownloadHandler's listener, so it gets page results and download callbacks during that window.
 */
package com.mimelor.mobile.appmarket.brandzone;

import io.reactivex.functions.Consumer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ApkInfoAdapter;
import com.mimelor.mobile.appmarket.application.MarketMobileApplication;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrandZoneDetailActivity extends TopActionBarActivity {
    @BindView(R.id.brand_zone_refresh_list_view)
    PullToRefreshListView mBrandZoneRefreshListView;
    /** 页面log关键字 */
    private static final String TAG = BrandZoneDetailActivity.class.getSimpleName();

    private ListView listView = null;
    private ApkInfoAdapter adapter = null;
    private List<ApkDownloadInfo> apkInfoList = null;
    /**
     * Both counters are overwritten from each page event (arg3 and arg2), and loadMoreTask
     * compares them to decide whether another page exists.
     */
    private int totalPages = 0;
    private int currentPage = 0;

    private Handler handler = new Handler();
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public final void onRefresh() {
            // Posting with a delay leaves a window in which a RESET pull event can still remove
            // the task before any request is sent.
            handler.postDelayed(loadMoreTask, 400L);
        }
    };

    private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public final void onPullEvent(PullToRefreshBase.State state) {
            switch (state) {
                // When the pull resets, the pending load is dropped and in-flight requests tagged
                // TAG are cancelled, so an abandoned pull appends no page.
                case RESET:
                    handler.removeCallbacks(loadMoreTask);
                    NetworkManager.getRequestQueue().cancelAll(TAG);
                    break;

                default:
                    break;
            }
        }
    };

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public final void run() {
            // Example: with totalPages 3, currentPage 2 passes (2 <= 2) and page 3 is requested;
            // once an event sets currentPage to 3 the else branch runs.
            if (currentPage <= totalPages - 1) {
                MarketManager.getInstance(BrandZoneDetailActivity.this)
                             .loadAppPage(TAG, BrandZoneDetailActivity.this.getIntent()
                                                                           .getIntExtra("param_column_id", 0),
                                          BrandZoneDetailActivity.this.getIntent().getStringExtra(
                                                  "param_request_url"),
                                          currentPage + 1);
            } else {
                // No request is sent on this branch, so no event will end the refresh; it has to
                // be ended here.
                mBrandZoneRefreshListView.onRefreshComplete();
                HintToast.getInstance(BrandZoneDetailActivity.this)
                         .showResMessage(R.string.no_more_search_result);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionbar_type", 1);
            // The list position counts header rows, so the header count is subtracted to get the
            // apkInfoList index. With one header, position 1 opens apkInfoList.get(0).
            bundle.putString("param_detail_url",
                             apkInfoList.get(position
                                     - listView.getHeaderViewsCount()).getDetailsUrl());
            AppUtils.startActivityInNewTask(BrandZoneDetailActivity.this,
                                            AppDetailsActivity.class, bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrandZoneRefreshListView.setOnRefreshListener(onRefreshListener);
        mBrandZoneRefreshListView.setOnPullEventListener(onPullEventListener);
        listView = mBrandZoneRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(onItemClickListener);

        // The header is inflated against the list only for its layout params and is not attached.
        // It is then added with selectable set to false.
        ListView.LayoutParams params= new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                                                       ListView.LayoutParams.WRAP_CONTENT);
        View headView=getLayoutInflater().inflate(R.layout.my_header, mBrandZoneRefreshListView, false);
        headView.setLayoutParams(params);
        listView.addHeaderView(headView, null, false);
        ImageView headerImage = headView.findViewById(R.id.brand_zone_detail_header);
        NetworkManager.displayImage(getIntent().getStringExtra("param_poster_url"), headerImage);
        // Asks for page currentPage, which is still 0 here. The result comes back through
        // onEventMainThread, not as a return value.
        MarketManager.getInstance(this)
                     .loadAppPage(TAG, getIntent().getIntExtra("param_column_id", 0),
                                  getIntent().getStringExtra("param_request_url"),
                                  currentPage);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_brand_zone_detail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired; EventBus throws if
        // the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        // DownloadHandler is a shared singleton, so this replaces whatever listener was set
        // before; onPause clears it again.
        DownloadHandler.getInstance().listener = downloadListener;
        // Drops any earlier refresh under TAG, so at most one refresh subscription is pending.
        removeSubscription(TAG);
        // Skipped on the first resume, before any page has loaded.
        if (apkInfoList != null && apkInfoList.size() > 0) {
            addSubscription(TAG, MarketManager.getInstance(MarketMobileApplication.getInstance())
                                                          .refreshDownloadInfos(apkInfoList).subscribe(new Consumer<List<ApkDownloadInfo>>() {
                        @Override
                        public void accept(List<ApkDownloadInfo> resultList) {
                            // The refreshed list replaces the old reference, and setupAdapter
                            // passes it to the existing adapter.
                            apkInfoList = resultList;
                            setupAdapter();
                        }
                    }));
        }
    }

    /**
     * Builds the adapter once and gives it this activity as download manager, plus the root layout
     * and list view. Later calls only pass the current apkInfoList through setItems.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ApkInfoAdapter(BrandZoneDetailActivity.this, apkInfoList,
                                         getResources().getDimensionPixelOffset(R.dimen.padding_little));
            adapter.downloadManager = BrandZoneDetailActivity.this;
            adapter.layout = mRootLayout;
            adapter.listView = listView;
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(apkInfoList);
        }
    }

    @Override
    protected void onPause() {
        // Stops any refresh indicator that is still showing, because the result event will not
        // reach an unregistered activity.
        mBrandZoneRefreshListView.onRefreshComplete();
        EventBus.getDefault().unregister(this);
        DownloadHandler.getInstance().listener = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarketEvent marketEvent) {
        // Ends the refresh for every event, including codes this switch ignores.
        mBrandZoneRefreshListView.onRefreshComplete();
        switch (marketEvent.what) {
            // For code 6, arg2 carries the page just loaded, arg3 the total page count and obj the
            // page's items.
            case 6:
                currentPage = marketEvent.arg2;
                totalPages = marketEvent.arg3;
                List<ApkDownloadInfo> list = (List<ApkDownloadInfo>) marketEvent.obj;
                if (apkInfoList == null) {
                    apkInfoList = new ArrayList<>();
                }
                // A null page still updates the counters but leaves the list and adapter
                // unchanged.
                if (list != null) {
                    apkInfoList.addAll(list);
                    setupAdapter();
                    // Scrolls one row past the last visible row so the newly appended rows come
                    // into view.
                    listView.smoothScrollToPosition(listView.getLastVisiblePosition() + 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assigned to DownloadHandler in onResume. Each callback that changes a row checks for null
     * because callbacks can arrive before the first page has built the adapter.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onTaskAdded(ApkDownloadInfo apkDownloadInfo) {
        }

        @Override
        public void onTaskPaused(ApkDownloadInfo item) {
            //updata the ui
            Logger.debug(TAG, "downloading " + item.toString());
            if (adapter != null) {
                adapter.updateItem(item);
            }
        }

        @Override
        public void onTaskResumed(ApkDownloadInfo item) {
            Logger.debug(TAG, " success " + item.toString());
            if (adapter != null) {
                adapter.updateItem(item);
            }
        }

        @Override
        public void onTaskDiscarded(ApkDownloadInfo item) {
            Logger.debug(TAG, "onCancel" + item.toString());
            //updata the ui
            if (adapter != null) {
                adapter.updateItem(item);
            }
        }

        @Override
        public void onTaskInstalled(ApkDownloadInfo item) {
            Logger.debug(TAG, "Install Result " + item.getInstallResult());
            // The install result is compared with the localized success string. On any other
            // result the item's state is set to 6 before the row is updated; on success a toast
            // shows the stripped name.
            if (!item.getInstallResult().equals(getString(R.string.install_success))) {
                item.setDownloadState(6);
            } else {
                HintToast.getInstance(BrandZoneDetailActivity.this).showMessage(
                        AppUtils.stripApkExtension(item.getName())
                                + getString(R.string.str_installed_success)
                );
            }
            if (adapter != null) {
                adapter.updateItem(item);
            }
        }

        @Override
        public void onTaskUninstalled(ApkDownloadInfo item) {
            // Only shows a toast; the row is not updated for uninstalls.
            HintToast.getInstance(BrandZoneDetailActivity.this).showMessage(
                    AppUtils.stripApkExtension(item.getName())
                            + getString(R.string.apk_uninstall_success)
            );
            Logger.debug(TAG, "UnInstall Result " + item.getUninstallResult());
        }
    };


}
