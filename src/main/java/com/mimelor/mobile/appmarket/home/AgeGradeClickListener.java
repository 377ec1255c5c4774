/*
 * Handles a pick in the age-grade popup. It always closes the popup. When a category list is
 * loaded and the picked name differs from the stored selection, it cancels pending HTTP and market
 * requests, shows progress, puts the name on the activity's action bar, saves it and asks the
 * market manager to load the category's apps.
 */
package com.mimelor.mobile.appmarket.home;

import android.view.View;

import com.mimelor.commonlibrary.http.HttpTool;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.entity.AgeGradeInfo;
import com.mimelor.commonlibrary.widget.AgeGradePopupWindow;
import com.mimelor.mobile.appmarket.application.MarketMobileApplication;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;

final class AgeGradeClickListener implements AgeGradePopupWindow.AgeGradeItemClickListener {
    final HomeFragment fragment;

    AgeGradeClickListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAgeGradeItemClick(View view, int position) {
        this.fragment.ageGradePopup.dismiss();
        // The click position indexes straight into the shared categories list, so the popup's
        // items must keep that list's order; a null or empty list makes the click only close the
        // popup.
        if(MarketManager.getInstance(MarketMobileApplication.getInstance()).categories != null && MarketManager.getInstance(MarketMobileApplication.getInstance()).categories.size() > 0) {
            AgeGradeInfo.AppCategorysBean category = MarketManager.getInstance(MarketMobileApplication.getInstance()).categories.get(position);
            // Picking the grade already selected returns early, so nothing is cancelled and no
            // reload starts.
            if(category.getCategoryName().equals(MarketManager.getInstance(MarketMobileApplication.getInstance()).getSelectedGrade())) {
                return;
            }

            HttpTool.cancelAll();
            MarketManager.getInstance(MarketMobileApplication.getInstance()).cancelRequests();
            this.fragment.showProgress();
            ((TopActionBarActivity)this.fragment.getActivity()).mAgeGrage.setText(category.getCategoryName());
            MarketManager.getInstance(MarketMobileApplication.getInstance()).saveSelectedGrade(category.getCategoryName());
            MarketManager.getInstance(MarketMobileApplication.getInstance()).loadCategoryApps();
        }

    }
}
