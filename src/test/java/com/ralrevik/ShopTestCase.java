package com.ralrevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh stand-in shop server on the port that api_endpoint names, with
 * the app's process-wide REST adapter rebuilt for this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected ShopServer server;
    protected QuirkyApplication app;

    @Before
    public void startServer() throws Exception {
        app = (QuirkyApplication) RuntimeEnvironment.getApplication();
        Field adapter = QuirkyRestAdapter.class.getDeclaredField("instance");
        adapter.setAccessible(true);
        adapter.set(null, null);
        server = ShopServer.start(URI.create(app.getString(R.string.api_endpoint)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
