/*
 * An edit text that shows a clear icon as its right compound drawable when updateClearIcon finds
 * text, and empties itself when a touch lands on that icon's strip.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mimelor.mobile.appmarket.R;

public class ClearEditText extends AppCompatEditText {

    private static final String TAG = ClearEditText.class.getSimpleName();
    /**
     * Icon placed as the right compound drawable by updateClearIcon. It defaults to
     * R.drawable.search_clear when the clearIcon attribute is missing.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        int clearIndex = typedArray.getResourceId(R.styleable.ClearEditText_clearIcon, R.drawable.search_clear);
        clearDrawable = getResources().getDrawable(clearIndex);
        updateClearIcon();
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            int eventX = (int) event.getX();
            // The right compound padding spans the right drawable and its padding, so any
            // ACTION_DOWN in that strip counts as a tap on the clear icon.
            int clearX = getWidth() - getCompoundPaddingRight();
            if(eventX >= clearX && eventX < getWidth()) {
                setText("");
            }
            // Focus is cleared on every ACTION_DOWN, not only on taps on the icon, and the event
            // still reaches the superclass afterwards.
            clearFocus();
        }
        return super.onTouchEvent(event);
    }

    public final void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one, based on whether
        // any text is present at call time.
        if(length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearDrawable, drawables[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        }
    }

    public void setIconClear(int resId) {
        // The icon is reapplied immediately, so the new one appears if text is already present.
        clearDrawable = getResources().getDrawable(resId);
        updateClearIcon();
    }
}
