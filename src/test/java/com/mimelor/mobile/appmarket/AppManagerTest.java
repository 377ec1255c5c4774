/*
 * Drives the download manager screen of MainActivity under Robolectric and checks tab titles, the
 * nav badge, row buttons and the apk files on disk against the catalog's apps. Each test opens the
 * main screen through openMain, which waits until MarketManager's map of download records stops
 * changing and then builds the DownloadService controller that TestUtils.runFor advances. The
 * tests stop and restart NetworkManager's request queue to hold a download in flight, so states in
 * the middle can be asserted. setUp and tearDown empty the apk directory around every test and
 * share the list of RxJava errors, which must be empty when the test ends.
 */
package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/** The download manager tab: Downloads, Installed and Updates, their counts, the badge, pause/start all, update. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * File names as the download service writes them into DownloadPaths.APK_DIR: package name, an
     * underscore, the version code and ".apk".
     */
    private static final String ALPHABET = "com.example.edu.alphabet_2.apk"; // app 1, 63000 bytes
    private static final String NUMBERS = "com.example.edu.numbers_3.apk"; // app 2
    private static final String SHAPES_UPDATE = "com.example.edu.shapes_4.apk"; // app 3, "2.4"

    /** Errors that reach RxJava's global handler: on a device each one ends the app. */
    private final List<Throwable> rxErrors = Collections.synchronizedList(new ArrayList<Throwable>());
    /**
     * The Robolectric application, fetched again in each setUp after the new process starts.
     */
    private Application app;
    /**
     * Set only by openMain, so it stays null in a test that never calls it; tests pass it to
     * TestUtils.runFor to let the service handle the requests the clicks sent.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
        // Errors are collected here instead of ending the run; tearDown asserts the list is empty,
        // so any such error fails the test that caused it.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        app = RuntimeEnvironment.getApplication();
        // A file left by an earlier test would otherwise make its row look already downloaded.
        clearDownloads();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one, so the app sees a usable connection
        // when it starts a download.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // no silent install: a complete download waits for the system installer
        TestUtils.withoutPermission("android.permission.INSTALL_PACKAGES");
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
        RxJavaPlugins.reset();
        clearDownloads();
        // Run last, after the process ends, the handler resets and the files are removed; the
        // message lists every collected error.
        assertTrue(rxErrors.toString(), rxErrors.isEmpty());
    }

    /**
     * The full list fills every tab and the badge; a download started from home shows under Downloads with its
     * progress and size as it goes; the installed apps show with open; the older installed version with its new one.
     */
    @Test
    public void tabsShowDownloadsInstalledAndUpdatable() throws Exception {
        install("com.example.edu.numbers", 3, "2.3"); // the catalog's version
        install("com.example.edu.shapes", 3, "2.3"); // the catalog has 4, "2.4"
        MainActivity main = openMain();
        // Updates counts installed apps that are older than the catalog: shapes at version code 3
        // against the catalog's 4 gives 1, and numbers, at the catalog's version, does not count.
        TestUtils.waitFor(() -> tabTitle(main, 2).equals("Updates(1)"));
        assertEquals("Downloads", tabTitle(main, 0));
        // Installed counts both installed packages, while Downloads has no number and the badge
        // stays hidden because nothing is downloading yet.
        assertEquals("Installed(2)", tabTitle(main, 1));
        assertEquals(View.GONE, badge(main).getVisibility());

        NetworkManager.getRequestQueue().stop(); // the download waits for the network
        ListView home = TestUtils.homeList(main);
        // A ListView child index is the adapter position minus the first visible position, so this
        // clicks the first row under the headers; the assertions below expect it to be Alphabet
        // Kids.
        home.getChildAt(home.getHeaderViewsCount() - home.getFirstVisiblePosition())
                .findViewById(R.id.download_state_btn).performClick();
        // Gives the service 1100 ms to take the start request; no bytes arrive while the queue is
        // stopped.
        TestUtils.runFor(service, 1100);
        // Nav item 3 opens the download manager, which the title check confirms.
        main.mNavMenuLayout.itemViews.get(3).performClick();
        assertEquals(TestUtils.string(R.string.str_download_manager), text(main.getWindow().getDecorView(),
                R.id.textview_title));
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        TestUtils.waitFor(() -> grid(pager, 0).getChildCount() == 1);
        assertEquals("Downloads(1)", tabTitle(main, 0));
        assertEquals("1", badge(main).getText().toString());
        // One started download gives the same 1 on the Downloads tab, the badge and the page's
        // counter.
        assertEquals("1 downloading", text(page(pager, 0), R.id.download_num));
        View row = grid(pager, 0).getChildAt(0);
        assertEquals("Alphabet Kids", text(row, R.id.app_name));
        assertEquals(R.drawable.text_pause, icon(row, R.id.download_state_btn));
        assertEquals(R.drawable.text_cancel, icon(row, R.id.download_cancel_btn));
        // Nothing received yet, so the row shows 0 out of the 63000-byte size.
        assertEquals(AppUtils.formatFileSize(0) + "/" + AppUtils.formatFileSize(63000),
                text(row, R.id.download_file_text));
        NetworkManager.getRequestQueue().start();
        // With the queue running again the download completes, and the row turns to install with
        // 100% and the full size on both sides.
        TestUtils.waitFor(() -> icon(row, R.id.download_state_btn) == R.drawable.text_install);
        assertEquals("100%", text(row, R.id.download_progress_text));
        assertEquals(AppUtils.formatFileSize(63000) + "/" + AppUtils.formatFileSize(63000),
                text(row, R.id.download_file_text));

        tab(main, 1).performClick();
        TestUtils.waitFor(() -> grid(pager, 1).getChildCount() == 2);
        // Both installed apps show their version 2.3 and the open button, and neither row has a
        // cancel button.
        for (int i = 0; i < 2; i++) {
            assertEquals("Version: 2.3", text(grid(pager, 1).getChildAt(i), R.id.app_version));
            assertEquals(R.drawable.text_open, icon(grid(pager, 1).getChildAt(i), R.id.download_state_btn));
            assertEquals(View.GONE, grid(pager, 1).getChildAt(i).findViewById(R.id.download_cancel_btn)
                    .getVisibility());
        }
        // Open on the second installed row starts an activity in that row's own package, resolved
        // through the launcher filter that install registered.
        grid(pager, 1).getChildAt(1).findViewById(R.id.download_state_btn).performClick();
        assertEquals(((ApkDownloadInfo) grid(pager, 1).getItemAtPosition(1)).getPackageName(),
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        tab(main, 2).performClick();
        TestUtils.waitFor(() -> grid(pager, 2).getChildCount() == 1);
        View update = grid(pager, 2).getChildAt(0);
        assertEquals("Shapes Quest", text(update, R.id.app_name));
        assertEquals("Version: 2.3", text(update, R.id.app_version));
        assertEquals("New version: 2.4", text(update, R.id.app_update_version));
        // The older installed shapes shows its own version, the catalog's 2.4 and the upgrade
        // button, with no cancel.
        assertEquals(R.drawable.text_upgrade, icon(update, R.id.download_state_btn));
        assertEquals(View.GONE, update.findViewById(R.id.download_cancel_btn).getVisibility());
    }

    /** The toggle pauses every download of the tab, and starts them all again. */
    @Test
    public void toggleAllPausesAllAndStartsAll() throws Exception {
        MainActivity main = openMain();
        NetworkManager.getRequestQueue().stop();
        ListView home = TestUtils.homeList(main);
        // Starts the first two home rows, with 600 ms of service time after each click so both
        // requests are handled before the manager opens.
        for (int i = 0; i < 2; i++) {
            home.getChildAt(home.getHeaderViewsCount() + i - home.getFirstVisiblePosition())
                    .findViewById(R.id.download_state_btn).performClick();
            TestUtils.runFor(service, 600);
        }
        main.mNavMenuLayout.itemViews.get(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        TestUtils.waitFor(() -> tabTitle(main, 0).equals("Downloads(2)"));
        GridView grid = grid(pager, 0);

        // First press of the toggle: each row shows the pause label and the continue icon.
        page(pager, 0).findViewById(R.id.btn_download_all).performClick();
        for (int i = 0; i < 2; i++) {
            assertEquals(TestUtils.string(R.string.str_pause), text(grid.getChildAt(i), R.id.download_state_text));
            assertEquals(R.drawable.text_continue, icon(grid.getChildAt(i), R.id.download_state_btn));
        }
        TestUtils.runFor(service, 600);
        NetworkManager.getRequestQueue().start();
        long end = System.currentTimeMillis() + 1000;
        TestUtils.waitFor(() -> System.currentTimeMillis() > end);
        // One second after the queue restarts, both records hold state 6 and no apk for app 1
        // exists, so the downloads did not go on.
        assertEquals(6, info(1).getDownloadState());
        assertEquals(6, info(2).getDownloadState());
        assertFalse(new File(DownloadPaths.APK_DIR, ALPHABET).exists());

        // Second press: both records reach state 3, both apk files exist, and each row returns to
        // install with an empty state text.
        page(pager, 0).findViewById(R.id.btn_download_all).performClick();
        TestUtils.runFor(service, 600);
        TestUtils.waitFor(() -> info(1).getDownloadState() == 3 && info(2).getDownloadState() == 3);
        assertTrue(new File(DownloadPaths.APK_DIR, ALPHABET).isFile());
        assertTrue(new File(DownloadPaths.APK_DIR, NUMBERS).isFile());
        for (int i = 0; i < 2; i++) {
            View row = grid.getChildAt(i);
            TestUtils.waitFor(() -> icon(row, R.id.download_state_btn) == R.drawable.text_install);
            assertEquals("", text(row, R.id.download_state_text));
        }
    }

    /**
     * An update starts the download of the new version: it shows under Downloads and on the badge, with cancel in
     * place of update; its cancel drops the download and the row.
     */
    @Test
    public void updateAndItsCancel() throws Exception {
        // An older version of shapes than the catalog's, so Updates holds one row.
        install("com.example.edu.shapes", 3, "2.3");
        MainActivity main = openMain();
        TestUtils.waitFor(() -> tabTitle(main, 2).equals("Updates(1)"));
        main.mNavMenuLayout.itemViews.get(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        tab(main, 2).performClick();
        // the row shows the app of the latest full list
        TestUtils.waitFor(() -> grid(pager, 2).getCount() == 1 && grid(pager, 2).getItemAtPosition(0) == info(3));
        // Lets 100 ms of main looper work run before the row view is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = grid(pager, 2).getChildAt(0);

        // With the queue stopped, the update's download stays in progress while the row is
        // checked.
        NetworkManager.getRequestQueue().stop();
        row.findViewById(R.id.download_state_btn).performClick();
        TestUtils.runFor(service, 600);
        // The update click hides the state button and shows cancel and the progress detail; record
        // 3 holds state 1, and the badge and the Downloads title count it.
        assertEquals(View.GONE, row.findViewById(R.id.download_state_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_detail_layout).getVisibility());
        assertEquals(1, info(3).getDownloadState());
        assertEquals("1", badge(main).getText().toString());
        TestUtils.waitFor(() -> tabTitle(main, 0).equals("Downloads(1)"));

        // Cancel is handled by the service before the queue restarts; the checks one second later
        // find neither the apk nor its .tmp part file.
        row.findViewById(R.id.download_cancel_btn).performClick();
        TestUtils.runFor(service, 600);
        NetworkManager.getRequestQueue().start();
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_state_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_detail_layout).getVisibility());
        assertEquals(View.GONE, badge(main).getVisibility());
        // Downloads loses its count while Updates keeps 1, because the installed version is still
        // the old one.
        TestUtils.waitFor(() -> tabTitle(main, 0).equals("Downloads"));
        assertEquals("Updates(1)", tabTitle(main, 2));
        long end = System.currentTimeMillis() + 1000;
        TestUtils.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(new File(DownloadPaths.APK_DIR, SHAPES_UPDATE).exists());
        assertFalse(new File(DownloadPaths.APK_DIR, SHAPES_UPDATE + ".tmp").exists());
    }

    /** The main screen recreated (a rotation): the pages it restores show the data again, home and the tabs. */
    @Test
    public void recreatedMainShowsItsPagesAgain() throws Exception {
        install("com.example.edu.numbers", 3, "2.3");
        ActivityController<MainActivity> controller = TestUtils.openMain();
        // Recreates the activity as a rotation does; the rest of the test uses only the new
        // instance from controller.get().
        controller.recreate();
        MainActivity main = controller.get();
        // The restored home page must fill again, here to 20 items, before the bottom menu is
        // used.
        TestUtils.waitFor(() -> TestUtils.homeList(main).getCount() == 20);
        main.mNavMenuLayout.itemViews.get(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        tab(main, 1).performClick();
        TestUtils.waitFor(() -> tabTitle(main, 1).equals("Installed(1)") && grid(pager, 1).getCount() == 1);
    }

    /** First open on the first grade, once the full list has loaded, with the download service the device runs. */
    private MainActivity openMain() throws Exception {
        MainActivity main = TestUtils.openMain().get();
        // MainActivity loads the full list twice at the start: wait until the map it keeps stays the same
        Object[] map = {null};
        long[] since = {0};
        TestUtils.waitFor(() -> {
            // Compared by reference: a new map object means the list was loaded again, which
            // restarts the 500 ms quiet period.
            if (MarketManager.getInstance(app).downloadInfos != map[0]) {
                map[0] = MarketManager.getInstance(app).downloadInfos;
                since[0] = System.currentTimeMillis();
            }
            // Passes only when the map has records and the same object has been kept for more than
            // 500 ms.
            return !((Map<?, ?>) map[0]).isEmpty() && System.currentTimeMillis() - since[0] > 500;
        });
        // Built only after the list is stable; the tests pass it to TestUtils.runFor.
        service = Robolectric.buildService(DownloadService.class).create();
        return main;
    }

    /**
     * Looks up a record by app id in the current map; since a reload replaces the map, the ==
     * check in updateAndItsCancel shows that a row holds the newest list's object.
     */
    private ApkDownloadInfo info(int id) {
        return MarketManager.getInstance(app).downloadInfos.get(id);
    }

    /**
     * The tab views are the children of the first child of the tabs layout: 0 Downloads, 1
     * Installed, 2 Updates.
     */
    private static TextView tab(MainActivity main, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    private static String tabTitle(MainActivity main, int i) {
        return tab(main, i).getText().toString();
    }

    /**
     * The unread number view of nav item 3, the download manager entry.
     */
    private static TextView badge(MainActivity main) {
        return main.mNavMenuLayout.itemViews.get(3).unreadNumView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The label image a button shows on its right. */
    private static int icon(View row, int id) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right image,
        // identified by the resource id it was created from.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private static View page(ViewPager pager, int i) {
        // The root view of the fragment the adapter returns for that index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static GridView grid(ViewPager pager, int i) {
        return (GridView) page(pager, i).findViewById(R.id.app_grid_view_id);
    }

    /** An app on the device at the given version, with a launcher activity. */
    private void install(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    private static void clearDownloads() {
        // listFiles returns null when the directory does not exist, and then nothing is deleted.
        File[] files = new File(DownloadPaths.APK_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
