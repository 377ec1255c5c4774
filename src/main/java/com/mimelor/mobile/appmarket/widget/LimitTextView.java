/*
 * Caps the width of this TextView at 12 ems in each of its two constructors, so longer text cannot
 * widen it beyond about twelve characters.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * 限制展示文字的长度
 * 
 *
 */
public class LimitTextView extends TextView {

    public LimitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxEms(12);
    }

    public LimitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxEms(12);
    }

}
