/*
 * A single-line TextView that always reports itself focused, so a marquee ellipsize setting can
 * scroll its text without the view holding real focus.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {
    public MarqueeText(Context context) {
        super(context);
        // Each constructor forces single-line mode, because TextView scrolls text as a marquee
        // only on a single line.
        setSingleLine();
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSingleLine();
    }

    @Override
    public boolean isFocused() {
        // Reporting focus regardless of the actual state lets several of these views scroll at
        // once.
        return true;
    }
}
