/*
 * Handles the update-check reply: the result becomes the manager's apkUpdateInfo, which is then
 * posted as event 10.
 */
package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.ApkDetectionUpdate;
import com.mimelor.commonlibrary.entity.MarketResponse;
import com.mimelor.commonlibrary.http.ResponseHandler;
import com.vincestyling.netroid.NetroidError;

import org.greenrobot.eventbus.EventBus;

public final class UpdateCheckHandler extends ResponseHandler {
    final MarketManager manager;

    public UpdateCheckHandler(MarketManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object result) {
        MarketResponse response = (MarketResponse) result;
        if (response == null || response.getResult() == null) {
            // An empty reply and a network error both post a bare MarketEvent and keep any earlier
            // apkUpdateInfo.
            EventBus.getDefault().post(new MarketEvent());
            return;
        }
        // Stored before posting, so a listener can read it from the manager as well as from the
        // event.
        this.manager.apkUpdateInfo = MarketManager.createUpdateInfo((ApkDetectionUpdate) response.getResult());
        EventBus.getDefault().post(new MarketEvent(10, this.manager.apkUpdateInfo));
    }

    @Override
    public final void onError(NetroidError error) {
        EventBus.getDefault().post(new MarketEvent());
    }
}
