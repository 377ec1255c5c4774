// Stand-in for the PullToRefresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase): holds the
// refreshable view and turns a pull up past its end, once released, into a refresh ("load more").
// The pull is measured from the touch events while the refreshable view is scrolled to its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** How far (dp) the content must be pulled past its end to ask for a refresh. */
    private static final int PULL_DISTANCE_DP = 40;

    public enum State {
        RESET, REFRESHING
    }

    public static final class Orientation {
        public static final int VERTICAL = LinearLayout.VERTICAL;

        private Orientation() {
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh();
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(State state);
    }

    T mRefreshableView;
    private State mState = State.RESET;
    private float mLastMotionY;
    private float mPullDistance;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection());
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract int getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public void onRefreshComplete() {
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    /** Whether the refreshable view shows the end of its content, so that a pull up goes past it. */
    protected abstract boolean isReadyForPullEnd();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPullDistance = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mPullDistance = isReadyForPullEnd() ? Math.max(0, mPullDistance + mLastMotionY - ev.getY()) : 0;
        }
        mLastMotionY = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mState == State.RESET
                    && mPullDistance >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                setState(State.REFRESHING);
            }
            mPullDistance = 0;
        }
        return handled;
    }

    private void setState(State state) {
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(state);
        }
        if (state == State.REFRESHING && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }
}
