package com.ixderex.keralaradiomusics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the stubs/ API server for a test class, and waits for what the app fetches through it.
 */
public abstract class AppTestBase {
    /**
     * One server for all tests of a class, started before the first and stopped after the last.
     */
    static ApiServer server;
    /** The activities a test started; each is destroyed after it, so that none stays subscribed. */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer("stubs/api.json").start();
    }

    @After
    public void destroyStarted() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Cleared, so each test destroys only the activities it started itself.
        started.clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10000);
    }

    /** Runs the main looper for a second, so that whatever is under way settles. */
    static void settle() throws InterruptedException {
        // The condition never holds, so this always runs the full second and returns false.
        waitFor(() -> false, 1000);
    }

    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, where Retrofit delivers its callbacks and
            // the load-more step is posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives the network threads time between checks.
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the launcher activity and waits for the first page of stations. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // The result is ignored: with no page after ten seconds this still returns, and the test's
        // own checks fail.
        waitFor(() -> !titlesShown(controller.get()).isEmpty());
        return controller;
    }

    /** The titles of the station rows that the list shows now. */
    static List<String> titlesShown(MainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Only rows laid out now are counted; rows without an imagetitle view, such as the
        // progress row, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.imagetitle);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }
}
