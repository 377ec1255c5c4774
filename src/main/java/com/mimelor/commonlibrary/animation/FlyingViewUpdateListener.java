/*
 * Moves an ImageView to each PointF the animator yields by setting its translation. Its alpha and
 * scale follow how far the point lies from the start, measured against the start-to-end distance.
 */
package com.mimelor.commonlibrary.animation;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.widget.ImageView;

public final class FlyingViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ImageView view;
    final int[] start;
    final int[] end;

    public FlyingViewUpdateListener(ImageView view, int[] start, int[] end) {
        this.view = view;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        PointF pointF = (PointF) valueAnimator.getAnimatedValue();
        this.view.setTranslationX(pointF.x);
        this.view.setTranslationY(pointF.y);
        // Shrinks and fades the view with the travelled share of the distance, not below half
        float f = 1.0f - (float) Math.sqrt((Math.pow(pointF.x - this.start[0], 2.0d) + Math.pow(pointF.y - this.start[1], 2.0d)) / (Math.pow(this.end[0] - this.start[0], 2.0d) + Math.pow(this.end[1] - this.start[1], 2.0d)));
        // Example: start (0,0), end (100,0) and point (25,0) give 1 - 0.25 = 0.75, and from (50,0)
        // onward the value is held at 0.5. The start and end arrays must use the same coordinates
        // as the animated translation points.
        if (f < 0.5f) {
            f = 0.5f;
        }
        this.view.setAlpha(f);
        this.view.setScaleX(f);
        this.view.setScaleY(f);
    }
}
