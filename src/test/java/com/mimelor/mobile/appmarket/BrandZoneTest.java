/*
 * Checks the brand zone tab of MainActivity and BrandZoneDetailActivity against the catalog file
 * the market server reads, parsed with Gson to know what should appear. Tests open the tab through
 * openBrandZone, take the brand column as MarketManager's column 1, and open a brand's detail with
 * tapBrand. Two tests give the tab a changed copy of that column through a Gson round trip: one
 * empties a brand's posters and one points a brand at a longer app list. Images are checked
 * through the image loader's memory cache or the placeholder's resource id.
 */
package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.entity.CategoryInfo;
import com.mimelor.commonlibrary.entity.ColumnInfo;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.mobile.appmarket.brandzone.BrandZoneDetailActivity;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.FileReader;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrandZoneTest {

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
    }

    /**
     * The brand tab shows each brand's first poster; a tap opens its detail (title, last poster as header, its apps);
     * pulling past the last row says there is no more; a row opens that app's details; back closes the detail.
     */
    @Test
    public void brandZoneOpensBrandDetailWithItsApps() throws Exception {
        JsonObject catalog = JsonParser.parseReader(new FileReader(MarketServer.CATALOG)).getAsJsonObject();
        // Brands of the first grade in the catalog, in the order the grid shows them.
        JsonArray brands = catalog.getAsJsonArray("grades").get(0).getAsJsonObject().getAsJsonArray("brands");
        MainActivity main = openBrandZone();
        GridView grid = (GridView) main.findViewById(R.id.grid_brand_zone);
        // The grid has one child per brand.
        TestUtils.waitFor(() -> grid.getChildCount() == brands.size());
        ColumnInfo column = MarketManager.getInstance(main).columns.get(1);
        for (int i = 0; i < brands.size(); i++) {
            CategoryInfo brand = column.getCategoryList().get(i);
            ImageView poster = grid.getChildAt(i).findViewById(R.id.brand_poster);
            // Each grid poster must be the bitmap the loader cached for that brand's first
            // picture.
            TestUtils.waitFor(() -> shows(poster, brand.getPictureList().get(0).getFileurl()));
        }

        // The last brand is tapped; its detail header must show that brand's last picture.
        int tapped = brands.size() - 1;
        JsonObject brand = brands.get(tapped).getAsJsonObject();
        CategoryInfo info = column.getCategoryList().get(tapped);
        BrandZoneDetailActivity detail = tapBrand(grid, tapped).get();
        assertEquals(brand.get("name").getAsString(),
                ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
        ImageView header = (ImageView) detail.findViewById(R.id.brand_zone_detail_header);
        TestUtils.waitFor(() -> shows(header,
                info.getPictureList().get(info.getPictureList().size() - 1).getFileurl()));
        PullToRefreshListView refresh = (PullToRefreshListView) detail.findViewById(R.id.brand_zone_refresh_list_view);
        ListView list = refresh.getRefreshableView();
        JsonArray apps = brand.getAsJsonArray("apps");
        // The list count is the brand's apps plus one, reached once the first page has loaded.
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + apps.size());

        // Pulling past the last row asks for more; the toast says there is none and the count
        // stays the same.
        TestUtils.pullUp(refresh);
        TestUtils.awaitToast(R.string.no_more_search_result);
        assertEquals(1 + apps.size(), list.getCount());

        int last = list.getCount() - 1;
        // A ListView child index is the position minus the first visible position.
        View row = list.getChildAt(last - list.getFirstVisiblePosition());
        assertEquals(appName(catalog, apps.get(apps.size() - 1).getAsInt()),
                ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // Clicking the last row starts AppDetailsActivity with that record's details URL in
        // param_detail_url.
        list.performItemClick(row, last, list.getItemIdAtPosition(last));
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((ApkDownloadInfo) list.getItemAtPosition(last)).getDetailsUrl(),
                details.getStringExtra("param_detail_url"));

        detail.findViewById(R.id.button_back).performClick();
        // Back only finishes the detail activity.
        assertTrue(detail.isFinishing());
    }

    /** A brand without posters shows the placeholder in the grid and as the detail's header; its apps still load. */
    @Test
    public void brandWithoutPostersShowsPlaceholder() throws Exception {
        MainActivity main = openBrandZone();
        // The Gson round trip yields a changed copy and leaves MarketManager's own column object
        // as it was.
        JsonObject column = new Gson().toJsonTree(MarketManager.getInstance(main).columns.get(1)).getAsJsonObject();
        column.getAsJsonArray("categoryList").get(0).getAsJsonObject().add("pictureList", new JsonArray());
        // Fragment 1 is the brand zone; it shows the copy in place of the loaded column.
        main.fragments.get(1).setData(new Gson().fromJson(column, ColumnInfo.class));
        GridView grid = (GridView) main.findViewById(R.id.grid_brand_zone);
        TestUtils.waitFor(() -> grid.getChildCount() > 0);
        assertPlaceholder(grid.getChildAt(0).findViewById(R.id.brand_poster));

        BrandZoneDetailActivity detail = tapBrand(grid, 0).get();
        assertPlaceholder((ImageView) detail.findViewById(R.id.brand_zone_detail_header));
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.brand_zone_refresh_list_view))
                .getRefreshableView();
        // Without posters the brand still loads its apps: the count grows past 1.
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
    }

    /** A page that fails leaves the rows and the pull ready: the next pull loads that page, then the list ends. */
    @Test
    public void failedPageCanBePulledAgain() throws Exception {
        MainActivity main = openBrandZone();
        // a brand whose apps take two pages: the home column's first category (25 apps)
        ColumnInfo home = MarketManager.getInstance(main).columns.get(0);
        JsonObject column = new Gson().toJsonTree(MarketManager.getInstance(main).columns.get(1)).getAsJsonObject();
        // The first brand takes that category's pageBeanUrl, so its detail pages through 25 apps,
        // 20 on the first page.
        column.getAsJsonArray("categoryList").get(0).getAsJsonObject()
                .addProperty("pageBeanUrl", home.getCategoryList().get(0).getPageBeanUrl());
        main.fragments.get(1).setData(new Gson().fromJson(column, ColumnInfo.class));
        GridView grid = (GridView) main.findViewById(R.id.grid_brand_zone);
        TestUtils.waitFor(() -> grid.getChildCount() > 0);
        BrandZoneDetailActivity detail = tapBrand(grid, 0).get();
        PullToRefreshListView refresh = (PullToRefreshListView) detail.findViewById(R.id.brand_zone_refresh_list_view);
        ListView list = refresh.getRefreshableView();
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + 20);

        // The server is stopped so the pull fails, and it is restarted in finally so the next pull
        // and later tests can reach it.
        MarketServer.stop();
        try {
            TestUtils.pullUp(refresh);
            // The failed pull must end the refreshing state and keep the 21 items.
            TestUtils.waitFor(() -> !refresh.isRefreshing());
        } finally {
            MarketServer.start();
        }
        assertEquals(1 + 20, list.getCount());

        // The next pull loads the remaining 5, giving 1 + 25, and a third pull finds no more.
        TestUtils.pullUp(refresh);
        TestUtils.waitFor(() -> list.getCount() == 1 + 25);
        TestUtils.pullUp(refresh);
        TestUtils.awaitToast(R.string.no_more_search_result);
    }

    /** First open, then the bottom menu's brand item. */
    private static MainActivity openBrandZone() throws Exception {
        // Nav item 1 is the brand zone, which the title check confirms.
        MainActivity main = TestUtils.openMain().get();
        main.mNavMenuLayout.itemViews.get(1).performClick();
        assertEquals(TestUtils.string(R.string.brand_zone),
                ((TextView) main.findViewById(R.id.textview_title)).getText().toString());
        return main;
    }

    private static ActivityController<BrandZoneDetailActivity> tapBrand(GridView grid, int position) throws Exception {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        // The click starts the detail activity, and TestUtils.startNext returns its controller.
        return TestUtils.startNext(BrandZoneDetailActivity.class);
    }

    /** Whether the view shows the image loaded from the URL. */
    private static boolean shows(ImageView view, String url) {
        // A placeholder or any other image gives false, so waitFor keeps polling until the loaded
        // bitmap is set.
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) drawable).getBitmap());
    }

    private static void assertPlaceholder(ImageView view) {
        // The placeholder is matched by the resource id its drawable was created from.
        assertEquals(R.drawable.recommended_default, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static String appName(JsonObject catalog, int id) {
        // Linear search of the catalog's apps by id; an id that is missing throws.
        for (int i = 0; i < catalog.getAsJsonArray("apps").size(); i++) {
            JsonObject app = catalog.getAsJsonArray("apps").get(i).getAsJsonObject();
            if (app.get("id").getAsInt() == id) {
                return app.get("name").getAsString();
            }
        }
        throw new IllegalArgumentException("no app " + id);
    }
}
