package com.mimelor.mobile.appmarket.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.DownloadLauncher;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.NetworkUtils;
import com.mimelor.commonlibrary.util.PackageUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NetworkBroadcast extends BroadcastReceiver {
    private static final String TAG = NetworkBroadcast.class.getSimpleName();
    /**
     * Static, so it is shared across receiver instances. It holds whether Wi-Fi was already seen
     * as connected.
     */
    private static boolean wifiConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "intent.getAction() = " + intent.getAction());

        // Only connectivity changes are handled.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.info(TAG, "sIsWifiConnection" + wifiConnected);
            if (NetworkUtils.isWifiConnected(context)) {
                // Booked downloads resume only on the transition to Wi-Fi. Repeated broadcasts
                // while Wi-Fi stays up skip this block.
                if(NetworkUtils.isWifiConnected(context) != wifiConnected){
                    Logger.info(TAG, "isWIFIConnection");
                    List<ApkDownloadInfo> bookedInfos = MarketManager.getInstance(context).getWifiBookedInfos();
                    for (ApkDownloadInfo info : bookedInfos) {
                        long downloadedSize = PackageUtils.getDownloadedSize(info.getFileName());
                        // Zero bytes on disk means this booked download never began. That case is
                        // reported before it starts.
                        if(downloadedSize == 0) {
                            //若为空文件, 上报统计
                            MarketManager.getInstance(context).reportOperation(info.getStatisticsUrl(),
                                    "001", AppUtils.currentTimestamp());
                        }
                        //更新下载状态
                        info.setDownloadState(1);
                        //更新数据库中的下载信息
                        MarketManager.getInstance(context).updateDownloadInfo(info);
                        //开始下载
                        DownloadLauncher.getInstance(context).startDownload(info, 3);
                    }
                    //通知Wi-Fi已重新连接
                    EventBus.getDefault().post("notifyWifiReconnected");
                    // Set after the loop, so later broadcasts on the same Wi-Fi connection do
                    // nothing.
                    wifiConnected = true;
                }
            } else {
                // Reset so the next Wi-Fi connection resumes booked downloads again.
                wifiConnected = false;
            }
        }
    }
}
