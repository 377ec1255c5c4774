package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mimelor.mobile.appmarket.guide.GuideActivity;

import java.io.FileReader;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    @Before
    public void setUp() throws Exception {
        TestUtils.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestUtils.endProcess();
    }

    /**
     * First open with no market server answering: the guide says the service is not open; the user leaves it with no
     * grade chosen, and the next launch shows the guide again.
     */
    @Test
    public void guideWithoutServerShowsServiceNotOpen() throws Exception {
        // The server is stopped before the guide is built so that the grades request fails; the
        // finally block restarts it even if the toast never comes, so later tests and the launch
        // below find it answering.
        MarketServer.stop();
        try {
            ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
            TestUtils.awaitToast(R.string.guide_network_service_not_open);
            guide.pause().stop().destroy();
        } finally {
            MarketServer.start();
        }
        // The server is up again, and no grade was saved by the failed visit, so the guide stays
        // open instead of finishing.
        assertFalse(TestUtils.openGuide().get().isFinishing());
    }

    /** First open shows the grades; a tap opens the main screen on that grade; the next launch skips the guide. */
    @Test
    public void firstOpenPicksGradeThenNextLaunchGoesToMain() throws Exception {
        // The expected grades come from the same catalog file the server answers with, so the test
        // follows any edit to that file.
        JsonArray grades = JsonParser.parseReader(new FileReader(MarketServer.CATALOG)).getAsJsonObject()
                .getAsJsonArray("grades");
        ActivityController<GuideActivity> guide = TestUtils.openGuide();
        LinearLayout buttons = (LinearLayout) guide.get().findViewById(R.id.linear_grade_id);
        // There is one button per grade, in catalog order.
        assertEquals(grades.size(), buttons.getChildCount());
        for (int i = 0; i < grades.size(); i++) {
            assertEquals(grades.get(i).getAsJsonObject().get("name").getAsString(),
                    ((Button) buttons.getChildAt(i)).getText().toString());
        }
        MainActivity main = TestUtils.pickGrade(guide, 0).get();
        assertEquals(grades.get(0).getAsJsonObject().get("name").getAsString(), main.mAgeGrage.getText().toString());
        // The first page of the home list holds 20 rows.
        assertEquals(20, TestUtils.homeList(main).getAdapter().getCount());

        // A grade is saved now, so a fresh guide finishes at once, and startNext checks that the
        // main screen is the activity it starts.
        ActivityController<GuideActivity> next = TestUtils.launch(GuideActivity.class, null);
        assertTrue(next.get().isFinishing());
        TestUtils.startNext(MainActivity.class);
    }

    /** A grade whose columns cannot be loaded (the server gone after the grades came) says so. */
    @Test
    public void columnsThatFailShowColumnListFail() throws Exception {
        // The grades load while the server is up; stopping it only afterwards makes the columns
        // request, not the grades request, the one that fails.
        TestUtils.openGuide();
        MarketServer.stop();
        try {
            TestUtils.launch(MainActivity.class, null);
            TestUtils.awaitToast(R.string.str_request_column_list_fail);
        } finally {
            MarketServer.start();
        }
    }
}
