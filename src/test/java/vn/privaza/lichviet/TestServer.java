package vn.privaza.lichviet;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import vn.privaza.lichviet.server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once per class loader, on a free port with a fresh data folder, and
 * points the app's "lichviet.server" setting at it before the app reads it.
 */
public final class TestServer {
    public static final ApiServer server;
    public static final File dataDir;

    static {
        try {
            dataDir = new File("target/test-server/" + System.nanoTime());
            // Port 0 lets the system pick a free port; the port actually used is read back through
            // baseUrl.
            server = ApiServer.start(0, dataDir);
            System.setProperty("lichviet.server", server.baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestServer() {
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle, so callbacks posted just as the condition turned true still run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
