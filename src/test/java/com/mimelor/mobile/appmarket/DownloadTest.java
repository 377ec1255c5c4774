/*
 * Drives the app market's download flow end to end under Robolectric. It clicks the home list's
 * download buttons against the local MarketServer, then checks the files in DownloadPaths.APK_DIR,
 * the server's report counts, the download tab badge and each button's label image. Before every
 * test, setUp starts a fresh process through TestUtils, empties the APK directory, grants storage
 * permission and makes Wi-Fi the active network. openMain must run before the service field is
 * used, because it builds the DownloadService controller that TestUtils.runFor advances. Network
 * changes are set with network() and announced by a CONNECTIVITY_ACTION broadcast, while package
 * installs and removals reach the manifest receiver through packageBroadcast.
 */
package com.mimelor.mobile.appmarket;

import static com.mimelor.mobile.appmarket.TestUtils.homeList;
import static com.mimelor.mobile.appmarket.TestUtils.string;
import static com.mimelor.mobile.appmarket.TestUtils.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.WifiBookingStore;
import com.mimelor.mobile.appmarket.widget.DownloadButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Downloads from a home list row: start, booking for Wi-Fi, pause and resume, cancel, install, open. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    /**
     * Controller of the DownloadService that TestUtils.runFor drives; it stays null until openMain
     * builds it.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Removes APK and part files left in the shared directory, so later file checks see only
        // what this test wrote.
        clearDownloads();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Wi-Fi is the default so a click downloads at once; the mobile-network test switches to
        // mobile itself.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
        // Runs again after the process ends so files this test downloaded do not reach the next
        // test.
        clearDownloads();
    }

    @Test
    public void downloadOnWifiInstallsThroughTheSystemInstaller() throws Exception {
        // With INSTALL_PACKAGES withheld, a finished download goes to the system installer as an
        // ACTION_VIEW intent; the silent-install test leaves the permission in place and gets pm
        // results instead.
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        ApkDownloadInfo info = row(list, 0);
        // Taken before the click, so the later wait can require exactly one new report for this
        // app.
        int reports = MarketServer.reportCount(info.getId());

        button(list, 0).performClick();
        // The label changes as soon as the click is handled, before the service has run.
        assertEquals(R.drawable.text_pause, label(button(list, 0)));
        // the download task starts the service; the icon flies to the download tab, whose badge counts it
        TestUtils.runFor(service, 1100);
        // The download tab is the fourth navigation item, index 3, and its badge counts downloads
        // in progress.
        TextView badge = main.get().mNavMenuLayout.itemViews.get(3).unreadNumView;
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // The installer intent is only started once the file is complete, so the byte comparison
        // below sees the whole APK.
        Intent installer = awaitStartedActivity();
        File apk = new File(DownloadPaths.APK_DIR, info.getFileName());
        assertArrayEquals(fetch(info.getUrl()), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The install URI comes from the FileProvider with this authority rather than a file:
        // path.
        assertEquals("com.mimelor.commonlibrary.fileprovider", installer.getData().getAuthority());
        waitFor(() -> MarketServer.reportCount(info.getId()) == reports + 1);
        assertEquals(R.drawable.text_install, label(button(list, 0)));

        // the system installer adds the package
        PackageInfo installed = new PackageInfo();
        installed.packageName = info.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName(info.getPackageName(), info.getPackageName() + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.getPackageName(), false);
        // Once the label shows open, the added broadcast has been handled: the downloaded APK is
        // deleted and the badge is hidden.
        waitFor(() -> label(button(list, 0)) == R.drawable.text_open);
        assertFalse(apk.exists());
        assertEquals(View.GONE, badge.getVisibility());
        // an update of the app: the system removes the old package, replacing it, before it adds the new one
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, info.getPackageName(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The state is still 8, the value installAfterTheMainScreenClosed expects after an add,
        // and no uninstall toast appears.
        assertEquals(8, MarketManager.getInstance(app).downloadInfos.get(info.getId()).getDownloadState());
        assertFalse(TestUtils.TOASTS.toString().contains(string(R.string.apk_uninstall_success)));

        // The open label now starts the launcher activity that was registered for the package
        // above.
        button(list, 0).performClick();
        assertEquals(launcher, awaitStartedActivity().getComponent());
    }

    @Test
    public void mobileNetworkBooksForWifiOrGoesOn() throws Exception {
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        network(ConnectivityManager.TYPE_MOBILE);
        // Sent before the main screen opens, so the app knows it is on mobile when the first click
        // comes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        ApkDownloadInfo booked = row(list, 0);
        ApkDownloadInfo now = row(list, 1);

        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        // The mobile tip is a PopupWindow, so it is found as the latest popup rather than as a
        // dialog.
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertEquals(string(R.string.network_mobile_tip),
                ((TextView) dialog.getContentView().findViewById(R.id.dialog_message)).getText().toString());
        // Confirm books the download for Wi-Fi: no service is started, state 10 is stored, the id
        // is saved as a string in the booking set and the badge counts it.
        click(dialog.getContentView().findViewById(R.id.confirm_btn));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(10, MarketManager.getInstance(app).downloadInfos.get(booked.getId()).getDownloadState());
        assertTrue(WifiBookingStore.getBookingSet(app).contains(String.valueOf(booked.getId())));
        TextView badge = main.get().mNavMenuLayout.itemViews.get(3).unreadNumView;
        assertEquals("1", badge.getText().toString());

        button(list, 1).performClick();
        TestUtils.runFor(service, 600);
        // The test clicks inside the popup it found earlier, so the second prompt must reuse the
        // same PopupWindow; cancel here downloads over mobile straight away.
        click(dialog.getContentView().findViewById(R.id.cancel_btn));
        TestUtils.runFor(service, 600);
        awaitStartedActivity();
        assertTrue(new File(DownloadPaths.APK_DIR, now.getFileName()).isFile());
        // Only the row chosen to download now has a file; the booked row still has none.
        assertFalse(new File(DownloadPaths.APK_DIR, booked.getFileName()).exists());

        // Wi-Fi comes back: the booked download starts
        int reports = MarketServer.reportCount(booked.getId());
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the connectivity broadcast before the service runs and
        // starts the booked download.
        shadowOf(Looper.getMainLooper()).idle();
        TestUtils.runFor(service, 600);
        awaitStartedActivity();
        assertArrayEquals(fetch(booked.getUrl()),
                Files.readAllBytes(new File(DownloadPaths.APK_DIR, booked.getFileName()).toPath()));
        waitFor(() -> MarketServer.reportCount(booked.getId()) == reports + 1);
    }

    @Test
    public void pauseKeepsThePartAndStartResumesFromItsLength() throws Exception {
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        ApkDownloadInfo info = row(list, 0);
        byte[] apk = fetch(info.getUrl());
        File part = new File(DownloadPaths.APK_DIR, info.getFileName() + ".tmp");
        // Writes half of the real APK as the .tmp part file; for a 1000-byte APK that is 500
        // bytes, shown as 50 percent.
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length / 2));
        // the user comes back to the app: the row shows the part of an earlier download
        main.pause().resume();
        waitFor(() -> label(button(list, 0)) == R.drawable.text_continue);
        assertEquals(50, row(list, 0).getPercent());

        // continue, and pause while the download waits for the network
        NetworkManager.getRequestQueue().stop();
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        NetworkManager.getRequestQueue().start();
        ApkDownloadInfo task = MarketManager.getInstance(app).downloadInfos.get(info.getId());
        waitFor(() -> label(button(list, 0)) == R.drawable.text_continue);
        // State 6 is the same value failedDownloadPausesAndContinues expects after a failed
        // download.
        assertEquals(6, task.getDownloadState());
        assertEquals(apk.length / 2, part.length());

        // continue again: the download goes on from the part's length
        NetworkManager.getRequestQueue().stop();
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        NetworkManager.getRequestQueue().start();
        File complete = new File(DownloadPaths.APK_DIR, info.getFileName());
        // the least downloaded size the progress reports
        long before = task.getDownloadSize();
        long least = Long.MAX_VALUE;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Runs main-looper tasks one at a time until state 3 or 15 seconds; when idle it sleeps,
        // because the transfer runs on other threads and posts its progress.
        while (task.getDownloadState() != 3 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            if (task.getDownloadSize() != before) {
                least = Math.min(least, task.getDownloadSize());
            }
        }
        assertEquals(3, task.getDownloadState());
        // For a 1000-byte APK the first report must be 500; a download restarting from zero would
        // report less and fail here.
        assertEquals(apk.length / 2, least);
        assertArrayEquals(apk, Files.readAllBytes(complete.toPath()));
        assertFalse(part.exists());
    }

    /** A download whose server goes away stops as paused; continue goes on once the server is back. */
    @Test
    public void failedDownloadPausesAndContinues() throws Exception {
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        ApkDownloadInfo info = row(list, 0);
        // The finally block restarts the server even if an assertion fails, so the continue step
        // and later tests can reach it.
        MarketServer.stop();
        try {
            button(list, 0).performClick();
            TestUtils.runFor(service, 600);
            waitFor(() -> label(button(list, 0)) == R.drawable.text_continue);
            assertEquals(6, MarketManager.getInstance(app).downloadInfos.get(info.getId()).getDownloadState());
        } finally {
            MarketServer.start();
        }
        // Continue after the server is back fetches the whole file, and the installer intent shows
        // it finished.
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        awaitStartedActivity();
        assertArrayEquals(fetch(info.getUrl()),
                Files.readAllBytes(new File(DownloadPaths.APK_DIR, info.getFileName()).toPath()));
    }

    /**
     * Wi-Fi came back while the main screen was in the background, then it closed: an app the system installs
     * afterwards has no screen left to tell.
     */
    @Test
    public void installAfterTheMainScreenClosed() throws Exception {
        // INSTALL_PACKAGES is not withheld here, and the screen is paused and stopped before the
        // network changes.
        ActivityController<MainActivity> main = openMain();
        ApkDownloadInfo info = row(homeList(main.get()), 0);
        main.pause().stop();
        // Mobile then Wi-Fi, each broadcast and delivered, while the screen is in the background.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network(type);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.destroy();
        // The package is added after the screen is destroyed; the state must still change to 8.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.getPackageName(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, MarketManager.getInstance(app).downloadInfos.get(info.getId()).getDownloadState());
    }

    @Test
    public void cancelAsksThenRemovesTheFiles() throws Exception {
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        // The download runs to completion first, so cancelling has a real file to remove.
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        awaitStartedActivity();
        ApkDownloadInfo info = row(list, 0);
        File apk = new File(DownloadPaths.APK_DIR, info.getFileName());
        assertTrue(apk.isFile());

        main.get().cancel(info);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertEquals(String.format(string(R.string.uninstall_tip), info.getName()),
                ((TextView) dialog.getContentView().findViewById(R.id.dialog_message)).getText().toString());
        // Declining the dialog leaves the file in place.
        click(dialog.getContentView().findViewById(R.id.cancel_btn));
        assertTrue(apk.isFile());

        main.get().cancel(info);
        shadowOf(Looper.getMainLooper()).idle();
        // The same popup is shown again, so the dialog found earlier is clicked.
        click(dialog.getContentView().findViewById(R.id.confirm_btn));
        TestUtils.runFor(service, 600);
        assertFalse(apk.exists());
        // After confirming, the file is gone, the state is 5, the percent is reset to 0 and the
        // badge is hidden.
        assertEquals(5, info.getDownloadState());
        assertEquals(0, info.getPercent());
        assertEquals(View.GONE, main.get().mNavMenuLayout.itemViews.get(3).unreadNumView.getVisibility());
    }

    @Test
    public void silentInstallAndUninstallAnswerThroughPm() throws Exception {
        // The permission is left in place, so the install runs through pm and reports its result
        // text on the row.
        ActivityController<MainActivity> main = openMain();
        ListView list = homeList(main.get());
        ApkDownloadInfo info = row(list, 0);
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        awaitToastText(String.format(string(R.string.apk_install_success), info.getName()));
        assertEquals(string(R.string.install_success), row(list, 0).getInstallResult());
        assertEquals(8, row(list, 0).getDownloadState());
        assertFalse(new File(DownloadPaths.APK_DIR, info.getFileName()).exists());

        // Uninstall also goes through pm; it ends in state 9 with a success toast.
        main.get().uninstall(row(list, 0));
        TestUtils.runFor(service, 600);
        TestUtils.awaitToast(R.string.apk_uninstall_success);
        assertEquals(9, row(list, 0).getDownloadState());

        // a file removed before the install, and a file that is not an APK
        File removed = new File(DownloadPaths.APK_DIR, info.getFileName());
        // A real APK under row 0's name and plain text under row 1's name; after pause and resume
        // both rows offer install.
        Files.write(removed.toPath(), fetch(info.getUrl()));
        File notApk = new File(DownloadPaths.APK_DIR, row(list, 1).getFileName());
        Files.write(notApk.toPath(), "not an apk".getBytes());
        main.pause().resume();
        waitFor(() -> label(button(list, 0)) == R.drawable.text_install
                && label(button(list, 1)) == R.drawable.text_install);
        // Deleted after the label appears, so installing it fails with the invalid-URI result.
        assertTrue(removed.delete());
        button(list, 0).performClick();
        TestUtils.runFor(service, 600);
        waitFor(() -> string(R.string.install_failed_invalid_uri).equals(row(list, 0).getInstallResult()));
        awaitToastText(String.format(string(R.string.apk_install_failed), info.getName()));
        button(list, 1).performClick();
        TestUtils.runFor(service, 600);
        waitFor(() -> string(R.string.install_parse_failed_not_apk).equals(row(list, 1).getInstallResult()));
    }

    /** First open on the first grade, once the market's download infos have loaded. */
    private ActivityController<MainActivity> openMain() throws Exception {
        ActivityController<MainActivity> main = TestUtils.openMain();
        // Rows and their states come from MarketManager's download infos, so the tests wait until
        // those have loaded.
        waitFor(() -> MarketManager.getInstance(app).downloadInfos.size() > 0);
        // the download service, as the device runs it for the app
        service = Robolectric.buildService(DownloadService.class).create();
        return main;
    }

    private static void awaitToastText(String text) throws Exception {
        waitFor(() -> TestUtils.TOASTS.contains(text));
    }

    private Intent awaitStartedActivity() throws Exception {
        // A one-slot array lets the polling lambda keep the intent; getNextStartedActivity removes
        // the intent it returns, so each call yields the next start.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The system's package broadcast, handed to the manifest's receiver as the device does (Robolectric registers
     * manifest receivers by action only, so a sent intent with the package: data would not match the filter).
     */
    private void packageBroadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        // Each receiver is called directly with the full intent, including the package: data and
        // the replacing flag.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    private void click(View view) {
        view.performClick();
        // Idling runs the work the click posted, such as closing a popup or starting a download
        // task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network's type changes; it is always reported as connected and
        // available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app does not hold the permission (Robolectric grants every one its own manifest requests). */
    private static ApkDownloadInfo row(ListView list, int row) {
        // Adapter positions include header views, so row 0 is at position getHeaderViewsCount().
        return (ApkDownloadInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    private static DownloadButton button(ListView list, int row) {
        // ListView children are only the visible rows, so the first visible position is
        // subtracted; with one header and first visible 0, row 1 is child 2.
        return list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition())
                .findViewById(R.id.download_state_btn);
    }

    /** The label image a row's button shows on its right. */
    private static int label(DownloadButton button) {
        // Index 2 of the compound drawables is the right one, compared by the resource id it was
        // created from.
        return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private static byte[] fetch(String url) throws Exception {
        // The whole body that the local server serves at this URL, used as the expected file
        // content.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void clearDownloads() {
        // listFiles returns null when the directory does not exist; only files directly in it are
        // deleted.
        File[] files = new File(DownloadPaths.APK_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
