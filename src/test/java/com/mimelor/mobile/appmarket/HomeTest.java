/*
 * Checks the home tab of MainActivity against the local MarketServer: banner taps and cycling, the
 * category and age-grade popups, paging by pull-up, and row taps that open AppDetailsActivity with
 * a details URL. Each test opens through openHome, which waits until MarketManager has download
 * infos so the home list is filled. Touches go through tap, which sends a down and up pair and
 * then runs the main looper for 200 ms; pick uses it on the latest popup's list. detailsUrl reads
 * the next started activity, so each call uses up one started intent.
 */
package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.mobile.appmarket.brandzone.BrandZoneDetailActivity;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;

import java.time.Duration;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of the details URL that each opened details activity receives; the tests append the
     * expected app id.
     */
    private static final String DETAILS = "http://epg.appmarket.example:8290/epgserver/appcenter/details?id=";

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
    }

    /** Banner, category switch, paging to the last page and a row tap, on the home tab of grade 0. */
    @Test
    public void homeShowsBannerCategoriesAndPages() throws Exception {
        MainActivity main = openHome();
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.home_recommend_bar);
        // A tap in the banner's centre opens the details of app 1 on the first grade.
        tap(banner, banner.getWidth() / 2, banner.getHeight() / 2);
        assertEquals(DETAILS + 1, detailsUrl());
        // After three seconds the banner pager has moved on by one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getCurrentItem()); // the banner cycles

        ListView list = TestUtils.homeList(main);
        main.findViewById(R.id.btn_classify).performClick();
        pick(1);
        // Category 1 holds 8 apps starting with id 7; category 0 pages 20 at a time starting with
        // id 1.
        TestUtils.waitFor(() -> list.getCount() == 8 && id(list, 0) == 7);
        main.findViewById(R.id.btn_classify).performClick();
        pick(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sort_refresh_gridview).getVisibility()); // kept, no request
        TestUtils.waitFor(() -> list.getCount() == 20 && id(list, 0) == 1);

        TestUtils.pullUp((PullToRefreshListView) main.findViewById(R.id.sort_refresh_gridview));
        // The first pull-up adds page 2, taking 20 rows to 25; the second finds no more and shows
        // a toast.
        TestUtils.waitFor(() -> list.getCount() == 25 && id(list, 20) == 21);
        TestUtils.pullUp((PullToRefreshListView) main.findViewById(R.id.sort_refresh_gridview));
        TestUtils.awaitToast(R.string.no_more_search_result);
        // scrolled away from the top: the top bar is gone and the age-grade button names the category
        TestUtils.waitFor(() -> main.mAgeGrage.getText().toString().equals("Early Learning"));

        View row = list.getChildAt(0);
        tap(list, row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
        // Child 0 is the first visible row, so its id is read at the first visible position.
        assertEquals(DETAILS + id(list, list.getFirstVisiblePosition()), detailsUrl());
    }

    /** A page the server cannot answer says so. */
    @Test
    public void pageThatFailsShowsListFail() throws Exception {
        MainActivity main = openHome();
        // The finally block restarts the server so later tests are not affected by a failed
        // assertion.
        MarketServer.stop();
        try {
            main.findViewById(R.id.btn_classify).performClick();
            pick(1);
            TestUtils.awaitToast(R.string.str_request_cur_sort_app_list_fail);
        } finally {
            MarketServer.start();
        }
    }

    /** A brand page's answer leaves the home list's paging alone: a pull on home still loads its page 2. */
    @Test
    public void brandPageKeepsHomePaging() throws Exception {
        MainActivity main = openHome();
        // Navigation item 1 opens the brand zone tab; item 0 goes back to home.
        main.mNavMenuLayout.itemViews.get(1).performClick();
        GridView grid = (GridView) main.findViewById(R.id.grid_brand_zone);
        TestUtils.waitFor(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ActivityController<BrandZoneDetailActivity> detail = TestUtils.startNext(BrandZoneDetailActivity.class);
        ListView rows = ((PullToRefreshListView) detail.get().findViewById(R.id.brand_zone_refresh_list_view)).getRefreshableView();
        TestUtils.waitFor(() -> rows.getCount() > rows.getHeaderViewsCount());
        detail.pause().stop().destroy();

        main.mNavMenuLayout.itemViews.get(0).performClick();
        ListView list = TestUtils.homeList(main);
        TestUtils.pullUp((PullToRefreshListView) main.findViewById(R.id.sort_refresh_gridview));
        TestUtils.waitFor(() -> list.getCount() == 25);
    }

    /** Another grade is saved and reloads list and banner; the grade already selected sends no request. */
    @Test
    public void ageGradeSwitchReloadsAndSameGradeSendsNone() throws Exception {
        MainActivity main = openHome();
        ListView list = TestUtils.homeList(main);
        main.mAgeGrage.performClick();
        pick(1);
        assertEquals("Age 7-12", main.mAgeGrage.getText().toString());
        // The picked grade is saved in MarketManager as well as shown on the button.
        assertEquals("Age 7-12", MarketManager.getInstance(main).getSelectedGrade());
        TestUtils.waitFor(() -> list.getCount() == 20 && id(list, 0) == 11);
        View banner = main.findViewById(R.id.home_recommend_bar);
        tap(banner, banner.getWidth() / 2, banner.getHeight() / 2);
        // The second grade's banner starts with app 21.
        assertEquals(DETAILS + 21, detailsUrl());

        // With the server down, any request would fail with a toast; an empty toast list after one
        // second shows that picking the same grade sent none.
        MarketServer.stop();
        try {
            main.mAgeGrage.performClick();
            pick(1);
            long end = System.currentTimeMillis() + 1000;
            TestUtils.waitFor(() -> System.currentTimeMillis() > end);
            assertTrue(TestUtils.TOASTS.toString(), TestUtils.TOASTS.isEmpty());
        } finally {
            MarketServer.start();
        }
    }

    private static MainActivity openHome() throws Exception {
        MainActivity main = TestUtils.openMain().get();
        TestUtils.waitFor(() -> !MarketManager.getInstance(main).downloadInfos.isEmpty());
        return main;
    }

    private static int id(ListView list, int position) {
        return ((ApkDownloadInfo) list.getAdapter().getItem(position)).getId();
    }

    private static String detailsUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the started activity is the details screen before reading its URL extra.
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("param_detail_url");
    }

    /** Picks an entry of the popup list last shown (category or age grade). */
    private static void pick(int position) {
        // Idling first lets the popup opened by the preceding click be shown and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.age_grades_list);
        // Works only for entries that are visible, because getChildAt counts visible children
        // only.
        View item = list.getChildAt(position);
        tap(list, item.getWidth() / 2, item.getTop() + item.getHeight() / 2);
    }

    private static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, which the views take as a tap
        // rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 200 ms of idling runs the click handlers and any delayed work they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
