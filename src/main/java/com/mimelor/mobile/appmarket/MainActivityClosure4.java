package com.mimelor.mobile.appmarket;

import com.mimelor.commonlibrary.animation.AnimationHelper;

public final class MainActivityClosure4 implements AnimationHelper.EndCallback {
    final MainActivity activity;

    public MainActivityClosure4(MainActivity paramMainActivity) {
        activity = paramMainActivity;
    }

    @Override
    public final void onComplete() {
        activity.ensureStoragePermission();
    }
}
