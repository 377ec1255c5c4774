/*
 * Receives the id-keyed map built after the last all-apps page, swaps it in as the manager's
 * downloadInfos and posts event 12.
 */
package com.mimelor.commonlibrary.market;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

final class AllAppsConsumer implements Consumer {
    final AllAppsHandler handler;

    AllAppsConsumer(AllAppsHandler allAppsHandler) {
        this.handler = allAppsHandler;
    }

    @Override
    public final void accept(Object result) {
        HashMap hashMap = (HashMap) result;
        this.handler.manager.apkDetailsList.clear();
        // The manager itself is the lock, the same monitor its synchronized copyDownloadInfos
        // uses, so a copy never sees the map mid-swap.
        synchronized (this.handler.manager) {
            if (this.handler.manager.downloadInfos != null) {
                this.handler.manager.downloadInfos.clear();
            }
            this.handler.manager.downloadInfos = hashMap;
        }
        EventBus.getDefault().post(new MarketEvent(12, null));
    }
}
