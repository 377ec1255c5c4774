/*
 * Draws thin divider lines between the cells of a grid on top of the normal child drawing. After
 * the base class draws its children, dispatchDraw works out how many cells fit in a row from the
 * first child's width. It then walks the visible children, giving left-column cells a right edge
 * line and every cell a bottom line that is shortened on its outer side.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mimelor.mobile.appmarket.R;
import com.handmark.pulltorefresh.library.BacKToTopGridView;

public class AppGridView extends BacKToTopGridView {

    private static final String TAG = AppGridView.class.getSimpleName();

    public AppGridView(Context context) {
        this(context, null);
    }

    public AppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines land on top of the cell contents.
        super.dispatchDraw(canvas);

        // With an empty adapter or no laid-out child there is no width to divide by.
        if (getCount() == 0 || getChildAt(0) == null)
            return;
        // For example, a 720 px wide grid with 360 px cells gives 2, so child indexes 0, 2 and 4
        // form the left column.
        int cellsInRow = getWidth() / getChildAt(0).getWidth();
        int cellsCount = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(R.color.gridview_division_line_color));
        int divisionMargin = getResources().getDimensionPixelOffset(R.dimen.margin_super_small);
        int firstTopMargin = getResources().getDimensionPixelOffset(R.dimen.margin_super_little);
        paint.setStrokeWidth(1);
        int left, top, right, bottom;
        for (int i = 0; i < cellsCount; i++) {
            View cellView = getChildAt(i);
            right = cellView.getRight();
            left = cellView.getLeft();
            top = cellView.getTop();
            bottom = cellView.getBottom();
            // The first cell's right line starts firstTopMargin below its top.
            if (i == 0) {
                canvas.drawLine(right, top + firstTopMargin, right, bottom, paint);
                canvas.drawLine(left + divisionMargin, bottom, right, bottom, paint);
                continue;
            }
            // Left-column cells get a right line and a bottom line inset from the left edge.
            if ((i % cellsInRow) == 0) {
                canvas.drawLine(right, top, right, bottom, paint);
                canvas.drawLine(left + divisionMargin, bottom, right, bottom, paint);
            } else {
                // Other cells get only a bottom line, inset from their right edge.
                canvas.drawLine(left, bottom, right - divisionMargin, bottom, paint);
            }
        }

    }
}
