// Stand-in for the PullToRefresh library's OverScrollHelper, which there moves the header or footer with the
// refreshable view's own over-scroll. This stand-in draws no header or footer, and PullToRefreshBase measures the
// pull from the touch events, so an over-scroll of the refreshable view needs nothing more.
package com.handmark.pulltorefresh.library;

public final class OverScrollHelper {

    private OverScrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
    }
}
