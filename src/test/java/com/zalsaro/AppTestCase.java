package com.zalsaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

/**
 * Tests run against the server stand-in, started once on a free port; the app's server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static HttpServer server;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) {
            server = ServerStandIn.start(0);
        }
        HSApplication.getPreferences("settings").edit()
                .putString("server_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    /** runs the main looper until done holds (requests answer on other threads) */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
