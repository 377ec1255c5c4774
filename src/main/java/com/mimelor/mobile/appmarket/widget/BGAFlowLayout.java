/*
 * Arranges child views left to right in wrapped rows, like words in a paragraph. onMeasure
 * measures each child and packs the children into FlowRow objects, starting a new row when a child
 * no longer fits the padded width. It then adds up the row heights plus the vertical spacing.
 * onLayout walks the same rows list from top to bottom and places each row's children, so a
 * measure pass must rebuild the rows before layout. When justify is on, every row except the last
 * widens its children to share that row's leftover width.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mimelor.mobile.appmarket.R;

import java.util.ArrayList;
import java.util.List;

public class BGAFlowLayout extends ViewGroup {
    /**
     * Gaps in pixels between neighbours in a row and between rows. Both start at 10dp and can be
     * overridden from XML.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * When true, every row except the last is stretched to fill its width in onLayout.
     */
    private boolean justify = true;

    /**
     * Rows built by the latest onMeasure and read by onLayout. The list is cleared at the start of
     * each measure.
     */
    private List<FlowRow> rows = new ArrayList<FlowRow>();

    public BGAFlowLayout(Context context) {
        this(context, null);
    }

    public BGAFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGAFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are set first, and initAttributes overwrites only the attributes present in
        // XML.
        horizontalSpacing = dpToPx(context);
        verticalSpacing = dpToPx(context);

        initAttributes(context,attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
        int count = typedArray.getIndexCount();
        // Iterating the indices held by the TypedArray touches only attributes that were actually
        // set, so absent ones keep their defaults.
        for(int i = 0; i< count; i ++) {
            int indexResId = typedArray.getIndex(i);
            if(indexResId == R.styleable.BGAFlowLayout_horizontalSpacing) {
                horizontalSpacing = typedArray.getDimensionPixelOffset(indexResId, horizontalSpacing);
            } else if(indexResId == R.styleable.BGAFlowLayout_verticalSpacing) {
                verticalSpacing = typedArray.getDimensionPixelOffset(indexResId, verticalSpacing);
            } else if(indexResId == R.styleable.BGAFlowLayout_justify) {
                justify = typedArray.getBoolean(indexResId, justify);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int height = 0;
        rows.clear();
        // The width comes from the spec size whatever its mode, so the layout takes the full
        // offered width.
        int rowWidth = widthSize;
        FlowRow row = new FlowRow(rowWidth);
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            // addChild refuses a child only when the row already holds one and the child would
            // overflow. The refused child then starts a new row, where it is always accepted
            // because that row is empty.
            boolean canAdd = row.addChild(view);

            if(!canAdd) {
                rows.add(row);
                row = new FlowRow(rowWidth);
                row.addChild(view);
            }
        }
        // The last row is still open after the loop and is added here. With no children, one empty
        // row of height 0 is added.
        if(!rows.contains(row)) {
            rows.add(row);
        }

        int rowsSize = rows.size();
        // Example: rows 40, 30 and 50 tall with verticalSpacing 20 give 40+20+30+20+50 = 160, with
        // no spacing after the last row.
        for(int i = 0; i < rowsSize; i++) {
            row = rows.get(i);
            height += row.rowHeight;
            if(i != rowsSize - 1){
                height += verticalSpacing;
            }
        }

        // An exact height spec wins outright; otherwise the top and bottom padding are added to
        // the content height.
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height += getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int rowsSize = rows.size();
        // curT is each row's top. It advances by the row height plus the spacing, matching the sum
        // in onMeasure.
        int curT = getPaddingTop();
        for(int i = 0; i < rowsSize; i++) {
            FlowRow row = rows.get(i);
            // The last row keeps its natural widths, so a short final line is not stretched.
            if(justify && i != rowsSize - 1)
                row.layoutChildren(true, curT);
            else {
                row.layoutChildren(false, curT);
            }
            curT += row.rowHeight + verticalSpacing;
        }
    }

    /**
     * 将10dp转换成px
     */
    private static int dpToPx(Context context) {
        // Returns 10dp in pixels, truncated; for example, density 2.0 gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
    }

    /**
     * One line of children. It tracks the width used so far and the tallest child, which sets the
     * row's height.
     */
    private final class FlowRow {

        int rowHeight;
        private int availableWidth;
        private int usedWidth;
        private List<View> children = new ArrayList<View>();
        /**
         * The width the row would use if the child being tested were added. It is scratch state
         * between checks.
         */
        private int childWidthWithGap;

        public FlowRow(int rowWidth) {
            // The available width excludes the parent's left and right padding.
            this.availableWidth = rowWidth - getPaddingLeft() - getPaddingRight();
        }

        public final boolean addChild(View child) {
            int childWidth = child.getMeasuredWidth();
            if(children.size() == 0) {
                // The first child has no leading gap; each later one adds horizontalSpacing.
                // Example: with availableWidth 300 and spacing 20, children 100 and 120 wide use
                // 100 and then 240, and a third child of 80 would need 340 and is refused.
                childWidthWithGap = childWidth + usedWidth;
            } else {
                childWidthWithGap = childWidth + usedWidth + horizontalSpacing;
            }
            // a child wider than a row still takes an empty row of its own
            boolean isOverSize = childWidthWithGap > availableWidth && children.size() > 0;
            if(!isOverSize) {
                children.add(child);
                usedWidth = childWidthWithGap;

                int height = child.getMeasuredHeight();
                if(rowHeight < height) {
                    rowHeight = height;
                }
                return true;
            }
            return false;
        }

        public final void layoutChildren(boolean laysOutDimensions, int curT) {
            if(children.size() == 0) {
                return;
            }

            int curL = getPaddingLeft();

            int childSize = children.size();
            // Leftover width is split evenly with integer division, so up to childSize-1 pixels
            // stay unused. Example: availableWidth 300 and usedWidth 240 with two children give 30
            // extra each.
            int freeSpace = availableWidth - usedWidth;
            int spacePerItem = freeSpace / childSize;

            for(int i = 0; i < childSize; i++) {
                View view = children.get(i);

                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                int widthWithSpacing = width;
                ViewGroup.LayoutParams params = view.getLayoutParams();

                if(laysOutDimensions) {
                    widthWithSpacing = width + spacePerItem;
                    // Setting params.width and remeasuring with EXACTLY makes the child actually
                    // take the stretched width. The child is remeasured only when there is
                    // positive extra space.
                    params.width = widthWithSpacing;
                    if(spacePerItem > 0) {
                        view.measure(MeasureSpec.makeMeasureSpec(widthWithSpacing, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    }
                }

                // Centres the child vertically in the row, rounding half up; for example,
                // rowHeight 50 and a child 35 tall give an offset of 8 (7.5 rounded).
                int topOffset = (int) ((rowHeight - height) / 2D + 0.5);
                view.layout(curL, topOffset + curT, curL + widthWithSpacing, height + topOffset + curT);
                // Moves past the child and one gap. Using the stretched width makes justified rows
                // reach the right edge.
                curL += horizontalSpacing + widthWithSpacing;
            }
        }
    }
}
