package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.util.AppUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /** Errors that reach RxJava's global handler: on a device each one ends the app. */
    private final List<Throwable> rxErrors = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
        RxJavaPlugins.setErrorHandler(rxErrors::add);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        assertTrue(rxErrors.toString(), rxErrors.isEmpty());
    }

    /**
     * The full list fills every tab and the badge; each tab shows its rows: the download with progress and size,
     * the installed apps with open, the older installed version with its new version and update.
     */
    @Test
    public void tabsShowDownloadsInstalledAndUpdatable() throws Exception {
        install("com.example.edu.numbers", 3, "2.3"); // the catalog's version
        install("com.example.edu.shapes", 3, "2.3"); // the catalog has 4, "2.4"
        File part = new File(DownloadPaths.APK_DIR, "com.example.edu.alphabet_2.apk.tmp");
        part.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(part, "rw")) {
            file.setLength(31500); // half of its 63000
        }
        MainActivity main = TestUtils.openMain().get();
        TestUtils.waitFor(() -> tabTitle(main, 2).equals("Updates(1)"));
        assertEquals("Downloads(1)", tabTitle(main, 0));
        assertEquals("Installed(2)", tabTitle(main, 1));
        assertEquals("1", badge(main).getText().toString());
        assertEquals(View.VISIBLE, badge(main).getVisibility());

        main.mNavMenuLayout.itemViews.get(3).performClick();
        assertEquals(TestUtils.string(R.string.str_download_manager), text(main.getWindow().getDecorView(), R.id.textview_title));
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        TestUtils.waitFor(() -> grid(pager, 0).getChildCount() == 1);
        assertEquals("1 downloading", text(page(pager, 0), R.id.download_num));
        View row = grid(pager, 0).getChildAt(0);
        assertEquals("Alphabet Kids", text(row, R.id.app_name));
        assertEquals("50%", text(row, R.id.download_progress_text));
        assertEquals(AppUtils.formatFileSize(31500) + "/" + AppUtils.formatFileSize(63000),
                text(row, R.id.download_file_text));
        assertEquals(TestUtils.string(R.string.str_pause), text(row, R.id.download_state_text));
        assertEquals(R.drawable.text_continue, icon(row, R.id.download_state_btn));
        assertEquals(R.drawable.text_cancel, icon(row, R.id.download_cancel_btn));

        tab(main, 1).performClick();
        TestUtils.waitFor(() -> grid(pager, 1).getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            row = grid(pager, 1).getChildAt(i);
            assertEquals("Version: 2.3", text(row, R.id.app_version));
            assertEquals(R.drawable.text_open, icon(row, R.id.download_state_btn));
            assertEquals(View.GONE, row.findViewById(R.id.download_cancel_btn).getVisibility());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.findViewById(R.id.download_state_btn).performClick();
        assertEquals(((ApkDownloadInfo) grid(pager, 1).getItemAtPosition(1)).getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        tab(main, 2).performClick();
        TestUtils.waitFor(() -> grid(pager, 2).getChildCount() == 1);
        row = grid(pager, 2).getChildAt(0);
        assertEquals("Shapes Quest", text(row, R.id.app_name));
        assertEquals("Version: 2.3", text(row, R.id.app_version));
        assertEquals("New version: 2.4", text(row, R.id.app_update_version));
        assertEquals(R.drawable.text_upgrade, icon(row, R.id.download_state_btn));
        assertEquals(View.GONE, row.findViewById(R.id.download_cancel_btn).getVisibility());
    }

    /**
     * An update starts the download of the new version: it shows under Downloads and on the badge, with cancel in
     * place of update; its cancel removes it again.
     */
    @Test
    public void updateAndItsCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.example.edu.shapes", 3, "2.3");
        MainActivity main = TestUtils.openMain().get();
        TestUtils.waitFor(() -> tabTitle(main, 2).equals("Updates(1)"));
        main.mNavMenuLayout.itemViews.get(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_id);
        tab(main, 2).performClick();
        TestUtils.waitFor(() -> grid(pager, 2).getChildCount() == 1);
        View row = grid(pager, 2).getChildAt(0);

        row.findViewById(R.id.download_state_btn).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.download_state_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_detail_layout).getVisibility());
        assertEquals("1", badge(main).getText().toString());
        assertService(3, 3);
        TestUtils.waitFor(() -> tabTitle(main, 0).equals("Downloads(1)"));

        row.findViewById(R.id.download_cancel_btn).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_state_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_detail_layout).getVisibility());
        assertEquals(View.GONE, badge(main).getVisibility());
        assertService(3, 4);
        TestUtils.waitFor(() -> tabTitle(main, 0).equals("Downloads"));
        assertEquals("Updates(1)", tabTitle(main, 2));
    }

    /** The download service the app asked to start last: the app's id and the action (the intent's flags). */
    private static void assertService(int appId, int action) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(appId, ((ApkDownloadInfo) intent.getSerializableExtra("serializableInfo")).getId());
        assertEquals(action, intent.getFlags());
    }

    private static int icon(View row, int id) {
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static TextView tab(MainActivity main, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    private static String tabTitle(MainActivity main, int i) {
        return tab(main, i).getText().toString();
    }

    private static TextView badge(MainActivity main) {
        return main.mNavMenuLayout.itemViews.get(3).unreadNumView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static GridView grid(ViewPager pager, int i) {
        return (GridView) page(pager, i).findViewById(R.id.app_grid_view_id);
    }

    private static void install(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }
}
