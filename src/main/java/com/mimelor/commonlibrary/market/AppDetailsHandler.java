/*
 * Turns a single app's details reply into an ApkDownloadInfo and posts it as event 8; an empty
 * reply and a network error both post event 9 with no payload.
 */
package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.ApkDetailsInfo;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.vincestyling.netroid.NetroidError;

import org.greenrobot.eventbus.EventBus;

public final class AppDetailsHandler extends ResponseHandler {
    final MarketManager manager;

    public AppDetailsHandler(MarketManager marketManager) {
        this.manager = marketManager;
    }

    @Override
    public final void onSuccess(Object result) {
        MarketResponse marketResponse = (MarketResponse) result;
        if (marketResponse == null || marketResponse.getResult() == null) {
            EventBus.getDefault().post(new MarketEvent(9, null));
        } else {
            // The conversion runs synchronously inside this callback, not through the io-scheduled
            // Observable that the list handlers use.
            EventBus.getDefault().post(new MarketEvent(8, MarketManager.toDownloadInfo(this.manager, (ApkDetailsInfo) marketResponse.getResult())));
        }
    }

    @Override
    public final void onError(NetroidError netroidError) {
        EventBus.getDefault().post(new MarketEvent(9, null));
    }
}
