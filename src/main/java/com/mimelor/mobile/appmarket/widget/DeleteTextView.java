/*
 * A text view that can draw a delete bitmap in its top-right corner and sorts touches by region.
 * onDraw recomputes the content rectangle from the blank spacings and, while the bitmap is shown,
 * the bitmap's hit rectangle. onTouchEvent sends a down press on the bitmap to the DeleteListener,
 * passes a down press inside the content rectangle to normal text view handling, and swallows a
 * down press anywhere else. Both rectangles are built while drawing, so touch handling depends on
 * a prior draw.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mimelor.mobile.appmarket.R;

/**
 * 可在右上角显示删除图片的TextView，点击删除图片时回调删除监听。
 * 四边的留白距离决定响应普通点击的内容区域。
 */
public class DeleteTextView extends AppCompatTextView {
    private static final String TAG = DeleteTextView.class.getSimpleName();
    private Bitmap deleteBitmap = null;
    /**
     * Hit area of the delete bitmap from the last draw. It stays set after setDeleteShown(false),
     * so onTouchEvent also checks deleteShown.
     */
    private Rect deleteRect = null;
    private Rect contentRect = null;

    public boolean deleteShown = false;

    /**
     * Blank margins in pixels that shrink the region accepting ordinary touches. They are separate
     * from the view's own padding.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    private DeleteListener deleteListener = null;

    public DeleteTextView(Context context) {
        super(context);
    }

    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeleteTextView);
        // 0 means no deleteIcon attribute, in which case no bitmap is loaded.
        int backgroundResId = typedArray.getResourceId(R.styleable.DeleteTextView_deleteIcon, 0);
        if(backgroundResId != 0)
            loadDeleteBitmap(backgroundResId);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        contentRect = new Rect(paddingLeft, paddingTop, getMeasuredWidth() - paddingRight,
                getMeasuredHeight() - paddingBottom);

        if(deleteShown && deleteBitmap != null) {
            // The bitmap sits flush in the top-right corner; for example, a 200px wide view with a
            // 40x40 bitmap gives the rectangle 160,0 to 200,40.
            int left = getMeasuredWidth() - deleteBitmap.getWidth();
            int top = 0;
            int bottom = top + deleteBitmap.getHeight();
            int right = left + deleteBitmap.getWidth();
            canvas.drawBitmap(deleteBitmap, left , top ,getPaint() );
            deleteRect = new Rect(left, top, right, bottom);
        }
    }

    public void setDeleteResId(int deleteResId) {
        loadDeleteBitmap(deleteResId);
    }

    private void loadDeleteBitmap(int deleteResId) {
        deleteBitmap = BitmapFactory.decodeResource(getResources(), deleteResId);
    }

    public void setBlankSpacing(int spacing) {
        setBlankSpacings(spacing, spacing, spacing, spacing);
    }

    /**
     * The arguments are dimension resource ids, not pixel values, and 0 means no spacing. No
     * invalidate is requested, so the new content area takes effect at the next draw.
     */
    public final void setBlankSpacings(int left, int top, int right, int bottom) {

        this.paddingLeft = dimensionOf(left);
        this.paddingTop = dimensionOf(top);
        this.paddingRight = dimensionOf(right);
        this.paddingBottom = dimensionOf(bottom);
    }

    private int dimensionOf(int dimenResId) {
        // Resource id 0 is treated as no spacing instead of being looked up.
        if(dimenResId == 0) {
            return 0;
        }
        return getResources().getDimensionPixelOffset(dimenResId);
    }

    public void setDeleteShown(boolean deleteShown) {
        this.deleteShown = deleteShown;
        // Redraws so the bitmap appears or disappears and deleteRect is refreshed.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event that misses both regions still returns true, so the view keeps receiving
        // the rest of that gesture.
        boolean result = true;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if(deleteShown && deleteRect != null
                    && deleteRect.contains(x, y)) {
                // 点击删除区域响应点击事件
                if(deleteListener != null) {
                    deleteListener.onDeleteClick(this);
                }
            } else if(contentRect.contains(x, y)) {
                // 点击内容区域
                result = super.onTouchEvent(event);
            }
        }else {
            // Every non-down event, such as move, up or cancel, reaches the superclass, even for
            // gestures that began on the delete bitmap.
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * 设置删除监听
     */
    public void setOnDeleteClickListener(DeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * 删除图片监听
     */
    public interface DeleteListener {
        void onDeleteClick(View v);
    }

}
