/*
 * Puts the normal dropdown arrow back on the classify button when its popup closes, and also on
 * the activity's age-grade label unless the list's top view is showing.
 */
package com.mimelor.mobile.appmarket.home;

import android.widget.PopupWindow;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;

final class ClassifyPopupDismissListener implements PopupWindow.OnDismissListener {
    final HomeFragment fragment;

    ClassifyPopupDismissListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        this.fragment.mClassifyBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, this.fragment.getResources().getDrawable(R.drawable.icon_dropdown_normal), null);
        // While the top view is shown, the age-grade label keeps whatever icon it has now.
        if(!this.fragment.mPullToRefreshListView.topViewShown) {
            ((TopActionBarActivity)this.fragment.getActivity()).mAgeGrage.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, this.fragment.getResources().getDrawable(R.drawable.icon_dropdown_normal), null);
        }
    }
}
