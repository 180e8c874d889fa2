// Stand-in for the push service's instance id: holds the token the push host last handed in.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token the push host last handed in, or null before any. */
    public String getToken() {
        return token;
    }

    /**
     * Host side (a test, the start): stores a new token and, when a service is given, calls its
     * onTokenRefresh() on the calling thread.
     */
    public static void deliverToken(String token, FirebaseInstanceIdService service) {
        INSTANCE.token = token;
        if (service != null) {
            service.onTokenRefresh();
        }
    }
}
