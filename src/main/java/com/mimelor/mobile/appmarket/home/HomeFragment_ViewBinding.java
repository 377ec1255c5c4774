/*
 * Finds five views by id in the given layout view and assigns them to fields of a HomeFragment,
 * and unbind sets those fields back to null. Each binding object is meant to be built once for a
 * layout and unbound once afterwards.
 */
package com.mimelor.mobile.appmarket.home;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jorge.circlelibrary.ImageCycleView;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
     * names the field in that error.
     */
    public HomeFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mRecommendBar = Utils.findRequiredViewAsType(source, R.id.home_recommend_bar, "field \'mRecommendBar\'", ImageCycleView.class);
        target.mClassifyBtn = Utils.findRequiredViewAsType(source, R.id.btn_classify, "field \'mClassifyBtn\'", Button.class);
        target.mDivider = Utils.findRequiredView(source, R.id.divider, "field \'mDivider\'");
        target.mTop = Utils.findRequiredViewAsType(source, R.id.top, "field \'mTop\'", RelativeLayout.class);
        target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.sort_refresh_gridview, "field \'mPullToRefreshListView\'", PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Nulling this.target after the check makes a second unbind throw, so each binding can be
        // cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecommendBar = null;
        target.mClassifyBtn = null;
        target.mDivider = null;
        target.mTop = null;
        target.mPullToRefreshListView = null;
    }
}
