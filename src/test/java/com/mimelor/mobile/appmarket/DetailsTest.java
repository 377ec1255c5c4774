/*
 * Checks AppDetailsActivity opened from the home list: the texts and images it fills in from the
 * catalog, the poster popup with its page indicators, the bottom button's state and actions, and
 * the toast when the details fail to load. openDetails taps the home row of an app id and waits
 * until the gallery has children; catalogApp reads the expected values from the market server's
 * catalog file. For the bottom button tests, a .tmp part or a complete apk is written to
 * DownloadPaths.APK_DIR, or a package is installed on the shadow package manager, before the
 * details open.
 */
package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
    }

    /**
     * A home row opens its details: the catalog's values on screen, one image per poster; a poster tap opens the
     * popup at that poster with its indicator, a swipe moves the indicator, a tap closes it; a single poster has none.
     */
    @Test
    public void homeRowOpensDetailsWithPosterPopup() throws Exception {
        // App 2 has three posters, which is what the indicator checks need.
        JsonObject app = catalogApp(2);
        MainActivity main = TestUtils.openMain().get();
        ActivityController<AppDetailsActivity> details = openDetails(main, 2);
        AppDetailsActivity activity = details.get();
        assertEquals(app.get("name").getAsString(), text(activity, R.id.app_name));
        // The size line formats the catalog's file size together with its download count through
        // the app_num string.
        assertEquals(String.format(TestUtils.string(R.string.app_num), AppUtils.formatFileSize(
                app.get("fileSize").getAsInt()), app.get("downNum").getAsInt()), text(activity, R.id.app_size));
        assertEquals(String.format(TestUtils.string(R.string.app_version), app.get("versionName").getAsString()),
                text(activity, R.id.app_version));
        assertEquals(app.get("description").getAsString(), text(activity, R.id.detail_description));
        // The star rating is compared with a tolerance of 0.25.
        assertEquals(app.get("score").getAsFloat(),
                ((RatingBar) activity.findViewById(R.id.app_download_star)).getRating(), 0.25f);
        // Before any download, the bottom button shows the file size.
        assertEquals(AppUtils.formatFileSize(app.get("fileSize").getAsInt()),
                text(activity, R.id.bottom_download_state_btn));
        ImageView icon = (ImageView) activity.findViewById(R.id.app_icon);
        // the server's 16x16 image, not the placeholder
        TestUtils.waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 16);
        LinearLayout gallery = (LinearLayout) activity.findViewById(R.id.galleryLinearLayout);
        // The gallery has one image view per poster in the catalog.
        assertEquals(app.get("posters").getAsInt(), gallery.getChildCount());

        // Tapping the second poster opens the popup at page 1 with indicator 1 selected.
        gallery.getChildAt(1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.viewpager_enlarge);
        LinearLayout indicators = (LinearLayout) popup.getContentView().findViewById(R.id.enlarge_bottom_layout);
        assertEquals(1, pager.getCurrentItem());
        assertSelected(indicators, 1);

        // The swipe needs a laid-out pager; moving from 10 px short of the right edge to x 10
        // turns one page forward, to 2.
        TestUtils.waitFor(() -> pager.getWidth() > 0);
        swipe(pager, pager.getWidth() - 10, 10);
        TestUtils.waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(popup.isShowing());
        assertSelected(indicators, 2);
        // A tap on the pager closes the popup.
        tap(pager);
        assertFalse(popup.isShowing());
        // The first details are destroyed before the next ones open.
        details.pause().stop().destroy();

        // app 3 has a single poster: the popup opens without indicators
        LinearLayout single = (LinearLayout) openDetails(main, 3).get().findViewById(R.id.galleryLinearLayout);
        assertEquals(1, single.getChildCount());
        single.getChildAt(0).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0, ((LinearLayout) popup.getContentView().findViewById(R.id.enlarge_bottom_layout)).getChildCount());
    }

    /**
     * The bottom button follows the app's file state: a part downloaded continues, a complete apk installs through
     * the download service, an installed app opens.
     */
    @Test
    public void bottomButtonFollowsStateAndCallsCallbacks() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MainActivity main = TestUtils.openMain().get();
        File dir = new File(DownloadPaths.APK_DIR);
        // The apk directory may not exist yet, and Files.write needs it.
        dir.mkdirs();
        // A 1000-byte .tmp part under app 2's file name and a 1000-byte complete apk under app 1's
        // file name.
        File part = new File(dir, fileName(catalogApp(2)) + ".tmp");
        File apk = new File(dir, fileName(catalogApp(1)));
        // The finally deletes both files so other tests never see them.
        try {
            Files.write(part.toPath(), new byte[1000]);
            Files.write(apk.toPath(), new byte[1000]);

            ActivityController<AppDetailsActivity> paused = openDetails(main, 2);
            // A part file gives continue on the bottom button.
            assertEquals(R.drawable.text_continue, rightIcon(paused.get()));
            paused.pause().stop().destroy();

            ActivityController<AppDetailsActivity> downloaded = openDetails(main, 1);
            assertEquals(R.drawable.text_install, rightIcon(downloaded.get()));
            // Install on a complete apk starts a service whose intent has flags equal to 5 and
            // carries the record with id 1 as serializableInfo.
            downloaded.get().findViewById(R.id.bottom_download_state_btn).performClick();
            Intent install = shadowOf(application).getNextStartedService();
            assertEquals(5, install.getFlags());
            assertEquals(1, ((ApkDownloadInfo) install.getSerializableExtra("serializableInfo")).getId());
            downloaded.pause().stop().destroy();
        } finally {
            part.delete();
            apk.delete();
        }

        // App 3 is installed with a main/launcher activity, so its details show open and the click
        // starts that component.
        String packageName = catalogApp(3).get("packageName").getAsString();
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppDetailsActivity open = openDetails(main, 3).get();
        assertEquals(R.drawable.text_open, rightIcon(open));
        open.findViewById(R.id.bottom_download_state_btn).performClick();
        assertEquals(launcher, shadowOf(application).getNextStartedActivity().getComponent());
    }

    /** Details that cannot be loaded (the server gone) say so. */
    @Test
    public void detailsThatFailShowFailedDetail() throws Exception {
        MainActivity main = TestUtils.openMain().get();
        // The row is tapped while the server is running; the server stops before the details
        // activity starts, so only the details request fails.
        tapRow(main, 1);
        MarketServer.stop();
        try {
            TestUtils.startNext(AppDetailsActivity.class);
            TestUtils.awaitToast(R.string.failed_detail);
        } finally {
            MarketServer.start();
        }
    }

    private static JsonObject catalogApp(int id) throws Exception {
        // The catalog file is parsed again on every call; an id that is missing fails the test
        // with an AssertionError.
        for (JsonElement app : JsonParser.parseReader(new FileReader(MarketServer.CATALOG)).getAsJsonObject()
                .getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("id").getAsInt() == id) {
                return app.getAsJsonObject();
            }
        }
        throw new AssertionError("no app " + id);
    }

    private static String fileName(JsonObject app) {
        // For example, package com.example.edu.numbers at version code 3 gives
        // com.example.edu.numbers_3.apk.
        return app.get("packageName").getAsString() + "_" + app.get("versionCode").getAsInt() + ".apk";
    }

    /** Taps the home row of the app, as the user does. */
    private static void tapRow(MainActivity main, int appId) {
        ListView list = TestUtils.homeList(main);
        // Positions start after the headers; the child is taken at index i, which matches the
        // position while the list is scrolled to its top.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (((ApkDownloadInfo) list.getAdapter().getItem(i)).getId() == appId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for app " + appId);
    }

    /** Taps the app's home row and waits for its details. */
    private static ActivityController<AppDetailsActivity> openDetails(MainActivity main, int appId) throws Exception {
        tapRow(main, appId);
        ActivityController<AppDetailsActivity> details = TestUtils.startNext(AppDetailsActivity.class);
        LinearLayout gallery = (LinearLayout) details.get().findViewById(R.id.galleryLinearLayout);
        // Gallery children appear only once the details have been filled in.
        TestUtils.waitFor(() -> gallery.getChildCount() > 0);
        return details;
    }

    private static String text(AppDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rightIcon(AppDetailsActivity activity) {
        // Index 2 of getCompoundDrawables is the right image, matched by the resource id it was
        // created from.
        Drawable icon = ((TextView) activity.findViewById(R.id.bottom_download_state_btn)).getCompoundDrawables()[2];
        return shadowOf(icon).getCreatedFromResId();
    }

    private static void assertSelected(LinearLayout indicators, int selected) {
        // Exactly three indicators; only the one at selected has the selected background.
        assertEquals(3, indicators.getChildCount());
        for (int i = 0; i < indicators.getChildCount(); i++) {
            assertEquals(i == selected ? R.drawable.detail_enlarge_bottom_selected : R.drawable.detail_enlarge_bottom_shape,
                    shadowOf(indicators.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    private static void tap(View view) {
        // A down then an up 50 ms later at (50, 50), with no move between them.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** A finger from fromX to toX across the middle of the view, wavering a little as a finger does. */
    private static void swipe(View view, int fromX, int toX) {
        // Ten moves 10 ms apart, each a tenth further; from 470 to 10, move 3 is at 470 + (-460) *
        // 3 / 10 = 332, and y alternates by one pixel.
        long down = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, y + step % 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
    }
}
