package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servicestub.ServiceStandIn;

/**
 * Runs each test against a fresh service stand-in on free ports of this machine, with the app's
 * service settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected ServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = ServiceStandIn.start(0, 0);
        System.setProperty("melvenex.service", "http://127.0.0.1:" + service.httpPort());
        System.setProperty("melvenex.socket", "ws://127.0.0.1:" + service.wsPort());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets background tasks and the main looper run until the condition holds (10 s at most). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
