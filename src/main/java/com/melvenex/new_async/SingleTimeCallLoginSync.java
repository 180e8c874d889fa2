/*
 * Sends the same GetUserDetailWithRegID login request as LoginSync, but only once with no repeat,
 * and passes the raw reply to the Context through GetUserDetailsResponse. An optional progress
 * dialog stays up from construction until onPostExecute runs.
 */
package com.melvenex.new_async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class SingleTimeCallLoginSync extends AsyncTask<String, String, String> {

    private ProgressDialog pd;
    private GetUserDetailsResponse listener;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private SessionManager utils;

    public SingleTimeCallLoginSync(Context ctx, boolean isShowProgress) {
        this.context = ctx;

        if (isShowProgress)
            pd = ProgressDialog.show(ctx, "", "Please Wait..");
        // ctx must implement GetUserDetailsResponse, or this cast throws ClassCastException.
        listener = ((GetUserDetailsResponse) ctx);
        utils = new SessionManager(ctx);

    }


    @Override
    protected String doInBackground(String... params) {

        SoapObject request = new SoapObject(
                "http://tempuri.org/", "GetUserDetailWithRegID");
        // params holds the login id at index 0 and the password at index 1; a missing entry throws
        // here, outside the try block.
        request.addProperty("LoginID", "" + params[0]);
        request.addProperty("Password", "" + params[1]);
        request.addProperty("Mac", "" + Functions.getUniqueId(context));
        request.addProperty("DeviceType", "android");
        request.addProperty("RegID", "" + utils.getPrefrence("reg_id", ""));
        String response = "";
        try {
            response = Functions.loadServiceTerminal(request,
                    "GetUserDetailWithRegID");
            Log.e("Login_data", response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        if (pd != null)
            pd.dismiss();
        // The listener receives "" when the call fails, because response starts empty and the
        // exception is swallowed.
        listener.userDetails(value);
    }

    public interface GetUserDetailsResponse {
        void userDetails(String value);
    }
}
