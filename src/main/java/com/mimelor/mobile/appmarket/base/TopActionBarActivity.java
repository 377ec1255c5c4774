/*
 * Base activity that wraps each subclass layout inside a shared toolbar layout and turns
 * app-management callbacks into download operations. The toolbar's controls are set from intent
 * extras when the content view is set. Pause and start requests go through a 500 ms delayed task
 * on a main-thread handler; the download handler stays disabled until that task runs, and a newer
 * request for the same first item replaces the pending one. Most actions first check the storage
 * permission, and a start without Wi-Fi shows a dialog offering a Wi-Fi booking instead. Keyed Rx
 * subscriptions are disposed in onDestroy.
 */
package com.mimelor.mobile.appmarket.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.disposables.Disposable;

import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadLauncher;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.NetworkUtils;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.mimelor.commonlibrary.util.WifiBookingStore;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.commonlibrary.widget.LoadingDialogFragment;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.application.MarketMobileApplication;
import com.mimelor.mobile.appmarket.appmanager.AppManagerCallback;
import com.mimelor.mobile.appmarket.setting.SettingActivity;
import com.mimelor.mobile.appmarket.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity with top bar
 */
public abstract class TopActionBarActivity extends AppCompatActivity implements AppManagerCallback {
    private static final String TAG = TopActionBarActivity.class.getSimpleName();
    /**
     * Bound by ButterKnife from the shared toolbar layout, so it is only valid after
     * setContentView has run.
     */
    @BindView(R.id.root_layout)
    public RelativeLayout mRootLayout;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    /**
     * Looked up by hand in setContentView because the child view is added to it before ButterKnife
     * binds the fields.
     */
    @BindView(R.id.layout_content)
    FrameLayout mContent;

    @BindView(R.id.button_back)
    ImageButton mBack;

    @BindView(R.id.textview_title)
    TextView mTopBarTitle;

    @BindView(R.id.button_setting)
    ImageButton mSetting;

    /**
     * Visible only for action bar type 0; types 1 to 3 hide it.
     */
    @BindView(R.id.button_age_grade)
    public Button mAgeGrage;

    /**
     * One dialog shared by cancel and showMobileNetworkDialog. Its background and text sizes are
     * applied once, by whichever method creates it. Each call resets its title, icons, message and
     * actionListener, so only the latest caller's listener is live.
     */
    CommonDialog mCommonDialog;
    /**
     * Created in onCreate on the main looper. The pause and start methods post to it, so they must
     * not run before onCreate.
     */
    private Handler mHandler;
    /**
     * The most recently posted task. Each pause or start call replaces it, which lets the next
     * call find and remove it while still pending.
     */
    private DownloadTask mDownloadTask;

    /**
     * Created lazily and holds at most one subscription per key.
     */
    private HashMap<String, Disposable> mDisposables;

