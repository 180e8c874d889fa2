/*
 * Calls GetUserDetailWithRegID with the credentials, device id and stored push registration id,
 * then hands the reply to the hosting Context. It keeps re-running itself on a 7 second timer. The
 * handler, the pending runnable and the continue flag are static, so every instance and
 * autoAPICallingDisable act on one shared schedule.
 */
package com.melvenex.new_async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class LoginSync extends AsyncTask<String, String, String> {

    private ProgressDialog pd;
    private OnPostLoginListener listener;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private SessionManager utils;
    private static Runnable myRunnable;
    private static Handler handler;
    private static boolean isCheckCountinouseApi;

    /**
     * ctx must implement OnPostLoginListener, or the cast throws ClassCastException. Each
     * construction replaces the shared handler and resets the shared flag.
     */
    public LoginSync(Context ctx, boolean isShowProgress, boolean auto_login_api_checking) {
        this.context = ctx;

        if (isShowProgress)
            pd = ProgressDialog.show(ctx, "", "Please Wait..");
        listener = ((OnPostLoginListener) ctx);
        utils = new SessionManager(ctx);
        isCheckCountinouseApi = auto_login_api_checking;
        handler = new Handler();

    }

    /**
     * This needs an earlier construction, because handler is assigned only in the constructor.
     * Clearing the flag alone would stop the run after the pending one; removeCallbacks also drops
     * the pending run.
     */
    public static void autoAPICallingDisable(boolean auto_login_api_checking) {
        isCheckCountinouseApi = auto_login_api_checking;
        handler.removeCallbacks(myRunnable);
    }


    @Override
    protected String doInBackground(String... params) {

        SoapObject request = new SoapObject(
                "http://tempuri.org/", "GetUserDetailWithRegID");
        request.addProperty("LoginID", "" + params[0]);
        request.addProperty("Password", "" + params[1]);
        request.addProperty("Mac", "" + Functions.getUniqueId(context));
        request.addProperty("DeviceType", "android");
        request.addProperty("RegID", "" + utils.getPrefrence("reg_id", ""));
        // response starts as "", so a failed call still reaches the listener as an empty string
        // rather than null.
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

        // Repeats the login call every 7 seconds while continuous checking is enabled
        myRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is read when the timer fires, not when the run is scheduled, so
                // disabling it in between prevents the call.
                if (isCheckCountinouseApi) {
                    LoginSync login = new LoginSync(context, false, true);
                    // Repeats use the credentials saved under name and password, not the ones
                    // passed to the first run.
                    login.execute(utils.getSavedUser("name"), utils.getSavedUser("password"));
                }


            }
        };
        handler.postDelayed(myRunnable, 7000);

        listener.onPostLogin(value);
    }

    public interface OnPostLoginListener {
        void onPostLogin(String value);
    }
}
