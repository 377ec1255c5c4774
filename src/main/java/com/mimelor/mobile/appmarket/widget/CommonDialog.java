/*
 * Builds a centred popup from the item_dialog layout and offers chainable setters that restyle its
 * title, message, buttons and download progress views. The constructor inflates the layout, binds
 * the view fields with ButterKnife, and wraps the content in a focusable PopupWindow that accepts
 * outside touches. Button clicks are forwarded to actionListener when one is set. Dismissing the
 * popup resets the host window's alpha to 1, which requires the context to be an Activity.
 */
package com.mimelor.mobile.appmarket.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimelor.mobile.appmarket.R;

public class CommonDialog implements PopupWindow.OnDismissListener{

    private static final String TAG = CommonDialog.class.getSimpleName();
    /**
     * Receives confirm and cancel clicks. It may be left null, in which case clicks do nothing.
     */
    public ActionListener actionListener;
    private View contentView;
    /**
     * Must be an Activity, because onDismiss casts it to restore the window alpha.
     */
    private Context context;

    @BindView(R.id.confirm_btn)
    DownloadButton mConfirmBtn;
    @BindView(R.id.content)
    RelativeLayout mContent;
    @BindView(R.id.download_progressbar)
    LinearLayout mDownloadProgress;
    @BindView(R.id.text_progress_value_id)
    TextView mProgressValue;
    @BindView(R.id.progressbar_update_download_id)
    ProgressBar mProgressbar;
    @BindView(R.id.tile)
    TextView mTitle;
    @BindView(R.id.dialog_message)
    public TextView mDialogMessage;
    @BindView(R.id.cancel_btn)
    public DownloadButton mCancelBtn;
    @BindView(R.id.text_updating_id)
    TextView mUpdating;
    @BindView(R.id.text_upgrading_id)
    TextView mUpgrading;
    private PopupWindow popupWindow;

    public CommonDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
        // Binding must happen before any setter runs, because every setter dereferences a bound
        // view field.
        ButterKnife.bind(this,contentView);
        popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions, a PopupWindow needs a background drawable for outside
        // touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ControllerAnimationBottom);
        popupWindow.update();
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Each setter returns this, so calls can be chained before show().
     */
    public final CommonDialog setTitleBackground(int resid) {
        mTitle.setBackgroundResource(resid);
        return this;
    }

    public final CommonDialog setTitleText(int resid) {
        mTitle.setText(resid);
        return this;
    }

    public final CommonDialog setTitleTextSize(int textSize) {
        mTitle.setTextSize(textSize);
        return this;
    }

    public final CommonDialog setTitleTextColorWhite() {
        mTitle.setTextColor(Color.WHITE);
        return this;
    }

    public final CommonDialog setContentBackground() {
        mContent.setBackgroundResource(R.drawable.popup_bottom);
        return this;
    }

    public final CommonDialog setDialogMessage(String message) {
        mDialogMessage.setText(message);
        return this;
    }

    public final CommonDialog setDialogMessageTextSize(int textSize) {
        mDialogMessage.setTextSize(textSize);
        return this;
    }

    public final CommonDialog setConfirmIcon(int resId) {
        // Passes 0 as the downloaded icon. DownloadButton.setIcons then shows resId as the left
        // drawable, clears the right one and leaves progress mode.
        mConfirmBtn.setIcons(resId, 0);
        return this;
    }

    public final CommonDialog setCancelIcon(int resId) {
        mCancelBtn.setIcons(resId, 0);
        return this;
    }

    public final CommonDialog setUpdatingVisibility(int visibility) {
        mUpdating.setVisibility(visibility);
        return this;
    }

    public final CommonDialog setUpgradingVisibility(int visibility) {
        mUpgrading.setVisibility(visibility);
        return this;
    }

    public final CommonDialog setDownloadProgressVisibility(int visibility) {
        mDownloadProgress.setVisibility(visibility);
        return this;
    }

    public final CommonDialog setConfirmVisibility(int visibility) {
        mConfirmBtn.setVisibility(visibility);
        return this;
    }

    public final CommonDialog showCancelButton() {
        mCancelBtn.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Updates the bar and its label together; for example, 42 shows as 42%.
     */
    public final void setDownloadProgress(int progressValue) {
        mProgressbar.setProgress(progressValue);
        mProgressValue.setText(progressValue + "%");
    }

    @Override
    public void onDismiss() {
        // Restores full window opacity, undoing any dimming applied through setWindowAlpha.
        setWindowAlpha((Activity)context,1f);
    }

    public final void show() {
        // The isShowing guards turn repeated show or dismiss calls into no-ops.
        if(!popupWindow.isShowing()) {
            popupWindow.showAtLocation(contentView, Gravity.CENTER,0, 0);
        }
    }

    public final void dismiss() {
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface ActionListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Sets the whole window's alpha and turns on FLAG_DIM_BEHIND; for example, 0.5f halves its
     * opacity. The flag stays set when the alpha is later restored to 1.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    @OnClick({R.id.confirm_btn, R.id.cancel_btn})
    public void onClick(View view) {
        // The view id picks the callback; both ids are wired to this method through the @OnClick
        // binding.
        switch (view.getId()) {
            case R.id.confirm_btn:
                if(actionListener != null) {
                    actionListener.onConfirm();
                }
                break;
            case R.id.cancel_btn:
                if(actionListener != null) {
                    actionListener.onCancel();
                }
                break;
        }
    }
}
