/*
 * Connects a SettingActivity's fields to views in its layout and sends clicks on five of them to
 * the activity's single onClick method. The constructor first lets the parent binding do its work.
 * It then looks up each view by id, stores it on the target, and keeps the clickable views in
 * private fields. unbind reverses this: it nulls the target's view fields, detaches and forgets
 * the five listeners, and only then calls the parent's unbind.
 */
package com.mimelor.mobile.appmarket.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity_ViewBinding;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends TopActionBarActivity_ViewBinding<T> {
    /**
     * These are kept only so unbind can remove the click listeners attached here, because the
     * target's own fields are nulled before the listeners are detached.
     */
    private View checkUpdateView;
    private View knowledgeStatementView;
    private View aboutButtonView;
    private View newVersionButtonView;
    private View newVersionTextView;

    public SettingActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredView throws an exception naming the quoted field when the layout lacks the
        // id, so a missing view surfaces during construction rather than as a null later.
        target.mActivityStatement = Utils.findRequiredView(source, R.id.item_statement, "field 'mActivityStatement'");
        target.mActivitySetting = Utils.findRequiredView(source, R.id.item_setting_layout, "field 'mActivitySetting'");
        target.mCurrentVersion = Utils.findRequiredViewAsType(source, R.id.text_current_version_id, "field 'mCurrentVersion'", TextView.class);
        View chekUpdateView = Utils.findRequiredView(source, R.id.check_update, "field 'mCheckUpdate' and method 'onClick'");
        // castView checks the found view against Button, so changing the widget type in the layout
        // fails here with the same field description.
        target.mCheckUpdate = Utils.castView(chekUpdateView, R.id.check_update, "field 'mCheckUpdate'", Button.class);

        this.checkUpdateView = chekUpdateView;
        // All five listeners call the same target.onClick, so the activity must tell the views
        // apart by the clicked view. The debouncing wrapper drops repeated clicks made in quick
        // succession.
        chekUpdateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View knowledgeStatementView = Utils.findRequiredView(source, R.id.knowledge_statement, "field 'mKnowledgeStatement' and method 'onClick'");
        target.mKnowledgeStatement = Utils.castView(knowledgeStatementView, R.id.knowledge_statement, "field 'mKnowledgeStatement'", Button.class);

        this.knowledgeStatementView = knowledgeStatementView;
        knowledgeStatementView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View btnAboutView = Utils.findRequiredView(source, R.id.button_about, "field 'mButtonAbout' and method 'onClick'");
        target.mButtonAbout = Utils.castView(btnAboutView, R.id.button_about, "field 'mButtonAbout'", ImageButton.class);

        this.aboutButtonView = btnAboutView;
        btnAboutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mCopyrightTextView = Utils.findRequiredViewAsType(source, R.id.html_copyright_text, "field 'mCopyrightTextView'", HtmlTextView.class);
        View btnNewVersionView = Utils.findRequiredView(source, R.id.btn_new_version, "field 'mBtnNewVersion' and method 'onClick'");
        target.mBtnNewVersion = Utils.castView(btnNewVersionView, R.id.btn_new_version, "field 'mBtnNewVersion'", Button.class);

        this.newVersionButtonView = btnNewVersionView;
        btnNewVersionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View textNewVersionView = Utils.findRequiredView(source, R.id.text_new_version, "field 'mTextView' and method 'onClick'");

        // This view is a plain TextView, yet it is clickable and handled by the same onClick as
        // the buttons.
        target.mTextView = Utils.castView(textNewVersionView, R.id.text_new_version, "field 'mTextView'", TextView.class);
        this.newVersionTextView = textNewVersionView;
        textNewVersionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind, or one after target became null, fails here instead of clearing views
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mActivityStatement = null;
        target.mActivitySetting = null;
        target.mCurrentVersion = null;
        target.mCheckUpdate = null;
        target.mKnowledgeStatement = null;
        target.mButtonAbout = null;
        target.mCopyrightTextView = null;
        target.mBtnNewVersion = null;
        target.mTextView = null;

        // Removing each listener also drops the anonymous class that captured target, so the views
        // no longer hold a reference to the activity through it.
        checkUpdateView.setOnClickListener(null);
        checkUpdateView = null;
        knowledgeStatementView.setOnClickListener(null);
        knowledgeStatementView = null;
        aboutButtonView.setOnClickListener(null);
        aboutButtonView = null;
        newVersionButtonView.setOnClickListener(null);
        newVersionButtonView = null;
        newVersionTextView.setOnClickListener(null);
        newVersionTextView = null;

        // The parent's unbind runs last, after this class has cleared everything it set itself.
        super.unbind();
    }
}
