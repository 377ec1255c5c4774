/*
 * Connects CommonDialog's annotated fields to views found in an inflated layout and routes clicks
 * on the confirm and cancel buttons to CommonDialog.onClick. The constructor fills every field and
 * installs debounced click listeners. unbind reverses this by nulling the fields, removing the
 * listeners and dropping the target, and it may run only once.
 */
package com.mimelor.mobile.appmarket.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;

public class CommonDialog_ViewBinding<T extends CommonDialog> implements Unbinder {
    /**
     * The dialog being bound. It becomes null after unbind, which is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * Kept so that unbind can detach the click listeners installed here.
     */
    private View confirmBtnView;
    private View cancelBtnView;

    public CommonDialog_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, if the id is missing or the view
        // has another type, so a layout without one of these views fails at bind time.
        target.mDialogMessage = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'mDialogMessage'", TextView.class);
        // The button is first looked up as a plain View, so the same reference can be cast into
        // the field and also receive the click listener.
        View confirmView = Utils.findRequiredView(source, R.id.confirm_btn, "field 'mConfirmBtn' and method 'onClick'");
        target.mConfirmBtn = Utils.castView(confirmView, R.id.confirm_btn, "field 'mConfirmBtn'", DownloadButton.class);
        confirmBtnView = confirmView;
        // DebouncingOnClickListener drops a click that follows another too quickly, so a rapid
        // double tap reaches onClick once.
        confirmBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick(view);
            }
        });
        View cancelView = Utils.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn' and method 'onClick'");
        target.mCancelBtn = Utils.castView(cancelView, R.id.cancel_btn, "field 'mCancelBtn'", DownloadButton.class);
        cancelBtnView = cancelView;
        cancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tile, "field 'mTitle'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RelativeLayout.class);
        target.mUpdating = Utils.findRequiredViewAsType(source, R.id.text_updating_id, "field 'mUpdating'", TextView.class);
        target.mDownloadProgress = Utils.findRequiredViewAsType(source, R.id.download_progressbar, "field 'mDownloadProgress'", LinearLayout.class);
        target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_update_download_id, "field 'mProgressbar'", ProgressBar.class);
        target.mProgressValue = Utils.findRequiredViewAsType(source, R.id.text_progress_value_id, "field 'mProgressValue'", TextView.class);
        target.mUpgrading = Utils.findRequiredViewAsType(source, R.id.text_upgrading_id, "field 'mUpgrading'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mDialogMessage = null;
        target.mConfirmBtn = null;
        target.mCancelBtn = null;
        target.mTitle = null;
        target.mContent = null;
        target.mUpdating = null;
        target.mDownloadProgress = null;
        target.mProgressbar = null;
        target.mProgressValue = null;
        target.mUpgrading = null;

        this.confirmBtnView.setOnClickListener(null);
        this.confirmBtnView = null;
        this.cancelBtnView.setOnClickListener(null);
        this.cancelBtnView = null;

        this.target = null;
    }
}
