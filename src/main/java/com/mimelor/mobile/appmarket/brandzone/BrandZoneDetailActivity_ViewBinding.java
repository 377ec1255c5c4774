/*
 * Binds the brand-zone detail screen's pull-to-refresh list view from the source view after the
 * superclass constructor runs, and on unbind clears that field before handing off to the
 * superclass unbind.
 */
package com.mimelor.mobile.appmarket.brandzone;

import android.view.View;

import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity_ViewBinding;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BrandZoneDetailActivity_ViewBinding<T extends BrandZoneDetailActivity> extends TopActionBarActivity_ViewBinding<T> {
  public BrandZoneDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Fails with the quoted field description if the id is missing from the source view or the
    // view is not a PullToRefreshListView.
    target.mBrandZoneRefreshListView = Utils.findRequiredViewAsType(source, R.id.brand_zone_refresh_list_view, "field 'mBrandZoneRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBrandZoneRefreshListView = null;

    super.unbind();
  }
}
