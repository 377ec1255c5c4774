package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.mobile.appmarket.setting.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test runs in a fresh app process against MarketServer; the installed app is version "1.0"
 * and the server offers "1.1".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /** The market's own apk as DownloadService names it: the server offers version code 2. */
    private static final String MARKET_APK = "com.mimelor.mobile.appmarket_2.apk";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This comes first because it clears the app's singletons and starts MarketServer, which
        // everything below relies on.
        TestUtils.newProcess();
        // an ordinary app, as the market is on a device: no silent install, the system installer is asked
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        // nothing of the new market apk downloaded yet (the folder outlives a test)
        new File(DownloadPaths.APK_DIR, MARKET_APK).delete();
        new File(DownloadPaths.APK_DIR, MARKET_APK + ".tmp").delete();
    }

    @After
    public void tearDown() throws Exception {
        // This stops downloads still running, so they cannot finish inside the next test's
        // process.
        TestUtils.endProcess();
    }

    /**
     * The update found after the columns load turns the settings icon red; settings show it; ignore closes the
     * dialog; update downloads the apk with the progress in the dialog and asks the installer when complete.
     */
    @Test
    public void updateFoundIsDownloadedAndInstalled() throws Exception {
        // The red icon means the check after the columns load found an update.
        SettingActivity settings = openSettings(R.drawable.bg_setting_red_selector);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_back).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_setting).getVisibility());
        assertEquals(TestUtils.string(R.string.str_setting), text(settings.findViewById(R.id.textview_title)));
        assertEquals(String.format(TestUtils.string(R.string.current_app_version), "1.0"),
                text(settings.findViewById(R.id.text_current_version_id)));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_new_version).getVisibility());
        assertEquals(String.format(TestUtils.string(R.string.setting_version_text), "1.1"),
                text(settings.findViewById(R.id.text_new_version)));

        click(settings.findViewById(R.id.check_update));
        PopupWindow dialog = latestPopup();
        assertTrue(dialog.isShowing());
        assertEquals(String.format(TestUtils.string(R.string.setting_checked_new_version), "1.1"),
                text(dialog.getContentView().findViewById(R.id.dialog_message)));
        // The apk is not downloaded yet, so confirm offers an update rather than an install
        // (compare text_install in the third test).
        assertEquals(R.drawable.text_btn_update, icon(dialog.getContentView(), R.id.confirm_btn));
        // Cancel is the ignore button; it only closes the dialog.
        click(dialog.getContentView().findViewById(R.id.cancel_btn));
        assertFalse(dialog.isShowing());

        // This opens a second dialog, so the latest popup is looked up again.
        click(settings.findViewById(R.id.btn_new_version));
        View content = latestPopup().getContentView();
        click(content.findViewById(R.id.confirm_btn));
        assertEquals(View.VISIBLE, content.findViewById(R.id.download_progressbar).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.confirm_btn).getVisibility());

        // The app only asks for the service to start, so the test has to run the service itself.
        runServiceUntilInstaller();
        // This is the length of the apk MarketServer serves; marketApk writes the same length.
        assertEquals(90000, new File(DownloadPaths.APK_DIR, MARKET_APK).length());
        assertEquals("100%", text(content.findViewById(R.id.text_progress_value_id)));
        assertEquals(100, ((ProgressBar) content.findViewById(R.id.progressbar_update_download_id)).getProgress());
        assertFalse(latestPopup().isShowing());
    }

    /**
     * The installed version is the server's: the flag is cleared, a leftover market apk is deleted, settings show
     * no new version and say it is the latest; the knowledge statement shows the terms without the title bar.
     */
    @Test
    public void noUpdateKnownAndTheTerms() throws Exception {
        // With the installed version code equal to the server's 2, no update exists.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .versionCode = 2;
        // A complete apk of the installed version is now stale, and the app is expected to delete
        // it.
        File leftover = marketApk();
        SettingActivity settings = openSettings(R.drawable.bg_setting_selector);
        TestUtils.waitFor(() -> !leftover.exists());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_new_version).getVisibility());
        // This may be null if no popup was ever shown; the later equality then still proves no new
        // dialog opened.
        PopupWindow before = latestPopup();
        click(settings.findViewById(R.id.check_update));
        // With no update, only a toast answers; no dialog opens.
        TestUtils.awaitToast(R.string.setting_now_version);
        assertEquals(before, latestPopup());

        // The terms replace the list inside the same activity; no activity is started.
        click(settings.findViewById(R.id.knowledge_statement));
        assertEquals(View.GONE, settings.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.item_setting_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_statement).getVisibility());
        String terms = text(settings.findViewById(R.id.html_copyright_text));
        assertTrue(terms, terms.startsWith("Terms of service") && terms.contains("you accept these terms."));
        // The terms come from HTML, and no tag may remain in the shown text.
        assertFalse(terms, terms.contains("<p>"));
        click(settings.findViewById(R.id.button_about));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_setting_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.item_statement).getVisibility());
    }

    /** The new apk is already downloaded: the dialog offers to install, which closes it and asks the installer. */
    @Test
    public void apkAlreadyDownloadedInstallsAtOnce() throws Exception {
        // The apk is written before main opens, so the app finds it already complete when it
        // checks.
        File apk = marketApk();
        SettingActivity settings = openSettings(R.drawable.bg_setting_red_selector);
        // Unlike the leftover in the second test, the apk stays, because the installed version is
        // older.
        assertTrue(apk.exists());
        click(settings.findViewById(R.id.check_update));
        PopupWindow dialog = latestPopup();
        assertEquals(R.drawable.text_install, icon(dialog.getContentView(), R.id.confirm_btn));
        click(dialog.getContentView().findViewById(R.id.confirm_btn));
        assertFalse(dialog.isShowing());
        // Installing an apk that is already downloaded also goes through DownloadService.
        runServiceUntilInstaller();
    }

    /** Main opens and checks the update; once the settings icon shows the expected state it is tapped. */
    private SettingActivity openSettings(int settingIcon) throws Exception {
        MainActivity main = TestUtils.openMain().get();
        ImageButton setting = (ImageButton) main.findViewById(R.id.button_setting);
        // Both must hold: the update info shows the check has answered, and the icon shows the
        // screen has applied the answer.
        TestUtils.waitFor(() -> MarketManager.getInstance(main).apkUpdateInfo != null
                && shadowOf(setting.getDrawable()).getCreatedFromResId() == settingIcon);
        click(setting);
        return TestUtils.startNext(SettingActivity.class).get();
    }

    /** A complete market apk already in the download folder. */
    private static File marketApk() throws Exception {
        File apk = new File(DownloadPaths.APK_DIR, MARKET_APK);
        // The download folder may not exist yet in a new run.
        apk.getParentFile().mkdirs();
        // 90000 zero bytes, the same length the download produces in the first test.
        Files.write(apk.toPath(), new byte[90000]);
        return apk;
    }

    /** Runs the service intent the app asked for, as the device does, until the installer is asked. */
    private void runServiceUntilInstaller() throws Exception {
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getFlags());
        // The app must have started the service exactly once.
        assertNull(shadowOf(application).getNextStartedService());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The service works off the main thread; waitFor idles the main looper while polling.
        TestUtils.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent installer = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString(), installer.getData().toString().endsWith(MARKET_APK));
    }

    private PopupWindow latestPopup() {
        return shadowOf(application).getLatestPopupWindow();
    }

    /** A tap, then the main thread runs what the tap posted, as it does between two taps on a device. */
    private static void click(View view) {
        assertTrue(view.performClick());
        // Running the main looper here lets every assertion after a tap see what the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Index 0 is the left compound drawable; the drawable's source resource id is compared.
        return shadowOf(((TextView) parent.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
