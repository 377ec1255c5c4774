/*
 * Looks up GuideActivity's pager and grade layout by id in the given root view and assigns them to
 * its fields, failing if either view is missing or of the wrong type.
 */
package com.mimelor.mobile.appmarket.guide;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.jorge.circlelibrary.ImageCycleView;

public class GuideActivity_ViewBinding<T extends GuideActivity> implements Unbinder {
	protected T target;

	public GuideActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.mImageCycleViewGuide = Utils.findRequiredViewAsType(source, R.id.cycleView_guide_id, "field 'mImageCycleViewGuide'", ImageCycleView.class);
		target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_grade_id, "field 'mLinearLayout'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// Unbinding is allowed only once, because target is cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mImageCycleViewGuide = null;
		target.mLinearLayout = null;
	}
}
