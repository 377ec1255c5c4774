// Stand-in for the PullToRefresh library's PullToRefreshListView, with the top-view tracking the home page uses:
// the listener hears onTopViewHide() when the list scrolls away from its top and onTopViewShow() when it comes back;
// topViewShown is true while the top view is shown, animationing while the caller animates it (no change is reported then).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public interface TopViewHideOrShowListener {
        void onTopViewHide();

        void onTopViewShow();
    }

    public boolean topViewShown = true;
    public boolean animationing = false;
    private TopViewHideOrShowListener topViewListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (topViewListener == null || animationing) {
                    return;
                }
                if (topViewShown && firstVisibleItem > 0) {
                    topViewShown = false;
                    topViewListener.onTopViewHide();
                } else if (!topViewShown && firstVisibleItem == 0) {
                    topViewShown = true;
                    topViewListener.onTopViewShow();
                }
            }
        });
    }

    @Override
    public final int getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    /** The inner list: an empty view set on it goes to the wrapper, which shows it in the list's place. */
    final class InternalListView extends ListView implements EmptyViewMethodAccessor {
        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    public void setTopViewHideOrShowListener(TopViewHideOrShowListener listener) {
        topViewListener = listener;
    }

    public void setAnimationing(boolean animationing) {
        this.animationing = animationing;
    }
}
