/*
 * Finds the brand-zone grid in the source view, stores it on the fragment and forwards each item
 * click to the fragment's onItemClick with only the position. Unbind clears the field and detaches
 * the listener, and works only once.
 */
package com.mimelor.mobile.appmarket.brandzone;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.handmark.pulltorefresh.library.BacKToTopGridView;

public class BrandZoneFragment_ViewBinding<T extends BrandZoneFragment> implements Unbinder {
  protected T target;

  private View gridView;

  public BrandZoneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.grid_brand_zone, "field 'mGridBrandZone' and method 'onItemClick'");
    target.mGridBrandZone = Utils.castView(view, R.id.grid_brand_zone, "field 'mGridBrandZone'", BacKToTopGridView.class);
    // Kept separately so unbind can still detach the listener after the fragment's field is
    // nulled.
    gridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling here makes any second unbind call throw at the check above.
    this.target = null;

    target.mGridBrandZone = null;

    ((AdapterView<?>) gridView).setOnItemClickListener(null);
    gridView = null;
  }
}
