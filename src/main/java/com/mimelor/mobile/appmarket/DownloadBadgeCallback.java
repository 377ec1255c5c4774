/*
 * An animation end callback that refreshes the main activity's download-tab badge when the
 * animation finishes.
 */
package com.mimelor.mobile.appmarket;

import com.mimelor.commonlibrary.animation.AnimationHelper;

public final class DownloadBadgeCallback implements AnimationHelper.EndCallback {
    final MainActivity activity;

    public DownloadBadgeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.updateDownloadBadge();
    }
}