    /**
     * getLayoutId goes through the overridden setContentView chain, which already binds the
     * fields. Binding again here reassigns the same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflated with a null root, so the XML root's own layout parameters are not used; the next
     * overload supplies MATCH_PARENT in both directions.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every setContentView overload ends here. The shared toolbar layout becomes the window
     * content, and the subclass view goes inside its content frame.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.activity_top_toolbar);
        mContent = (FrameLayout) findViewById(R.id.layout_content);
        mContent.addView(view, params);
        // Binding must follow super.setContentView so the toolbar views exist when ButterKnife
        // looks them up.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // The toolbar's built-in title is hidden, and the title is shown in mTopBarTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A missing type extra gives 0 and a missing title gives an empty string. For example,
        // type 3 with the title "Settings" shows back and the title but hides the setting button.
        String title = getIntent().getStringExtra("actionbar_title");
        int type = getIntent().getIntExtra("actionbar_type", 0);
        setActionBarType(type);
        title = null == title ? "" : title;
        setTitle(title);

        // The application-wide update flag picks the red setting icon when true and the normal one
        // otherwise.
        if (MarketMobileApplication.getInstance().updateAvailable) {
            setRedSettingIcon();
        } else {
            setNormalSettingIcon();
        }
    }

    /**
     * Back closes this activity. Setting opens SettingActivity in a new task with type 3, which
     * hides the setting button on that screen.
     */
    @OnClick({R.id.button_back, R.id.button_setting})
    void mActionBarItemOnClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_setting:
                Bundle bundle = new Bundle();
                bundle.putInt("actionbar_type", 3);
                bundle.putString("actionbar_title", getResources().getString(R.string.str_setting));
                AppUtils.startActivityInNewTask(this, SettingActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Sets which toolbar controls are visible and how far the title is indented. Only type 3
     * touches the setting button; the other types leave it as it is. An unknown type changes
     * nothing.
     */
    public final void setActionBarType(int type) {
        switch (type) {
            case 0:
                mBack.setVisibility(View.GONE);
                mTopBarTitle.setVisibility(View.GONE);
                mAgeGrage.setVisibility(View.VISIBLE);
                break;
            case 1:
                mBack.setVisibility(View.VISIBLE);
                mTopBarTitle.setVisibility(View.VISIBLE);
                setTitleMarginStart(mTopBarTitle, getResources().getDimensionPixelSize(R.dimen.margin_super_large));
                mAgeGrage.setVisibility(View.GONE);
                break;
            case 2:
                mBack.setVisibility(View.GONE);
                mTopBarTitle.setVisibility(View.VISIBLE);
                setTitleMarginStart(mTopBarTitle, getResources().getDimensionPixelSize(R.dimen.margin_super_small));
                mAgeGrage.setVisibility(View.GONE);
                break;
            case 3:
                mBack.setVisibility(View.VISIBLE);
                mTopBarTitle.setVisibility(View.VISIBLE);
                setTitleMarginStart(mTopBarTitle, getResources().getDimensionPixelSize(R.dimen.margin_super_large));
                mAgeGrage.setVisibility(View.GONE);
                mSetting.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The copy constructor used here takes a plain ViewGroup.LayoutParams, so only width and
     * height are copied. Earlier rules and margins are dropped, which is why vertical centring is
     * added again. setMargins sets the left margin.
     */
    private static void setTitleMarginStart(View view, int marginStart) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.setMargins(marginStart, 0, 0, 0);
        view.setLayoutParams(p);
    }

    /**
     * set the title of the top bar
     */
    public final void setTitle(String title) {
        mTopBarTitle.setText(title);
    }

    protected final void setNormalSettingIcon()  {
        mSetting.setImageResource(R.drawable.bg_setting_selector);
    }

    protected final void setRedSettingIcon() {
        mSetting.setImageResource(R.drawable.bg_setting_red_selector);
    }

    /**
     * Any existing loading dialog is removed in the same transaction, so at most one stays
     * attached. The dialog gets the anchor view's screen position and size; a null view gives 0
     * for all four values.
     */
    public void showProgressDialog(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        LoadingDialogFragment prev = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        int x = 0;
        int y = 0;
        int contentViewWidth = 0;
        int contentViewHeight = 0;

        if (view != null) {
            int[] position = new int[2];
            view.getLocationOnScreen(position);
            x = position[0];
            y = position[1];
            contentViewWidth = view.getWidth();
            contentViewHeight = view.getHeight();
        }

        ft.add(LoadingDialogFragment.newInstance(x, y, contentViewWidth, contentViewHeight), LoadingDialogFragment.TAG);
        ft.commit();
    }

    /**
     * Does nothing when no loading dialog is attached.
     */
    public final void dismissProgressDialog() {
        LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(LoadingDialogFragment.TAG);
        if (dialogFragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(dialogFragment);
        ft.commit();
    }

    /**
     * Debounces a pause. A pending task whose first item equals info is removed, so pausing and
     * then starting the same app within 500 ms runs only the start. The download handler stays
     * disabled until the new task runs.
     */
    @Override
    public final void pause(final ApkDownloadInfo info) {
        if (!ensureStoragePermission()) {
            return;
        }
        if (mDownloadTask != null) {
            if (mDownloadTask.infos.get(0).equals(info)) {
                mHandler.removeCallbacks(mDownloadTask);
            }
        }
        DownloadHandler.getInstance().setDisabled(true);
        List<ApkDownloadInfo> list = new ArrayList<>();
        list.add(info);
        mDownloadTask = new DownloadTask(list);
        mDownloadTask.install = false;
        mHandler.postDelayed(mDownloadTask, 500);
    }

    /**
     * Removes any pending task whatever it contains, then posts one pause task for the whole list.
     */
    @Override
    public final void pauseAll(final List<ApkDownloadInfo> list) {
        if (!ensureStoragePermission()) {
            return;
        }
        if (mDownloadTask != null) {
            mHandler.removeCallbacks(mDownloadTask);
        }
        DownloadHandler.getInstance().setDisabled(true);
        mDownloadTask = new DownloadTask(list);
        mDownloadTask.install = false;
        mHandler.postDelayed(mDownloadTask, 500);
    }

    /**
     * Without Wi-Fi, no task is posted and the single item goes to the Wi-Fi booking dialog. On
     * Wi-Fi, this follows the same debounce as pause but with install set, so the task starts the
     * download.
     */
    @Override
    public final void start(final ApkDownloadInfo info) {
        if (!ensureStoragePermission()) {
            return;
        }
        if (!NetworkUtils.isWifiConnected(TopActionBarActivity.this)) {
            List<ApkDownloadInfo> list = new ArrayList<>();
            list.add(info);
            showMobileNetworkDialog(list);
        } else {
            if (mDownloadTask != null) {
                if (mDownloadTask.infos.get(0).equals(info)) {
                    mHandler.removeCallbacks(mDownloadTask);
                }
            }
            DownloadHandler.getInstance().setDisabled(true);
            List<ApkDownloadInfo> list = new ArrayList<>();
            list.add(info);
            mDownloadTask = new DownloadTask(list);
            mDownloadTask.install = true;
            mHandler.postDelayed(mDownloadTask, 500);
        }
    }

    /**
     * Same as start for a whole list. On Wi-Fi, any pending task is removed unconditionally.
     */
    @Override
    public final void startAll(final List<ApkDownloadInfo> list) {
        if (!ensureStoragePermission()) {
            return;
        }
        if (!NetworkUtils.isWifiConnected(TopActionBarActivity.this)) {
            showMobileNetworkDialog(list);
        } else {
            if (mDownloadTask != null) {
                mHandler.removeCallbacks(mDownloadTask);
            }
            DownloadHandler.getInstance().setDisabled(true);
            mDownloadTask = new DownloadTask(list);
            mDownloadTask.install = true;
            mHandler.postDelayed(mDownloadTask, 500);
        }
    }

    /**
     * Asks for confirmation before deleting. On confirm, the launcher is called only when storage
     * permission is granted, but the state change, booking removal, stored-info removal and the
     * "notifyDownload" event happen either way.
     */
    @Override
    public final void cancel(final ApkDownloadInfo info) {
        if (null == mCommonDialog) {
            mCommonDialog = new CommonDialog(this);
            mCommonDialog.setTitleBackground(R.drawable.popup_cancel_download_title_bg)
                    .setTitleText(R.string.str_delete).setTitleTextColorWhite()
                    .setTitleTextSize(AppUtils.getResourceDimension(this, R.dimen.text_size_little))
                    .setContentBackground().setDialogMessageTextSize(AppUtils.getResourceDimension(this, R.dimen.text_size_supper_little));
        }
        mCommonDialog.setTitleText(R.string.str_delete).setTitleTextColorWhite()
                .setUpdatingVisibility(View.GONE).setDownloadProgressVisibility(View.GONE).setUpgradingVisibility(View.GONE).showCancelButton()
                .setConfirmVisibility(View.VISIBLE).setConfirmIcon(R.drawable.text_delete).setCancelIcon(R.drawable.text_cancel);
        mCommonDialog.actionListener = new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                if (ensureStoragePermission()) {
                    DownloadLauncher.getInstance(getApplicationContext()).startDownload(info, 4);
                }
                info.setDownloadState(5);
                WifiBookingStore.removeBooking(getApplication(), info.getId() + "");
                MarketManager.getInstance(getApplicationContext()).removeDownloadInfo(info);
                EventBus.getDefault().post("notifyDownload");
                mCommonDialog.dismiss();
            }

            @Override
            public void onCancel() {
                mCommonDialog.dismiss();
            }
        };
        // Dims the window before the dialog is shown.
        CommonDialog.setWindowAlpha(this, 0.3f);
        mCommonDialog.setDialogMessage(String.format(getString(R.string.uninstall_tip), info.getName())).show();
    }

    /**
     * Unlike cancel, this shows no dialog and leaves the stored info and the booking untouched.
     */
    @Override
    public final void cancelDownload(ApkDownloadInfo info) {
        if (ensureStoragePermission()) {
            DownloadLauncher.getInstance(this.getApplicationContext()).startDownload(info, 4);
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launch intent. The
     * NullPointerException from setFlags is then caught and a "not installed" toast is shown.
     * NEW_TASK starts the app in its own task.
     */
    @Override
    public final void open(final ApkDownloadInfo info) {
        if (!ensureStoragePermission()) {
            return;
        }
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception e) {
            HintToast.getInstance(getApplicationContext()).showResMessage(R.string.str_not_installed);
        }
    }

    /**
     * No storage permission check is made before this call.
     */
    @Override
    public final void uninstall(final ApkDownloadInfo info) {
        DownloadLauncher.getInstance(this.getApplicationContext()).startDownload(info, 6);
    }

    /**
     * No storage permission check is made before this call either.
     */
    @Override
    public final void install(final ApkDownloadInfo info) {
        DownloadLauncher.getInstance(this.getApplicationContext()).startDownload(info, 5);
    }

    /**
     * Update calls the launcher with 3, the same value the start task and the mobile-data path
     * use.
     */
    @Override
    public final void update(final ApkDownloadInfo info) {
        if (!ensureStoragePermission()) {
            return;
        }
        DownloadLauncher.getInstance(this.getApplicationContext()).startDownload(info, 3);
    }

    /**
     * Returns true only when write-storage access is already granted. Otherwise it starts the
     * request flow and returns false, so the caller drops its action and the user has to repeat it
     * after granting.
     */
    private boolean ensureStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean supportsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (!supportsRuntimePermissions) {
                com.e.a.a.a_2.a(this);
            } else {
                Activity activity = null;
                if ((Object) this instanceof Fragment) {
                    activity = ((Fragment) (Object) this).getActivity();
                } else if (this instanceof Activity) {
                    activity = (Activity) this;
                }
                // Requests only the permissions that are still ungranted, with request code 2, and
                // the result arrives in onRequestPermissionsResult.
                List<String> permissionsToRequest = new ArrayList<>();
                for (String permission : permissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permission);
                    }
                }
                if (permissionsToRequest.size() > 0) {
                    if (this instanceof Activity) {
                        String[] permissionArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                        ((Activity) this).requestPermissions(permissionArray, 2);
                    } else if ((Object) this instanceof Fragment) {
                        String[] permissionArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                        ((Fragment) (Object) this).requestPermissions(permissionArray, 2);
                    } else {
                        throw new IllegalArgumentException(getClass().getName() + " is not supported!");
                    }
                } else {
                    com.e.a.a.a_2.a(this);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Collects the permissions the user denied; the requested action itself is not retried. super
     * is called last so the base class still receives the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denyIdsList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denyIdsList.add(permissions[i]);
            }
        }

