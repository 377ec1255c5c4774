package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.ApkDetailsInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

final class DownloadInfoListCallable implements Callable {
    final MarketManager manager;
    final ArrayList apkDetails;

    DownloadInfoListCallable(MarketManager marketManager, ArrayList arrayList) {
        this.manager = marketManager;
        this.apkDetails = arrayList;
    }

    @Override
    public final Object call() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.apkDetails.iterator();
        while (it.hasNext()) {
            // Produces one result per input entry, in iteration order, so an empty input list
            // yields an empty list.
            arrayList.add(MarketManager.toDownloadInfo(this.manager, (ApkDetailsInfo) it.next()));
        }
        return arrayList;
    }
}
