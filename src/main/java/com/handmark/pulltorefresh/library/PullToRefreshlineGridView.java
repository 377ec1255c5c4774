/*
 * A pull-to-refresh wrapper, scrolled vertically only, whose refreshable view is a LineGridView.
 * createRefreshableView builds OverScrollLineGridView on API 9 and later and InternalLineGridView
 * below that, then tags it with a fixed id. The inner classes implement EmptyViewMethodAccessor so
 * that setEmptyView on the grid goes to this wrapper, while setEmptyViewInternal reaches the
 * grid's own implementation. The over-scroll subclass reports each over-scroll to OverScrollHelper
 * together with this wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshlineGridView extends PullToRefreshAdapterViewBase {

    public PullToRefreshlineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final int getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    @Override
    protected final View createRefreshableView(Context context, AttributeSet attrs) {
        final LineGridView gridView;
        // GINGERBREAD is API level 9, the level where View.overScrollBy appears; older devices get
        // the grid without over-scroll reporting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new OverScrollLineGridView(context, attrs);
        } else {
            gridView = new InternalLineGridView(context, attrs);
        }
        // The grid always carries R.id.gridview from the library's resources, whichever class was
        // built.
        gridView.setId(R.id.gridview);
        return gridView;
    }
    
    class InternalLineGridView extends LineGridView implements EmptyViewMethodAccessor {

        public InternalLineGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Set the Empty View. {@link EmptyViewMethodAccessor#setEmptyView(View)}
         */
        public void setEmptyView(View emptyView) {
            // Calls made on the grid are redirected to the enclosing wrapper instead of the grid's
            // own empty-view handling.
            PullToRefreshlineGridView.this.setEmptyView(emptyView);
        }

        /**
         * @see EmptyViewMethodAccessor#setEmptyViewInternal(View)
         */
        public void setEmptyViewInternal(View emptyView) {
            // Bypasses the redirect above and hands the view to the grid's inherited setEmptyView.
            super.setEmptyView(emptyView);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class OverScrollLineGridView extends InternalLineGridView {

        public OverScrollLineGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The framework result is computed first and returned unchanged, so the helper call
            // cannot alter over-scroll behaviour.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverScrollHelper.overScrollBy(PullToRefreshlineGridView.this, deltaX, scrollX, deltaY, scrollY,
                    isTouchEvent);

            return returnValue;
        }
    }
}
