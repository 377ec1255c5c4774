/*
 * Looks up the fragment's view pager and tab strip in an inflated view, stores them on the
 * fragment, and clears those references again when unbind is called.
 */
package com.mimelor.mobile.appmarket.appmanager;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.mimelor.mobile.appmarket.R;
import com.gxz.PagerSlidingTabStrip;

public class AppManagerFragment_ViewBinding<T extends AppManagerFragment> implements Unbinder {
    protected T target;

    public AppManagerFragment_ViewBinding(T t, View source) {
        this.target = t;
        // Butter Knife throws if the id is missing or the view is not of the given type; the
        // quoted field name goes into that error message.
        t.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_pager_id, "field 'mViewPager'", ViewPager.class);
        t.mTabs = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mTabs = null;
    }
}