        if(denyIdsList.size()>0) {
            com.e.a.a.a_2.a(this);
        } else {
            com.e.a.a.a_2.a(this);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Confirm books each item for Wi-Fi: its id goes into the stored booking set, its state
     * becomes 10, and it is saved. Cancel downloads over mobile data right away: the booking is
     * removed, the state is reset from the file on disk, and the download starts without the
     * debounce task.
     */
    private void showMobileNetworkDialog(final List<ApkDownloadInfo> list) {
        if (null == mCommonDialog) {
            mCommonDialog = new CommonDialog(this);
            mCommonDialog.setTitleBackground(R.drawable.popup_cancel_download_title_bg)
                    .setTitleTextSize(AppUtils.getResourceDimension(this, R.dimen.text_size_little))
                    .setContentBackground().setDialogMessageTextSize(AppUtils.getResourceDimension(this, R.dimen.text_size_supper_little));
        }
        mCommonDialog.setTitleText(R.string.str_warm_prompt).setTitleTextColorWhite()
                .setUpdatingVisibility(View.GONE).setDownloadProgressVisibility(View.GONE).setUpgradingVisibility(View.GONE).showCancelButton()
                .setConfirmVisibility(View.VISIBLE).setConfirmIcon(R.drawable.text_booking).setCancelIcon(R.drawable.text_continue_wifi);
        mCommonDialog.actionListener = new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                for (ApkDownloadInfo info : list) {
                    Context application = getApplication();
                    String id = info.getId() + "";
                    // Add the id to the stored Wi-Fi booking set
                    Set<String> bookings = WifiBookingStore.getBookingSet(application);
                    if (bookings == null) {
                        bookings = new HashSet<>();
                    }
                    bookings.add(id);
                    SharedPreferences.Editor editor = application.getSharedPreferences("wifi_booking", Context.MODE_PRIVATE).edit();
                    editor.putStringSet("wifi_booking_set", bookings);
                    editor.apply();
                    info.setDownloadState(10);
                    MarketManager.getInstance(getApplicationContext()).updateDownloadInfo(info);
                }
                // Posted once after the loop, so subscribers refresh once for the whole list.
                EventBus.getDefault().post("notifyDownload");
                mCommonDialog.dismiss();
            }

            @Override
            public void onCancel() {
                for (ApkDownloadInfo info : list) {
                    WifiBookingStore.removeBooking(getApplication(), info.getId() + "");
                    info.setDownloadState(info.getFileState(getApplicationContext()));
                    MarketManager.getInstance(getApplicationContext()).updateDownloadInfo(info);
                    // Reports operation "001" only when nothing of the file has been downloaded
                    // yet, matching the start path in DownloadTask.
                    if(PackageUtils.getDownloadedSize(info.getFileName())== 0) {
                        MarketManager.getInstance(getApplicationContext()).reportOperation(info.getStatisticsUrl(), "001", AppUtils.currentTimestamp());
                    }
                    DownloadLauncher.getInstance(getApplicationContext()).startDownload(info, 3);
                }
                mCommonDialog.dismiss();
            }
        };
        CommonDialog.setWindowAlpha(this, 0.3f);
        mCommonDialog.setDialogMessage(getString(R.string.network_mobile_tip)).show();
    }

    /**
     * Putting a subscription under an existing key disposes the old one, so each key keeps at most
     * one running subscription.
     */
    public final void addSubscription(String key, Disposable subscription) {
        if (mDisposables == null) {
            mDisposables = new HashMap<>();
        }
        Disposable previous = mDisposables.put(key, subscription);
        if (previous != null) {
            previous.dispose();
        }
    }

    /**
     * Disposes the subscription before removing it, and does nothing for an unknown key.
     */
    public final void removeSubscription(String key) {
        if (mDisposables != null && mDisposables.containsKey(key)) {
            mDisposables.get(key).dispose();
            mDisposables.remove(key);
        }
    }

    /**
     * Disposes every subscription and empties the map; the map itself is kept for later additions.
     */
    public final void clearSubscriptions() {
        if (mDisposables != null) {
            for (Disposable disposable : mDisposables.values()) {
                disposable.dispose();
            }
            mDisposables.clear();
        }
    }

    /**
     * Subscriptions are disposed before the activity is torn down, so no callback reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        clearSubscriptions();
        super.onDestroy();
    }

    /**
     * Holds the caller's list itself, not a copy. install picks between the start path and the
     * pause path.
     */
    final class DownloadTask implements java.lang.Runnable {
        boolean install;
        List<ApkDownloadInfo> infos;

        public DownloadTask(List<ApkDownloadInfo> list) {
            infos = list;
        }

        /**
         * Start path: reports "001" for items with no downloaded bytes, then calls the launcher
         * with 3. Pause path: calls the launcher with 2 and removes each item's Wi-Fi booking.
         */
        public final void run() {
            if(install) {
                for(ApkDownloadInfo info : infos) {
                    if(PackageUtils.getDownloadedSize(info.getFileName())== 0) {
                        MarketManager.getInstance(getApplicationContext()).reportOperation(info.getStatisticsUrl(), "001", AppUtils.currentTimestamp());
                    }
                    DownloadLauncher.getInstance(getApplicationContext()).startDownload(info, 3);
                }
            } else {
                for (ApkDownloadInfo info : infos) {
                    DownloadLauncher.getInstance(getApplicationContext()).startDownload(info, 2);
                    WifiBookingStore.removeBooking(getApplication(), info.getId() + "");
                }
            }
            // Re-enables the download handler that the posting method disabled. A removed task
            // never runs, but the task that replaced it does.
            DownloadHandler.getInstance().setDisabled(false);
        }
    }

    /**
     * Layout resource for the subclass; it is inflated and placed inside the shared content frame.
     */
    public abstract int getLayoutId();
}
