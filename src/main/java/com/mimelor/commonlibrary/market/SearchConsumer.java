/*
 * Posts event 4 after a search page is converted, carrying the download-info list and the page's
 * current page, total page and total size numbers.
 */
package com.mimelor.commonlibrary.market;

import io.reactivex.functions.Consumer;

import com.mimelor.commonlibrary.entity.AppListPage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class SearchConsumer implements Consumer {
    final SearchHandler handler;
    final AppListPage page;

    SearchConsumer(SearchHandler searchHandler, AppListPage appListPage) {
        this.handler = searchHandler;
        this.page = appListPage;
    }

    @Override
    public final void accept(Object result) {
        EventBus.getDefault().post(new MarketEvent(4, (List) result, this.page.getCurrentPage(), this.page.getTotalPage(), this.page.getTotalSize()));
    }
}
