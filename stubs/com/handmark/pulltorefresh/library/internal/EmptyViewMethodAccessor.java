// Stand-in for the PullToRefresh library's EmptyViewMethodAccessor: lets the wrapper set the inner view's empty view.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
