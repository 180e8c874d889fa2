/*
 * Checks that the messaging service turns incoming pushes into notifications, and that a refreshed
 * token is saved and sent to the service. The push helper creates a new messaging service and
 * hands it a message directly. The other two helpers read back what was posted: the notifications
 * recorded by the NotificationManager shadow, and the Intent behind each one's content
 * PendingIntent. Whether a user is logged in decides which screen a notification opens, so the
 * second test logs in through openTerminal before it pushes anything.
 */
package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvenex.bullionPart.MainActivity;
import com.melvenex.notification.MyFirebaseInstanceIDService;
import com.melvenex.notification.MyFirebaseMessagingService;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.MainActivityTerminal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Push messages become notifications; a refreshed push token is registered. */
public class PushTest extends ServiceTestBase {

    /**
     * Each call creates a new service and goes through onCreate, then passes the message straight
     * to onMessageReceived.
     */
    private static void push(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The list holds every notification posted so far in this test, so a count covers all
        // earlier pushes.
        return shadowOf(manager).getAllNotifications();
    }

    /** The activity intent a notification opens. */
    private static Intent opens(Notification notification) {
        // The shadow keeps the Intent the PendingIntent was built from, so its target and extras
        // can be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageWhenLoggedOutOpensTheLauncherAtTheUpdatesTabAndWakesTheScreen() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Order filled");
        data.put("body", "Buy 1 GOLD 999 at 71270");
        // An Ntype of "0" is the case the checks below expect to become the "trade" notification
        // type.
        data.put("Ntype", "0");
        data.put("DealNo", "100001");
        // The notification part is null, so only the data map carries the title, body and type.
        push(new RemoteMessage(data, null));

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Order filled", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Buy 1 GOLD 999 at 71270", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = opens(shown);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("trade", intent.getStringExtra("notification_type"));

        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must have been held exactly once for this single push.
        assertEquals(1, shadowOf(wake).getTimesHeld());
        // setup runs create, start and resume, so the launcher reads the extra, and "trade"
        // selects tab index 1.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
    }

    @Test
    public void notificationBodyWhenLoggedInOpensTheTerminalAtTheMessagesTab() throws Exception {
        // After openTerminal the saved login makes the session report logged in, which sends
        // notifications to the terminal instead of the launcher.
        openTerminal("5001", "gold123");
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());

        // The notification body is itself JSON, and its Ntype of "1" must become "news_update".
        push(new RemoteMessage(null, new RemoteMessage.Notification(
                "{\"title\":\"Market news\",\"body\":\"Gold up 1%\",\"Ntype\":\"1\"}")));
        // Without a type the message opens the default tab; a body that is not JSON shows nothing.
        push(new RemoteMessage(null, new RemoteMessage.Notification("{\"title\":\"Hello\",\"body\":\"Welcome\"}")));
        push(new RemoteMessage(null, new RemoteMessage.Notification("Gold up 1%")));

        List<Notification> shown = notifications();
        // Three pushes give only two notifications, because the plain-text body is not parsed.
        assertEquals(2, shown.size());
        // The checks match notifications by title, not by their order in the list.
        Map<String, String> typeByTitle = new HashMap<>();
        for (Notification notification : shown) {
            Intent intent = opens(notification);
            assertEquals(MainActivityTerminal.class.getName(), intent.getComponent().getClassName());
            typeByTitle.put(notification.extras.getString(Notification.EXTRA_TITLE),
                    intent.getStringExtra("notification_type"));
        }
        assertEquals("news_update", typeByTitle.get("Market news"));
        assertEquals("default", typeByTitle.get("Hello"));
    }

    @Test
    public void refreshedTokenIsSavedAndRegisteredWithTheService() throws Exception {
        MyFirebaseInstanceIDService tokens = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // The session reads the same preferences that the token service writes.
        SessionManager session = new SessionManager(tokens);
        // With the service away the token is kept but not marked as set.
        service.stop();
        // The token is sent by an AsyncTask on the shared pool. A higher completed count means the
        // failed attempt has finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        FirebaseInstanceId.deliverToken("tok-1c2d", tokens);
        assertTrue(waitFor(() -> tasks.getCompletedTaskCount() > done));
        // Runs whatever that task posted back to the main thread before the preferences are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("tok-1c2d", session.getPrefrence("reg_id", ""));
        // The token is kept even though sending it failed, but it is not marked as set.
        assertFalse(session.getPrefrence("is_token_set", false));

        // Starts a new service on fresh ports and points the app's settings at it.
        startService();
        FirebaseInstanceId.deliverToken("tok-7f3a", tokens);
        // reg_id is checked without waiting, so it is saved before the request completes.
        assertEquals("tok-7f3a", session.getPrefrence("reg_id", ""));
        assertTrue(waitFor(() -> service.log().stream()
                .anyMatch(line -> line.contains("device android") && line.endsWith("token tok-7f3a"))));
        // is_token_set becomes true only after the service has answered the registration.
        assertTrue(waitFor(() -> session.getPrefrence("is_token_set", false)));
    }
}
