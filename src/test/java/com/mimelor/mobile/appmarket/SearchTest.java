/*
 * Robolectric tests of the search tab. Each test gets a fresh process and a running MarketServer
 * from TestUtils, opens MainActivity through the guide, and taps the bottom menu's search item. It
 * then drives the keyword field, the search button or keyboard action, the pull-to-refresh result
 * list and the history flow layout, and checks views, toasts, started intents and the saved
 * "history_search" string.
 */
package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;
import com.mimelor.mobile.appmarket.widget.DeleteTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is launched, so singletons, toasts and the click debounce left
        // by an earlier test do not leak in.
        TestUtils.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // Cancels downloads and requests, then keeps the main looper running for 600 ms so late
        // network callbacks land here rather than in the next test.
        TestUtils.endProcess();
    }

    /**
     * A keyword sent with the search button shows the count with the keyword highlighted and the first page; pulling
     * up loads the next page, then says there is no more; a row opens that app's details; emptying the field returns
     * to the history.
     */
    @Test
    public void searchShowsPagedResultsAndOpensDetails() throws Exception {
        // Picks grade index 1 on the guide, where openMain would pick index 0.
        MainActivity main = openSearch(TestUtils.pickGrade(TestUtils.openGuide(), 1).get());
        EditText field = (EditText) main.findViewById(R.id.clear_edit_text);
        field.setText("A");
        tapSearch(main);
        ListView list = resultList(main);
        // waitFor polls every 20 ms, idling the main looper each time, and fails after 15 s; 20
        // rows is the first page.
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        TextView title = (TextView) main.findViewById(R.id.search_result_title);
        // The regex drops everything from the first non-digit run onward, so a title such as "42
        // apps" parses to 42; the title must start with the count.
        int count = Integer.parseInt(title.getText().toString().replaceAll("\\D+.*", ""));
        // More than 20 results guarantees there is a second page to pull.
        assertTrue(count > 20);
        Spanned spanned = (Spanned) title.getText();
        // Assumes the keyword highlight is the first ForegroundColorSpan in the title.
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("A", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        assertEquals(main.getResources().getColor(R.color.search_result_title_sel_color), span.getForegroundColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_history_layout).getVisibility());

        TestUtils.pullUp((PullToRefreshListView) main.findViewById(R.id.search_result_list));
        // The whole remainder is expected from this one pull, so the adapter then holds every
        // result.
        TestUtils.waitFor(() -> list.getAdapter().getCount() == count);
        TestUtils.pullUp((PullToRefreshListView) main.findViewById(R.id.search_result_list));
        // A pull with nothing left only shows the toast; the next line checks that no rows were
        // added.
        TestUtils.awaitToast(R.string.no_more_search_result);
        assertEquals(count, list.getAdapter().getCount());

        ApkDownloadInfo last = (ApkDownloadInfo) list.getAdapter().getItem(count - 1);
        // The last visible child stands in for the row view, and its position doubles as the id.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), count - 1, count - 1);
        // getNextStartedActivity consumes the intent, so a later call will not see it again.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(last.getDetailsUrl(), details.getStringExtra("param_detail_url"));

        field.setText("");
        // Checked without idling, because clearing the text swaps the layouts synchronously.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_result_layout).getVisibility());
    }

    /**
     * Each search (here with the keyboard's search action) goes first without repeats, at most 10 kept and saved, and
     * shown on the next start; an entry searches again; a long press shows the delete marks and one removes its entry;
     * the clean icon clears them all.
     */
    @Test
    public void historyKeepsTenLatestWithoutRepeats() throws Exception {
        MainActivity main = openSearch();
        EditText field = (EditText) main.findViewById(R.id.clear_edit_text);
        // Trace: k1 to k11 give k11 down to k1, which is trimmed to ten (k11 to k2); the repeated
        // k3 then moves to the front and k2 stays last.
        for (String keyword : new String[] {"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k3"}) {
            field.setText(keyword);
            // The keyboard's search action, used instead of the button, so no debounce idle is
            // needed between searches.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        List<String> expected = Arrays.asList("k3", "k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k2");
        assertEquals(expected, history(main));
        // Saved as one comma-joined string under the key "history_search".
        assertEquals(String.join(",", expected), AppUtils.getString(main, "history_search"));

        // A new MainActivity, launched without the guide, has to read the saved history.
        main = openSearch(TestUtils.launch(MainActivity.class, null).get());
        assertEquals(expected, history(main));

        ViewGroup flow = (ViewGroup) main.findViewById(R.id.search_history_flow_layout);
        // Index 3 is "k9"; tapping it fills the field, moves the entry to the front and searches.
        flow.getChildAt(3).performClick();
        assertEquals("k9", ((EditText) main.findViewById(R.id.clear_edit_text)).getText().toString());
        assertEquals("k9", history(main).get(0));
        TextView title = (TextView) main.findViewById(R.id.search_result_title);
        TestUtils.waitFor(() -> title.getText().toString().contains("\"k9\""));

        ((EditText) main.findViewById(R.id.clear_edit_text)).setText("");
        // The field is emptied first so the history layout is the one shown; the long press turns
        // on delete marks.
        flow.getChildAt(0).performLongClick();
        // Index 1 is now "k11", the entry whose mark gets tapped.
        DeleteTextView entry = (DeleteTextView) flow.getChildAt(1);
        assertTrue(((DeleteTextView) flow.getChildAt(0)).deleteShown);
        tapDeleteMark(entry);
        assertEquals(Arrays.asList("k9", "k11", "k10", "k8", "k7", "k6", "k5", "k4", "k2"), history(main));
        assertEquals(String.join(",", history(main)), AppUtils.getString(main, "history_search"));

        main.findViewById(R.id.image_clean_history).performClick();
        assertEquals(0, flow.getChildCount());
        assertEquals("", AppUtils.getString(main, "history_search"));
    }

    /** An empty keyword asks for one; a keyword with no match shows the empty view; a failed search says so. */
    @Test
    public void emptyKeywordNoMatchAndFailure() throws Exception {
        MainActivity main = openSearch();
        EditText field = (EditText) main.findViewById(R.id.clear_edit_text);
        // Whitespace only counts as an empty keyword, and no history entry is added.
        field.setText("  ");
        tapSearch(main);
        TestUtils.awaitToast(R.string.pls_input_search_key_word);
        assertEquals(0, history(main).size());

        field.setText("zzzz");
        tapSearch(main);
        ListView list = resultList(main);
        // With zero results there is no row count to wait for, so this waits for the result layout
        // instead.
        TestUtils.waitFor(() -> main.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(((TextView) main.findViewById(R.id.search_result_title)).getText().toString().startsWith("0"));
        assertTrue(list.getEmptyView().isShown());

        // With the server down the request fails; finally restarts it even if the toast never
        // comes.
        MarketServer.stop();
        try {
            field.setText("a");
            tapSearch(main);
            TestUtils.awaitToast(R.string.search_fail);
        } finally {
            MarketServer.start();
        }
    }

    private static MainActivity openSearch() throws Exception {
        return openSearch(TestUtils.openMain().get());
    }

    /** Taps the search tab of the bottom menu. */
    private static MainActivity openSearch(MainActivity main) throws Exception {
        // Item index 2 is the search tab; 500 ms of idling lets the tab switch finish.
        main.mNavMenuLayout.itemViews.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** A tap on the search button (the button takes one tap a frame). */
    private static void tapSearch(MainActivity main) {
        main.findViewById(R.id.search_btn).performClick();
        // Idling runs the posted task that re-enables the button, so the next tapSearch is not
        // swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ListView resultList(MainActivity main) {
        // Unwraps the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) main.findViewById(R.id.search_result_list)).getRefreshableView();
    }

    private static List<String> history(MainActivity main) {
        ViewGroup flow = (ViewGroup) main.findViewById(R.id.search_history_flow_layout);
        List<String> entries = new ArrayList<>();
        // Labels are read in child order, so index 0 is the newest entry.
        for (int i = 0; i < flow.getChildCount(); i++) {
            entries.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return entries;
    }

    /** The entry is drawn with its delete mark at the top right; a finger taps there. */
    private static void tapDeleteMark(DeleteTextView entry) {
        // Lets pending layout run so the entry has a nonzero width and height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drawing into an offscreen bitmap of the entry's size runs its onDraw, as a screen frame
        // would, before the touch arrives.
        entry.draw(new Canvas(Bitmap.createBitmap(entry.getWidth(), entry.getHeight(), Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        // x = width - 1, y = 0 is the entry's top-right pixel.
        entry.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, entry.getWidth() - 1, 0, 0));
        // Same down time, lifted 50 ms later, so this is read as a tap, not a long press.
        entry.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, entry.getWidth() - 1, 0, 0));
    }
}
