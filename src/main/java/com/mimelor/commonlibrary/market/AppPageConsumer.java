/*
 * Posts event 6 once a page's items are converted, carrying the download-info list, the list
 * position the handler was built with, and the page's current and total page numbers.
 */
package com.mimelor.commonlibrary.market;

import io.reactivex.functions.Consumer;

import com.mimelor.commonlibrary.entity.AppListPage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class AppPageConsumer implements Consumer {
    final AppPageHandler handler;
    final AppListPage page;

    AppPageConsumer(AppPageHandler appPageHandler, AppListPage appListPage) {
        this.handler = appPageHandler;
        this.page = appListPage;
    }

    @Override
    public final void accept(Object result) {
        EventBus.getDefault().post(new MarketEvent(6, (List) result, this.handler.position, this.page.getCurrentPage(), this.page.getTotalPage()));
    }
}
