/*
 * Registers this device with the SOAP service and records success in preferences. The request
 * carries the stored push registration id, the platform name and a device id. doInBackground
 * returns the service reply only when the device is online and the call completes; otherwise it
 * returns null, and onPostExecute then leaves the flag untouched.
 */
package com.melvenex.new_async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceToken extends AsyncTask<String, String, String> {

    private SessionManager utils;
    private Context context;

    public DeviceToken(Context ctx) {
        this.context = ctx;
        utils = new SessionManager(ctx);
    }

    @Override
    protected String doInBackground(String... params) {
        if (Functions.isOnline(context)) {

            SoapObject request = new SoapObject("http://tempuri.org/", "AutoRegistrationDetailsNew");

            // A missing reg_id falls back to "", so the property is sent as an empty string rather
            // than left out.
            request.addProperty("DeviceToken", "" + utils.getPrefrence("reg_id", ""));
            request.addProperty("DeviceType", "android");
            request.addProperty("Mac", "" + Functions.getUniqueId(context));
            Log.e("reqqqq", request.toString());

            // Only IOException and XmlPullParserException are caught here, and both end in the
            // null return below.
            try {
                String response = Functions.loadService(request,
                        "AutoRegistrationDetailsNew");
                Log.e("response_token", response);
                return response;

            } catch (IOException | XmlPullParserException e) {
                Log.e("Error_DEVICE_TOKEN", e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);

        // Set only once the service has answered the registration.
        if (value != null)
            utils.setPrefrences("is_token_set", true);
    }
}
