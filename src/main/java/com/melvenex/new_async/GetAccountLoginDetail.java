/*
 * Sends the login credentials to the GetAccountLoginDetail SOAP operation. The request also
 * carries the device's local IP, device id, platform, an action string and the stored push
 * registration id. The reply is only logged; doInBackground returns null on every path, so
 * onPostExecute always receives null.
 */
package com.melvenex.new_async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class GetAccountLoginDetail extends AsyncTask<String, String, String> {
    Context context;
    private String Action;
    SessionManager utils;

    /**
     * action is stored and sent unchanged as the Action property of the request.
     */
    public GetAccountLoginDetail(Context ctx, String action) {
        this.context = ctx;
        this.Action = action;

        utils = new SessionManager(ctx);
    }

    @Override
    protected String doInBackground(String... params) {
        // When the device is offline, no request is built and the task finishes with null.
        if (Functions.isOnline(context)) {

            SoapObject request = new SoapObject("http://tempuri.org/", "GetAccountLoginDetail");
            // params must hold the login id at index 0 and the password at index 1.
            request.addProperty("LoginID", "" + params[0]);
            request.addProperty("Password", "" + params[1]);
            request.addProperty("IP", "" + Functions.getLocalIpAddress());
            request.addProperty("Mac", "" + Functions.getUniqueId(context));
            request.addProperty("DeviceType", "android");
            request.addProperty("Action", "" + Action);
            request.addProperty("DeviceToken", "" + utils.getPrefrence("reg_id", ""));

            try {
                String response = Functions.loadServiceTerminal(request, "GetAccountLoginDetail");
                Log.e("respo_token", response);

            } catch (Exception e) {
                Log.e("Error_ACCOUNT_DETAIL", e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
    }
}
