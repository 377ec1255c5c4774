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
    private View buttonBackView;
    private View buttonSettingView;

    public TopActionBarActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mRootLayout = Utils.a(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        target.mToolbar = Utils.a(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContent = Utils.a(source, R.id.layout_content, "field 'mContent'", FrameLayout.class);
        target.mTopBarTitle = Utils.a(source, R.id.textview_title, "field 'mTopBarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_back, "field 'mBack' and method 'mActionBarItemOnClick'");
        target.mBack = Utils.b(view, R.id.button_back, "field 'mBack'", ImageButton.class);
        buttonBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mActionBarItemOnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_setting, "field 'mSetting' and method 'mActionBarItemOnClick'");
        target.mSetting = Utils.b(view, R.id.button_setting, "field 'mSetting'", ImageButton.class);
        buttonSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mActionBarItemOnClick(v);
            }
        });
        target.mAgeGrage = Utils.a(source, R.id.button_age_grade, "field 'mAgeGrage'", Button.class);

    }
}
