/*
 * ButterKnife binder for TopActionBarActivity: its constructor finds required views under source,
 * assigns them to the target's fields and wires the back and setting buttons to the target's click
 * handler. unbind reverses this by nulling those fields and removing the listeners, and may be
 * called once per binder.
 */
package com.mimelor.mobile.appmarket.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;

public class TopActionBarActivity_ViewBinding<T extends TopActionBarActivity> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind can remove the back button's listener after the target's fields are nulled.
     */
    private View buttonBackView;
    private View buttonSettingView;

    public TopActionBarActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, and
        // uses the description string in that error.
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mContent'", FrameLayout.class);
        target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'mTopBarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_back, "field 'mBack' and method 'mActionBarItemOnClick'");
        target.mBack = Utils.castView(view, R.id.button_back, "field 'mBack'", ImageButton.class);
        buttonBackView = view;
        // The debouncing listener suppresses rapid repeat clicks before passing the click to the
        // target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mActionBarItemOnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_setting, "field 'mSetting' and method 'mActionBarItemOnClick'");
        target.mSetting = Utils.castView(view, R.id.button_setting, "field 'mSetting'", ImageButton.class);
        buttonSettingView = view;
        // Both buttons share one handler, so the target tells them apart by the view passed as v.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mActionBarItemOnClick(v);
            }
        });
        target.mAgeGrage = Utils.findRequiredViewAsType(source, R.id.button_age_grade, "field 'mAgeGrage'", Button.class);

    }

    @Override
    public void unbind() {
        T target = this.target;
        // Nulling target right after this check makes a second unbind call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLayout = null;
        target.mToolbar = null;
        target.mContent = null;
        target.mTopBarTitle = null;
        target.mBack = null;
        target.mSetting = null;
        target.mAgeGrage = null;

        // Removing the listeners drops the anonymous classes' hold on the target.
        buttonBackView.setOnClickListener(null);
        buttonBackView = null;
        buttonSettingView.setOnClickListener(null);
        buttonSettingView = null;
    }
}
