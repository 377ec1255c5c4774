package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadLauncher;
import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.DownloadService;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.guide.GuideActivity;
import com.vincestyling.netroid.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import marketserver.MarketServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a device would: the main looper, started activities, and a fresh process per test. */
public final class TestUtils {
    /** Every message the app's HintToast has shown in this process. */
    public static final List<String> TOASTS = new ArrayList<>();

    /** A new process: the app's singletons start empty, as they do when the device starts the app. */
    public static void newProcess() throws Exception {
        MarketServer.start();
        TOASTS.clear();
        for (Class<?> type : new Class<?>[] {MarketManager.class, HintToast.class, DownloadHandler.class,
                DownloadLauncher.class, EventBus.class}) {
            // EventBus keeps its singleton in defaultInstance, the others in instance; after null,
            // each getInstance builds a new one.
            Field field = type.getDeclaredField(type == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ButterKnife's click debounce is re-enabled by a post that a test's end may drop
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // the device's one external storage: where the process-wide DownloadPaths.APK_DIR was first computed
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadPaths.APK_DIR).getParentFile().toPath());
        // The listener goes on the HintToast that was just created, so each process has exactly
        // one listener and no toast is recorded twice.
        HintToast.getInstance(RuntimeEnvironment.getApplication()).textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TOASTS.add(s.toString());
            }
        });
    }

    /**
     * The process ends, as the device ends it between two starts: its downloads and requests stop, and what they were
     * still handing to the main thread runs now, not in the next test's process.
     */
    public static void endProcess() throws Exception {
        NetworkManager.instance.fileDownloader.clearAll();
        RequestQueue queue = NetworkManager.getRequestQueue();
        // A filter that matches every request cancels all of them.
        queue.cancelAll((RequestQueue.RequestFilter) request -> true);
        queue.stop();
        // This waits about 600 ms of wall time, roughly 30 rounds of a 20 ms sleep plus a 20 ms
        // main-looper idle, so callbacks already posted run now.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** An ordinary app, as the market is on a device: the permission (e.g. INSTALL_PACKAGES) is not granted. */
    public static void withoutPermission(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The list is copied because Arrays.asList is fixed-size and remove would throw;
        // requestedPermissions must not be null, or asList throws NullPointerException.
        List<String> requested = new ArrayList<>(Arrays.asList(own.requestedPermissions));
        // This removes only the first occurrence; a permission that is not requested leaves the
        // list unchanged.
        requested.remove(permission);
        own.requestedPermissions = requested.toArray(new String[0]);
    }

    /**
     * Runs the main looper for the given time task by task as the device does, the download service handling each
     * intent as soon as the app starts it (the app starts it from a task 500 ms after a tap).
     */
    public static void runFor(ServiceController<DownloadService> service, long ms) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        do {
            // Every pending service start is delivered before the next task, so a start posted by
            // a task is handled before later tasks run.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                service.withIntent(intent).startCommand(0, 1);
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            // A returned time of 0 is taken as an empty queue; tasks due after end stay queued for
            // later.
            if (next == 0 || next > end) {
                break;
            }
            // This advances the looper clock to the task's time. For example, runFor(service,
            // 1000) reaches the service start posted 500 ms after a tap.
            looper.runOneTask();
        } while (true);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall time. The condition is checked first, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Each round gives background threads 20 ms of real time and moves the main-looper
            // clock on by 20 ms, running whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the app's HintToast has shown the string. */
    public static void awaitToast(int id) throws Exception {
        waitFor(() -> TOASTS.contains(string(id)));
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the activity that the app last asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Launches an activity as the device does: created, resumed and laid out before the main thread handles any
     * answer from the network (there the launch is one message, and the first frame comes before later ones).
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        RequestQueue queue = NetworkManager.getRequestQueue();
        queue.stop();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // This runs 100 ms of main-looper work, including the first frame, while no network answer
        // can be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        queue.start();
        return controller;
    }

    /** First open: the guide's grade buttons, once the grades have loaded. */
    public static ActivityController<GuideActivity> openGuide() throws Exception {
        ActivityController<GuideActivity> guide = launch(GuideActivity.class, null);
        LinearLayout grades = (LinearLayout) guide.get().findViewById(R.id.linear_grade_id);
        waitFor(() -> grades.getChildCount() > 0);
        // the user swipes to the guide's last page, where the grade buttons show
        ViewPager pages = (ViewPager) ((ViewGroup) guide.get().findViewById(R.id.cycleView_guide_id)).getChildAt(0);
        // This selects the last page: with 3 pages, index 2.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        return guide;
    }

    /** First open: taps the guide's first grade and waits for MainActivity's home list. */
    public static ActivityController<MainActivity> openMain() throws Exception {
        return pickGrade(openGuide(), 0);
    }

    public static ActivityController<MainActivity> pickGrade(ActivityController<GuideActivity> guide, int grade)
            throws Exception {
        ((LinearLayout) guide.get().findViewById(R.id.linear_grade_id)).getChildAt(grade).performClick();
        guide.pause().stop().destroy();
        ActivityController<MainActivity> main = startNext(MainActivity.class);
        // A non-null adapter means the home list has loaded.
        waitFor(() -> homeList(main.get()).getAdapter() != null);
        return main;
    }

    public static ListView homeList(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.sort_refresh_gridview)).getRefreshableView();
    }

    /** A finger drags the list up until it pulls past the last row and lets go. */
    public static void pullUp(PullToRefreshListView view) {
        for (int i = 0; i < 30 && !view.isRefreshing(); i++) {
            long t = SystemClock.uptimeMillis();
            int x = view.getWidth() / 2;
            // The drag runs from 3/4 to 1/4 of the height. For height 800: 600 to 200 in 10 moves
            // of 40 px, 50 ms apart, released at 600 ms.
            int from = view.getHeight() * 3 / 4;
            int to = view.getHeight() / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x,
                        from + (to - from) * step / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, to, 0));
            // This runs what the release posted before the next isRefreshing check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(view.isRefreshing());
    }
}
