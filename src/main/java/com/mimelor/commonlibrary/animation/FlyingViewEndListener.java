/*
 * When a flying-image animation ends, detaches the image from its RelativeLayout and then runs the
 * optional AnimationHelper.EndCallback.
 */
package com.mimelor.commonlibrary.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class FlyingViewEndListener extends AnimatorListenerAdapter {
    final RelativeLayout layout;
    final ImageView view;
    final AnimationHelper.EndCallback callback;

    public FlyingViewEndListener(RelativeLayout relativeLayout, ImageView imageView, AnimationHelper.EndCallback endCallback) {
        this.layout = relativeLayout;
        this.view = imageView;
        this.callback = endCallback;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // The image is removed before the callback runs, so the callback sees the layout without
        // it; a null callback only skips the notification.
        this.layout.removeView(this.view);
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }
}
