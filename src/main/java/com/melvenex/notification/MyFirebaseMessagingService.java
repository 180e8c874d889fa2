/*
 * Turns each incoming Firebase message into a system notification that opens the terminal screen
 * for a logged-in user, or the bullion MainActivity otherwise. onMessageReceived fills the
 * instance fields from either the data payload or a JSON string in the notification body.
 * detectNotificationType then picks a handler by the Ntype value, and that handler builds an
 * Intent tagged with a notification_type extra. createNotification posts the notification and
 * briefly wakes the screen. The fields are state shared across these calls, so they must all be
 * set before detectNotificationType runs.
 */
package com.melvenex.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvenex.R;
import com.melvenex.bullionPart.MainActivity;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.MainActivityTerminal;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String ACTION_TYPE_NEWS_UPDATE = "1";
    private final String ACTION_TYPE_TRADE = "0";
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private String notificationMSg;
    private String notificationActionType = "Default Notification";
    private String notificationTitle = "";
    private String notificationDate = "";
    private String notificationDealNumber = "";
    private Map<String, String> data;
    private SessionManager sessionManager;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each message starts from the defaults, so no field is left over from the one before.
        notificationMSg = null;
        notificationActionType = "Default Notification";
        notificationDate = "";
        notificationDealNumber = "";
        // The data payload wins: when it has any entries, the notification part is not read at
        // all.
        if (remoteMessage.getData().size() > 0) {
            data = remoteMessage.getData();
            Log.e("Notification Data: ", data.toString());
            sessionManager = new SessionManager(getApplicationContext());
            // title is read without a containsKey check, so a missing title leaves
            // notificationTitle null; it is also the one field not reset above, and is always
            // overwritten here.
            notificationTitle = data.get("title");

            if (data.containsKey("Ntype")) {
                notificationActionType = data.get("Ntype");
            }
            if (data.containsKey("body")) {
                notificationMSg = data.get("body");
            }
            if (data.containsKey("date")) {
                notificationDate = data.get("date");
            }
            if (data.containsKey("DealNo")) {
                notificationDealNumber = data.get("DealNo");
            }
            detectNotificationType();
        } else if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            sessionManager = new SessionManager(getApplicationContext());
            try {
                // The notification body must itself be a JSON object string; plain text fails to
                // parse and the message is dropped after the stack trace is printed.
                JSONObject jsonObject = new JSONObject(remoteMessage.getNotification().getBody());
                // getString throws JSONException when title is absent, which skips the whole
                // notification, while the keys checked with has() below are optional.
                notificationTitle = jsonObject.getString("title");

                if (jsonObject.has("Ntype")) {
                    notificationActionType = jsonObject.getString("Ntype");
                }
                if (jsonObject.has("body")) {
                    notificationMSg = jsonObject.getString("body");
                }
                if (jsonObject.has("date")) {
                    notificationDate = jsonObject.getString("date");
                }
                if (jsonObject.has("DealNo")) {
                    notificationDealNumber = jsonObject.getString("DealNo");
                }
                detectNotificationType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void detectNotificationType() {
        // Only "0" and "1" have handlers of their own; any other Ntype, including the "Default
        // Notification" fallback when the key is absent, takes the default path. Example: Ntype
        // "1" gives a news_update extra, and Ntype "7" gives default.
        switch (notificationActionType) {
            case ACTION_TYPE_TRADE:
                handelTradeNotification();
                break;
            case ACTION_TYPE_NEWS_UPDATE:
                handelNewsUpdateNotification();
                break;
            default:
                handelDefaultNotification();
                break;
        }
    }

    private void handelDefaultNotification() {

        Intent intent;
        // Login state comes from the saved_user preferences, so the same push opens different
        // activities before and after login.
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(this, MainActivityTerminal.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("notification_type", "default");
        createNotification(intent);
    }

    private void handelTradeNotification() {
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(getApplicationContext(), MainActivityTerminal.class);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        Bundle extras = new Bundle();
        // The opened activity can tell the three kinds apart by the notification_type extra:
        // default, trade or news_update.
        extras.putString("notification_type", "trade");
        intent.putExtras(extras);
        createNotification(intent);
    }

    private void handelNewsUpdateNotification() {
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(getApplicationContext(), MainActivityTerminal.class);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        Bundle extras = new Bundle();
        extras.putString("notification_type", "news_update");
        intent.putExtras(extras);
        createNotification(intent);
    }


    public void createNotification(Intent resultIntent) {
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic);
        // A random ID in the range 0 to 99999999 lets successive notifications stack instead of
        // replacing each other; two equal draws would replace the earlier one.
        int notificationID = new Random().nextInt(100000000);
        NotificationCompat.Builder mBuilder;
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        CharSequence CHANNEL_NAME = getString(R.string.default_notification_channel_title);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        // From Android 8.0, the channel's importance and vibration decide how the notification
        // alerts. The channel is created only when missing, so on a device that already has it,
        // changing these settings here has no effect. Older versions use the builder's priority
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager
                        .IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
                notificationChannel.setVibrationPattern(vibrationPattern);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        // A distinct request code per call keeps each PendingIntent separate; with an equal code,
        // Android would hand back the earlier PendingIntent, because extras are not part of Intent
        // matching, and its old notification_type would be delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent, 0);
        // setDefaults(-1) is DEFAULT_ALL, asking for default sound, vibration and lights on
        // pre-8.0 devices; BigTextStyle shows the full body when the notification is expanded.
        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMSg)
                .setDefaults(-1)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMSg))
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.notify(notificationID, mBuilder.build());
        // Called after notify, so the screen turns on with the notification already posted.
        wakeUPDevice();
    }


    private void wakeUPDevice() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Acquire wake lock
        wl.acquire(15000);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring; the lock is
        // released right after, and the 15000 ms timeout bounds it in any case.
        wl.release();

    }
}
