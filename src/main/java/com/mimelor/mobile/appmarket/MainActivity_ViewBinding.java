/*
 * Binds MainActivity's view pager and navigation menu from the source view, after the parent
 * binding runs, and nulls both on unbind.
 */
package com.mimelor.mobile.appmarket;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.base.TopActionBarActivity_ViewBinding;
import com.weldelin.navmenu.NavMenuLayout;

public class MainActivity_ViewBinding<T extends MainActivity> extends TopActionBarActivity_ViewBinding<T> {
  public MainActivity_ViewBinding(T activity, View source) {
    super(activity, source);

    activity.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    activity.mNavMenuLayout = Utils.findRequiredViewAsType(source, R.id.nav_layout, "field 'mNavMenuLayout'", NavMenuLayout.class);
  }

  @Override
  public void unbind() {
    // Captured first because ButterKnife's base unbind clears this.target.
    T target = this.target;
    super.unbind();

    target.mViewPager = null;
    target.mNavMenuLayout = null;
  }
}
