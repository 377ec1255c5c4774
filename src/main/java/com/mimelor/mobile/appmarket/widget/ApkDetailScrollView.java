/*
 * A ScrollView that can hold one ScrollListener set through setScrollViewListener; its
 * scroll-change callback passes the new and old offsets straight to the base class, and the
 * listener interface declares no methods.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ApkDetailScrollView extends ScrollView {
    private static final String TAG = ApkDetailScrollView.class.getSimpleName();
    /**
     * Stays null until setScrollViewListener is called, and each later call replaces the held
     * listener.
     */
    private ScrollListener listener = null;

    public ApkDetailScrollView(Context context) {
        super(context);
    }

    public ApkDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApkDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public interface ScrollListener {
    }
}
