/*
 * Base for the Robolectric tests. Before each test it points the app's server_url setting at a
 * local HTTP server that all tests share. It also gives helpers to start screens, read the intents
 * the app started, collect EventBus events and wait for answers. await drives the main looper, so
 * callbacks posted there from worker threads run inside the test thread.
 */
package com.zalsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

/** Tests run against the server stand-in, started once on a free port; the server setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so it outlives test instances and the server starts only once per JVM.
     */
    private static HttpServer server;

    @Before
    public void pointAtServer() throws IOException {
        // Port 0 asks the system for any free port; the port actually bound is read back from
        // getAddress() below.
        server = server != null ? server : ServerStandIn.start(0);
        // commit() writes synchronously, so the URL is stored before the test body sends any
        // request.
        HSApplication.getPreferences("settings").edit()
                .putString("server_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    /** runs the main looper until done holds: answers come from other threads */
    public static void await(BooleanSupplier done) {
        // Polls every 20 ms (20,000,000 ns) for up to 10,000 ms. The condition is tested before
        // anything else, so a condition that is already true returns without idling the looper.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); LockSupport.parkNanos(20000000)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, where results from background threads are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** the next screen the app started, from any context */
    public static Intent next() {
        // Removes the oldest unread start request from the queue, so each call returns a different
        // intent and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** what the app posts on EventBus from now on */
    public static class Events {
        public LoginEvent login;
        public EmptyEventWithResult shown;

        /**
         * Registers on construction and is never unregistered, so the instance keeps receiving for
         * the rest of the run; only the latest event of each type is kept.
         */
        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(LoginEvent event) {
            login = event;
        }

        @Subscribe
        public void on(EmptyEventWithResult event) {
            shown = event;
        }
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
