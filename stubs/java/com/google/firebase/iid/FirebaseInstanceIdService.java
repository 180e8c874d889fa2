// Stand-in for the push service's token-refresh service (the push service itself is not rebuilt):
// a plain Android service whose onTokenRefresh() runs when the push host hands in a new token
// through FirebaseInstanceId.deliverToken.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called after the push host handed in a new token; FirebaseInstanceId.getToken() returns it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
