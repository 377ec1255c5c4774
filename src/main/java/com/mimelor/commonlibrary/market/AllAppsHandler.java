/*
 * Handles each page of the all-apps request chain by appending the page's items to the manager's
 * apkDetailsList. Before the last page it asks loadAllApps for the next page under the same tag;
 * after the last page it converts the whole list to a map and hands that map to AllAppsConsumer.
 */
package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.AppListPage;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.vincestyling.netroid.NetroidError;

import org.greenrobot.eventbus.EventBus;

final class AllAppsHandler extends ResponseHandler {
    final MarketManager manager;
    final String tag;

    AllAppsHandler(MarketManager manager, String tag) {
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public final void onSuccess(Object result) {
        MarketResponse marketResponse = (MarketResponse) result;
        // An empty reply posts event 13 and ends the chain; items from earlier pages stay in the
        // list until page 1 is loaded again.
        if (marketResponse == null || marketResponse.getResult() == null) {
            EventBus.getDefault().post(new MarketEvent(13, null));
            return;
        }
        com.logging.util.Logger.log(this.tag, "requestSearchAllList:" + ((AppListPage) marketResponse.getResult()).toString());
        this.manager.apkDetailsList.addAll(((AppListPage) marketResponse.getResult()).getPageList());
        // Keeps requesting pages until the last one has arrived
        if (((AppListPage) marketResponse.getResult()).getCurrentPage() != ((AppListPage) marketResponse.getResult()).getTotalPage()) {
            // With totalPage 3, page 1 leads here to request page 2, page 2 requests page 3, and
            // page 3 takes the else branch.
            this.manager.loadAllApps(this.tag, ((AppListPage) marketResponse.getResult()).getCurrentPage() + 1);
        } else {
            // The Disposable is stored so that the next loadAllApps or cancelRequests can dispose
            // the conversion.
            this.manager.requests.put("request_all_app_list", MarketManager.toDownloadInfoMap(this.manager, this.manager.apkDetailsList).subscribe(new AllAppsConsumer(this)));
        }
    }

    @Override
    public final void onError(NetroidError error) {
        EventBus.getDefault().post(new MarketEvent(5, null));
    }
}
