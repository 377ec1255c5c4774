/*
 * Starts the app in Robolectric with the market server's catalog, then prints what each screen
 * shows: the guide first, then the main screen after picking a grade and once MarketManager's list
 * has loaded. print walks the decor view tree and writes each visible text view's text, with
 * buttons in brackets. For an adapter view, it writes one line per adapter row, which texts
 * gathers.
 */
package com.mimelor.mobile.appmarket;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.mobile.appmarket.guide.GuideActivity;

import java.util.ArrayList;
import java.util.List;

import marketserver.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): the market server stand-in and the app in Robolectric as a device runs it, from the manifest's
 * Application and launcher; prints what each screen shows. Not part of the plain test run (its name ends in no Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestUtils.newProcess();
        // Says where the server listens and which catalog file it serves.
        System.out.println("Market server on 127.0.0.1:8290, catalog " + MarketServer.CATALOG);
        ActivityController<GuideActivity> guide = TestUtils.openGuide();
        print(guide.get());
        // Picks the first grade, index 0, on the guide and moves on to MainActivity.
        ActivityController<MainActivity> main = TestUtils.pickGrade(guide, 0);
        TestUtils.waitFor(() -> !MarketManager.getInstance(main.get()).downloadInfos.isEmpty());
        print(main.get());
        System.out.println("Full app list of the grade: " + MarketManager.getInstance(main.get()).downloadInfos.size()
                + " apps");
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        walk(activity.getWindow().getDecorView(), "  ");
    }

    private static void walk(View view, String indent) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> texts = new ArrayList<>();
                // Each row is built from the adapter with no recycled view, so rows off screen are
                // printed as well.
                texts(adapter.getView(i, null, (ViewGroup) view), texts);
                System.out.println(indent + "row " + (i + 1) + ": " + String.join(" | ", texts));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // In a ViewPager only the child whose left edge equals the scroll offset is
                // walked, which is the page on screen.
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    walk(child, indent);
                }
            }
        }
    }

    /**
     * Collects trimmed non-empty texts depth-first, skipping views that are not visible.
     */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
