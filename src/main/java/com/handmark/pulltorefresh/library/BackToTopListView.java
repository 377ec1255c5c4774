/*
 * A ListView that draws a back-to-top bitmap near its bottom-right corner while scrolled past the
 * first item and scrolls back to position 0 when that bitmap is tapped. Both constructors install
 * a wrapping scroll listener that keeps showBackToTop current and forwards events to any caller
 * listener. dispatchDraw paints the bitmap and stores its bounds in topButtonRect, which
 * dispatchTouchEvent then hit-tests, so the button cannot be tapped before its first draw.
 * consumeTouch ties the down, move and up events of a single button tap together.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.extras.ExtrasUtils;

public class BackToTopListView extends ListView {
    private static final String TAG = BackToTopListView.class.getSimpleName();
    
    private boolean showBackToTop;  // 是否显示返回顶部按钮
    private Bitmap topButtonBitmap; // 返回顶部按钮图片
    private Rect topButtonRect;     // 返回顶部按钮所在区域
    /**
     * Becomes false when a gesture starts on the button, and every ACTION_UP sets it back to true.
     */
    private boolean consumeTouch = true; 
    
    private int paddingRightAndBottom = 0;
    
    public BackToTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        paddingRightAndBottom = ExtrasUtils.getDefaultPadding(getContext());
        
        // With null, the wrapper still runs its show/hide logic and has nothing to forward to.
        setOnScrollListener(null);
    }
    public BackToTopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paddingRightAndBottom = ExtrasUtils.getDefaultPadding(getContext());
        setOnScrollListener(null);
    }
    
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        
        super.setOnScrollListener(new OnScrollListener() {
            
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                    
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                    
                // Showing is decided only at rest: first visible position 0 hides the button, any
                // other position shows it.
                case OnScrollListener.SCROLL_STATE_IDLE:
                    if (getFirstVisiblePosition() == 0) {
                        showBackToTop = false;
                    } else {
                        showBackToTop = true;
                    }
                    break;
                    
                default:
                    break;
                }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Hides immediately whenever item 0 scrolls into view, while showing waits for the
                // idle state above.
                if (firstVisibleItem == 0) {
                    showBackToTop = false;
                }
            }
        });
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBackToTop) {
            if (topButtonBitmap == null) {
                // Loaded once, on the first draw where the button is visible, then kept in the
                // field.
                topButtonBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_to_top);
            }
            // With height 1280, bitmap height 96 and padding 24, top = 1160, so the bitmap's
            // bottom edge sits 24 px above the view's bottom.
            int left = getWidth() - topButtonBitmap.getWidth() - paddingRightAndBottom;
            int top = getHeight() - topButtonBitmap.getHeight() - paddingRightAndBottom;
            canvas.drawBitmap(topButtonBitmap, left, top, null);
            if (topButtonRect == null) {
                topButtonRect = new Rect();
            }
            // Rewritten on each visible draw so taps are tested against the bounds actually
            // painted.
            topButtonRect.set(left, top, left + topButtonBitmap.getWidth(), top + topButtonBitmap.getHeight());
        }
    }
    
    public int getPaddingRightAndBottom() {
        return paddingRightAndBottom;
    }

    public void setPaddingRightAndBottom(int paddingRightAndBottom) {
        this.paddingRightAndBottom = paddingRightAndBottom;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Consuming the down keeps the list from beginning a scroll or item press for a tap on
            // the button.
            if (showBackToTop && topButtonRect != null && topButtonRect.contains(x, y)) {
                consumeTouch = false;
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Both the down and the up must land inside the button for the scroll to run.
            if (!consumeTouch && showBackToTop && topButtonRect != null && topButtonRect.contains(x, y)) {
                smoothScrollToPosition(0);
                setSelection(0);
            }
            consumeTouch = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // While the gesture belongs to the button, its moves never reach the list.
            if (!consumeTouch) {
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
