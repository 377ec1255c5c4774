/*
 * Binds AppDetailsActivity's view fields and its button click for a given root view, on top of the
 * base class bindings. The constructor looks up each id with Butter Knife's required lookups,
 * which throw when a view is missing or has the wrong type, and routes clicks on the bottom
 * download button to target.onClick. unbind clears those fields and detaches the click listener
 * before the base class unbinds.
 */
package com.mimelor.mobile.appmarket.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity_ViewBinding;
import com.mimelor.mobile.appmarket.widget.DownloadButton;

public class AppDetailsActivity_ViewBinding<T extends AppDetailsActivity> extends TopActionBarActivity_ViewBinding<T> {
  /**
   * Kept separately because unbind nulls the target's button field but still has to remove the
   * listener from the same view.
   */
  private View bottomButtonView;

  public AppDetailsActivity_ViewBinding(final T target, View view) {
    super(target, view);

    target.mLayoutDetailApp = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.layout_detail_app, "field 'mLayoutDetailApp'", RelativeLayout.class);
    target.mAppIcon = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_icon, "field 'mAppIcon'", ImageView.class);
    target.mAppName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_name, "field 'mAppName'", TextView.class);
    target.mAppSize = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_size, "field 'mAppSize'", TextView.class);
    target.mAppVersion = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_version, "field 'mAppVersion'", TextView.class);
    target.mAppDownloadStar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_download_star, "field 'mAppDownloadStar'", RatingBar.class);
    target.mDownloadStateBtnLayout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.download_btn_layout, "field 'mDownloadStateBtnLayout'", LinearLayout.class);
    target.mDetailDescription = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.detail_description, "field 'mDetailDescription'", TextView.class);
    target.mGalleryLinearLayout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.galleryLinearLayout, "field 'mGalleryLinearLayout'", LinearLayout.class);
    // The button is looked up once and serves both the field and the click listener; the
    // description names both uses so a missing view reports each.
    View view1 = butterknife.internal.Utils.findRequiredView(view, R.id.bottom_download_state_btn,"field 'mBottomDownloadStateBtn' and method 'onClick'");
    target.mBottomDownloadStateBtn = butterknife.internal.Utils.castView(view1, R.id.bottom_download_state_btn, "field 'mBottomDownloadStateBtn'", DownloadButton.class);
    bottomButtonView = view1;
    // DebouncingOnClickListener drops clicks that follow another too closely, so a double tap does
    // not run onClick twice.
    view1.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutDetailApp = null;
    target.mAppIcon = null;
    target.mAppName = null;
    target.mAppSize = null;
    target.mAppVersion = null;
    target.mAppDownloadStar = null;
    target.mDownloadStateBtnLayout = null;
    target.mDetailDescription = null;
    target.mGalleryLinearLayout = null;
    target.mBottomDownloadStateBtn = null;

    // Detaching the listener releases the button's reference to the activity.
    bottomButtonView.setOnClickListener(null);
    bottomButtonView = null;

    super.unbind();
  }
}
