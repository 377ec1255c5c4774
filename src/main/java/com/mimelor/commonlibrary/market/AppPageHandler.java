package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.AppListPage;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.vincestyling.netroid.NetroidError;

import org.greenrobot.eventbus.EventBus;

final class AppPageHandler extends ResponseHandler {
    final MarketManager manager;
    final int position;

    AppPageHandler(MarketManager marketManager, int position) {
        this.manager = marketManager;
        this.position = position;
    }

    @Override
    public final void onSuccess(Object result) {
        MarketResponse marketResponse = (MarketResponse) result;
        if (marketResponse == null || marketResponse.getResult() == null) {
            // Failure posts event 7 with the position and a page of 0; the network error path
            // below posts the same event.
            EventBus.getDefault().post(new MarketEvent(7, null, this.position, 0));
            return;
        }
        AppListPage appListPage = (AppListPage) marketResponse.getResult();
        // Stored under "request_app_list", which the next loadAppPage disposes before enqueuing,
        // so a slower earlier conversion does not post after a newer one.
        this.manager.requests.put("request_app_list", MarketManager.toDownloadInfoList(this.manager, appListPage.getPageList()).subscribe(new AppPageConsumer(this, appListPage)));
    }

    @Override
    public final void onError(NetroidError netroidError) {
        EventBus.getDefault().post(new MarketEvent(7, null, this.position, 0));
    }
}
