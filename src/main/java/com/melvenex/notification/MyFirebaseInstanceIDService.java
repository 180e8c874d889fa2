/*
 * Saves each newly issued Firebase registration token under KEY_REG_ID in the default shared
 * preferences, then starts a DeviceToken background task. The token is stored first, and
 * DeviceToken then starts with only this service as its context; the token argument itself is only
 * logged.
 */
package com.melvenex.notification;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melvenex.new_async.DeviceToken;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.sessionManager.SessionManagerKey;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    SessionManager utils;

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saving reg id to shared preferences
        utils = new SessionManager(this);
        utils.setPrefrences(SessionManagerKey.KEY_REG_ID, refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel, instead of
        // queueing it behind other AsyncTasks on the default serial executor.
        new DeviceToken(MyFirebaseInstanceIDService.this).executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);

    }

}
