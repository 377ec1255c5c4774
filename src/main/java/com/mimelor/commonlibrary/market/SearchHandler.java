/*
 * Handles a search reply by converting its page of items to download infos and passing them to
 * SearchConsumer.
 */
package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.AppListPage;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.vincestyling.netroid.NetroidError;

import org.greenrobot.eventbus.EventBus;

final class SearchHandler extends ResponseHandler {
    final MarketManager manager;

    SearchHandler(MarketManager marketManager) {
        this.manager = marketManager;
    }

    @Override
    public final void onSuccess(Object result) {
        MarketResponse marketResponse = (MarketResponse) result;
        if (marketResponse == null || marketResponse.getResult() == null) {
            // An empty reply posts event 4 with a null list, the same code a converted page posts,
            // while a network error posts event 5.
            EventBus.getDefault().post(new MarketEvent(4, null));
            return;
        }
        AppListPage appListPage = (AppListPage) marketResponse.getResult();
        // The Disposable is not stored in requests, so cancelRequests does not stop this
        // conversion.
        MarketManager.toDownloadInfoList(this.manager, appListPage.getPageList()).subscribe(new SearchConsumer(this, appListPage));
    }

    @Override
    public final void onError(NetroidError netroidError) {
        EventBus.getDefault().post(new MarketEvent(5, null));
    }
}
