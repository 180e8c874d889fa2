package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvenex.database.DatabaseHelper;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.MainActivityTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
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
    public void stopService() throws InterruptedException {
        service.stop();
        // The app's calls still under way fail fast now. Their answers are dropped with this test's
        // main looper; one that came later would land in the next test (a login repeating itself).
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
        } while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end);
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

    /**
     * Opens the terminal as LoginActivity leaves it after a successful login (the saved name and
     * password), and waits until its first sync has stored the account and all the group's symbols.
     */
    protected MainActivityTerminal openTerminal(String login, String password) throws InterruptedException {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setSavedUser("name", login);
        session.setSavedUser("password", password);
        MainActivityTerminal terminal = Robolectric.buildActivity(MainActivityTerminal.class).setup().get();
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        // The seed data's group has four symbols; they are stored last.
        assertTrue("first sync", waitFor(() -> db.getAllSymbolDetailsData().size() == 4
                && !db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id").isEmpty()));
        return terminal;
    }

    /** Waits until the app starts that screen; other started screens are passed over. */
    protected static Intent waitForStarted(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertTrue("started " + screen.getSimpleName(), found[0] != null);
        return found[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The list shows its adapter's latest data: no refresh waits for the next frame's layout. Till
     * then its rows have no adapter position, and the app's row listeners drop a tap.
     */
    protected static boolean laidOut(RecyclerView list) {
        return !list.hasPendingAdapterUpdates();
    }
}
