package com.mimelor.mobile.appmarket;

import com.mimelor.commonlibrary.animation.AnimationHelper;

public final class StoragePermissionCallback implements AnimationHelper.EndCallback {
    final MainActivity activity;

    public StoragePermissionCallback(MainActivity paramMainActivity) {
        activity = paramMainActivity;
    }

    @Override
    public final void onComplete() {
        activity.ensureStoragePermission();
    }
}
