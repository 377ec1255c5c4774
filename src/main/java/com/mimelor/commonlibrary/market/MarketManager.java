/*
 * Process-wide client for the app market: it loads categories, then per-category columns, app
 * pages, full app lists and searches over HTTP. It reports each outcome as a MarketEvent on the
 * default EventBus instead of returning it. The app list calls need categories loaded first, and
 * the selected category is the one whose name matches the grade saved in preferences. Details are
 * converted into download infos on an io thread and delivered on the main thread, and pending
 * conversions' Disposables are kept in requests by key so that a newer call or cancelRequests can
 * drop them. downloadInfos, keyed by app id, is the shared download state that the getters filter.
 */
package com.mimelor.commonlibrary.market;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.AgeGradeInfo;
import com.mimelor.commonlibrary.entity.ApkDetailsInfo;
import com.mimelor.commonlibrary.entity.ApkDetectionUpdate;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.entity.ColumnInfo;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.entity.PictureInfo;
import com.mimelor.commonlibrary.http.HttpTool;
import com.mimelor.commonlibrary.http.RequestParams;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.mimelor.commonlibrary.parser.ResponseParsers;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.vincestyling.netroid.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class MarketManager {
    private static final String TAG = MarketManager.class.getSimpleName();
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static MarketManager instance = null;
    public Context context;
    /**
     * Set by loadCategories from the categories reply.
     */
    public String detectionUpdateUrl = null;
    public List<ColumnInfo> columns;
    /**
     * Set by UpdateCheckHandler before it posts event 10.
     */
    public ApkDownloadInfo apkUpdateInfo = null;
    /**
     * Null until loadCategories succeeds; while it is null, loadAppPage, loadAllApps and
     * searchApps post a bare MarketEvent.
     */
    public List<AgeGradeInfo.AppCategorysBean> categories;
    /**
     * Pending conversion subscriptions keyed "request_app_list" or "request_all_app_list". Putting
     * a key again replaces the older entry without disposing it, so the load methods dispose it
     * before enqueuing.
     */
    HashMap<String, Disposable> requests = new HashMap<>();
    /**
     * Accumulates items across all-apps pages; it is cleared when page 1 is requested and after
     * the map is built.
     */
    ArrayList<ApkDetailsInfo> apkDetailsList;
    /**
     * Replaced wholesale by AllAppsConsumer; the download getters read it through
     * copyDownloadInfos.
     */
    public HashMap<Integer, ApkDownloadInfo> downloadInfos;
    private List<PictureInfo> pictures = null;

    // Converts the details into a list of download infos off the main thread
    static Observable toDownloadInfoList(MarketManager manager, ArrayList list) {
        // Nothing runs until subscribed, and the subscriber's accept is called on the Android main
        // thread.
        return Observable.fromCallable(new DownloadInfoListCallable(manager, list)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    static ApkDownloadInfo toDownloadInfo(MarketManager manager, ApkDetailsInfo info) {
        // Uses the manager's application context.
        return new ApkDownloadInfo(manager.context, info);
    }

    // Converts the details into download infos keyed by id off the main thread
    static Observable toDownloadInfoMap(MarketManager manager, ArrayList list) {
        // a copy: a new first page of the list may clear the list meanwhile on the main thread
        return Observable.fromCallable(new DownloadInfoMapCallable(manager, new ArrayList(list))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts the list and the map empty, so handlers can add to and clear them without null
     * checks.
     */
    private MarketManager(Context context) {
        this.context = context;
        this.apkDetailsList = new ArrayList<>();
        this.downloadInfos = new HashMap<>();
    }

    public static MarketManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton holds no Activity; later calls
            // ignore their context argument.
            instance = new MarketManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Disposes each stored conversion so that no pending result is posted, then empties the map;
     * HTTP requests already enqueued are not cancelled here.
     */
    public final void cancelRequests() {
        if (this.requests != null) {
            Iterator<Disposable> it = this.requests.values().iterator();
            while (it.hasNext()) {
                it.next().dispose();
            }
            this.requests.clear();
        }
    }

    public final void loadCategories() {
        HttpTool.enqueue(TAG, "http://epg.appmarket.example:8290/epgserver/appcenter/getAppCategorys?code=APPMARKET", new ResponseParsers.AgeGradeResponseParser(), new ResponseHandler() {
            @Override
            public final void onSuccess(Object result) {
                MarketResponse marketResponse = (MarketResponse) result;
                // A null reply, a null result or an empty category list posts event 1 and leaves
                // earlier categories as they were.
                if (marketResponse == null || marketResponse.getResult() == null || ((AgeGradeInfo) marketResponse.getResult()).getAppCategorys().size() <= 0) {
                    EventBus.getDefault().post(new MarketEvent(1, null));
                    return;
                }
                MarketManager.this.categories = ((AgeGradeInfo) marketResponse.getResult()).getAppCategorys();
                MarketManager.this.detectionUpdateUrl = ((AgeGradeInfo) marketResponse.getResult()).getDetectionUpdateUrl();
                // Categories and the update-detection URL are stored before event 0 is posted, so
                // listeners can call the load methods right away.
                EventBus.getDefault().post(new MarketEvent(0, null));
            }

            @Override
            public final void onError(NetroidError netroidError) {
                EventBus.getDefault().post(new MarketEvent(1, netroidError));
            }
        });
    }

    public final void loadCategoryApps() {
        // Without categories this posts event 3 at once; otherwise it fetches the column list of
        // the selected category.
        if (this.categories == null || this.categories.size() <= 0) {
            EventBus.getDefault().post(new MarketEvent(3, null));
        } else {
            HttpTool.enqueue(TAG, this.categories.get(getSelectedCategoryIndex()).getCategoryListUrl(), new ResponseParsers.ColumnListResponseParser(), new ResponseHandler() {
                @Override
                public final void onSuccess(Object result) {
                    MarketResponse marketResponse = (MarketResponse) result;
                    if (marketResponse == null || marketResponse.getResult() == null || ((List) marketResponse.getResult()).size() <= 0) {
                        EventBus.getDefault().post(new MarketEvent(3, null));
                        return;
                    }
                    // Columns are replaced only on a non-empty reply; success posts event 2, and
                    // any other outcome posts event 3.
                    MarketManager.this.columns = (List) marketResponse.getResult();
                    EventBus.getDefault().post(new MarketEvent(2, null));
                }

                @Override
                public final void onError(NetroidError netroidError) {
                    EventBus.getDefault().post(new MarketEvent(3, null));
                }
            });
        }
    }

    public final void loadAppPage(String requestTag, int position, String url, int page) {
        // Cancels queued requests with the same tag first, so only the newest page request for
        // that tag can answer.
        NetworkManager.getRequestQueue().cancelAll(requestTag);
        if (this.categories == null) {
            EventBus.getDefault().post(new MarketEvent());
            return;
        }
        // Disposes a conversion still pending from an earlier page, so its event 6 is not posted.
        if (this.requests.containsKey("request_app_list")) {
            this.requests.get("request_app_list").dispose();
        }
        RequestParams params = new RequestParams();
        params.put("currentPage", page);
        params.put("pageSize", 20);
        HttpTool.enqueue(requestTag, url, params, new ResponseParsers.AppListResponseParser(), new AppPageHandler(this, position));
    }

    public final void loadAllApps(String requestTag, int page) {
        NetworkManager.getRequestQueue().cancelAll(requestTag);
        if (this.categories == null) {
            EventBus.getDefault().post(new MarketEvent());
            return;
        }
        RequestParams params = new RequestParams();
        params.put("currentPage", page);
        // Pages hold 500 items; AllAppsHandler calls back here with page + 1 and the same tag
        // until the last page arrives.
        params.put("pageSize", 500);
        String url = "" + this.categories.get(getSelectedCategoryIndex()).getAppSearchUrl();
        // Only the first page clears the accumulated list, so later pages append to it.
        if (page == 1) {
            this.apkDetailsList.clear();
        }
        // A pending map conversion from an earlier chain is disposed, so its map never replaces
        // downloadInfos.
        if (this.requests.containsKey("request_all_app_list")) {
            this.requests.get("request_all_app_list").dispose();
        }
        HttpTool.enqueue(requestTag, url, params, new ResponseParsers.AppListResponseParser(), new AllAppsHandler(this, requestTag));
    }

    public final void searchApps(String requestTag, String keyword, int page) {
        NetworkManager.getRequestQueue().cancelAll(requestTag);
        if (this.categories == null) {
            EventBus.getDefault().post(new MarketEvent());
            return;
        }
        // The keyword is appended directly to the selected category's search URL, while paging
        // goes in the parameters.
        String url = this.categories.get(getSelectedCategoryIndex()).getAppSearchUrl() + keyword;
        RequestParams params = new RequestParams();
        params.put("currentPage", page);
        params.put("pageSize", 20);
        HttpTool.enqueue(requestTag, url, params, new ResponseParsers.AppListResponseParser(), new SearchHandler(this));
    }

    public static void reportOperation(String url, String userId, String operateDate) {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("operateDate", operateDate);
        // The handler is null, so the reply is parsed but nothing is posted.
        HttpTool.enqueue(TAG, url, params, new ResponseParsers.StatisticsResponseParser(), null);
    }

    /**
     * Updates the given objects in place on an io thread and emits that same list on the main
     * thread.
     */
    public final Observable<List<ApkDownloadInfo>> refreshDownloadInfos(final List<ApkDownloadInfo> infos) {
        return Observable.fromCallable(new Callable() {
            @Override
            public final Object call() {
                for (ApkDownloadInfo info : infos) {
                    info.setDownloadSize(PackageUtils.getDownloadedSize(info.getFileName()));
                    // Example: 30 of 120 bytes downloaded gives 25; the int cast truncates any
                    // fraction of the double result.
                    info.setPercent((int) (((info.getDownloadSize() * 100.0d) / info.getFileSize())));
                    info.setInstallResult("");
                    info.setUninstallResult("");
                    info.setDownloadState(info.getFileState(context));
                    // In state 8 the old version is read from the installed package; otherwise it
                    // is the entry's own version name.
                    info.setOldVersionName(info.getDownloadState() == 8 ? PackageUtils.getVersionName(context, info.getPackageName()) : info.getVersionName());
                }
                return infos;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static ApkDownloadInfo createUpdateInfo(ApkDetectionUpdate update) {
        return new ApkDownloadInfo(update);
    }

    /**
     * Searches the categories in order for the one named like the saved grade. With categories [A,
     * B] and grade B it returns 1; with no match or an unset grade it returns 0, so the first
     * category is the default.
     */
    private int getSelectedCategoryIndex() {
        if (this.categories != null) {
            for (int i = 0; i < this.categories.size(); i++) {
                if (this.categories.get(i).getCategoryName().equals(getSelectedGrade())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    public final void updateDownloadInfo(ApkDownloadInfo info) {
        // Only replaces an id already present and ignores unknown ids, so only AllAppsConsumer's
        // map sets the key set.
        if (this.downloadInfos.containsKey(info.getId())) {
            this.downloadInfos.put(info.getId(), info);
        }
    }

    public final void removeDownloadInfo(ApkDownloadInfo info) {
        if (this.downloadInfos.containsKey(info.getId())) {
            // Works on the stored entry, not the argument, and leaves it in the map with size 0,
            // percent 0 and state 5.
            ApkDownloadInfo storedInfo = this.downloadInfos.get(info.getId());
            PackageUtils.deleteApkFiles(DownloadPaths.APK_DIR + storedInfo.getFileName());
            // Both the finished file and its .tmp counterpart are deleted.
            PackageUtils.deleteApkFiles(DownloadPaths.APK_DIR + storedInfo.getFileName() + ".tmp");
            storedInfo.setDownloadSize(0L);
            storedInfo.setPercent(0);
            storedInfo.setDownloadState(5);
            com.logging.util.Logger.log(TAG, "removeDownloadInfo: " + storedInfo.getName() + " DownloadState: " + storedInfo.getDownloadState());
        }
    }

    // the download tab calls these three on an io thread: they copy the map under the lock AllAppsConsumer clears it in
    private synchronized ArrayList<ApkDownloadInfo> copyDownloadInfos() {
        // Returns a snapshot list, so callers can iterate without the lock while AllAppsConsumer
        // swaps the map.
        return new ArrayList<>(this.downloadInfos.values());
    }

    public final LinkedList<ApkDownloadInfo> getDownloadingInfos() {
        LinkedList<ApkDownloadInfo> linkedList = new LinkedList<>();
        if (this.downloadInfos != null) {
            for (ApkDownloadInfo info : copyDownloadInfos()) {
                // Entries in states 8, 5 and 0 are skipped, and every other state counts as
                // downloading.
                if (!(info.getDownloadState() == 8 || info.getDownloadState() == 5 || info.getDownloadState() == 0)) {
                    linkedList.add(info);
                }
            }
        }
        return linkedList;
    }

    public final LinkedList<ApkDownloadInfo> getInstalledInfos(Context context) {
        LinkedList<ApkDownloadInfo> linkedList = new LinkedList<>();
        if (this.downloadInfos != null) {
            for (ApkDownloadInfo info : copyDownloadInfos()) {
                // Keeps the entries whose package PackageUtils reports as installed.
                if (PackageUtils.isPackageInstalled(context, info.getPackageName())) {
                    linkedList.add(info);
                }
            }
        }
        return linkedList;
    }

    public final LinkedList<ApkDownloadInfo> getVersionMatchedInfos(Context context) {
        LinkedList<ApkDownloadInfo> linkedList = new LinkedList<>();
        if (this.downloadInfos != null) {
            for (ApkDownloadInfo info : copyDownloadInfos()) {
                // Keeps the entries for which PackageUtils.isOutdated holds against the entry's
                // version code.
                if (PackageUtils.isOutdated(context, info.getPackageName(), info.getVersionCode())) {
                    linkedList.add(info);
                }
            }
        }
        return linkedList;
    }

    public final ArrayList<ApkDownloadInfo> getWifiBookedInfos() {
        ArrayList<ApkDownloadInfo> arrayList = new ArrayList<>();
        if (this.downloadInfos != null) {
            for (ApkDownloadInfo info : this.downloadInfos.values()) {
                // Collects the entries in state 10 straight from the map's values, not from a
                // copy.
                if (info.getDownloadState() == 10) {
                    arrayList.add(info);
                }
            }
        }
        return arrayList;
    }

    public final void saveSelectedGrade(String grade) {
        // Stored under "app_select_grade"; getSelectedCategoryIndex reads it, so later loads
        // follow the saved grade.
        AppUtils.putString(this.context, "app_select_grade", grade);
    }

    public final String getSelectedGrade() {
        return AppUtils.getString(this.context, "app_select_grade");
    }
}
