package com.mimelor.commonlibrary.market;

import com.mimelor.commonlibrary.entity.ApkDetailsInfo;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

final class DownloadInfoMapCallable implements Callable {
    final MarketManager manager;
    final ArrayList apkDetails;

    DownloadInfoMapCallable(MarketManager marketManager, ArrayList arrayList) {
        this.manager = marketManager;
        this.apkDetails = arrayList;
    }

    @Override
    public final Object call() {
        HashMap hashMap = new HashMap();
        Iterator it = this.apkDetails.iterator();
        while (it.hasNext()) {
            ApkDetailsInfo apkDetailsInfo = (ApkDetailsInfo) it.next();
            ApkDownloadInfo apkDownloadInfo = MarketManager.toDownloadInfo(this.manager, apkDetailsInfo);
            // For duplicate ids only the entry from the later item is kept; an empty list gives an
            // empty map.
            hashMap.put(apkDetailsInfo.getId(), apkDownloadInfo);
        }
        return hashMap;
    }
}
