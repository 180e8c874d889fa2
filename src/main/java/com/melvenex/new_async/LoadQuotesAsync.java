/*
 * Fetches contact details from the SOAP service and stores each one as a preference.
 * doInBackground only records the reply and an error flag, and it always returns "1".
 * onPostExecute parses the reply on the UI thread and skips parsing when error is set.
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

public class LoadQuotesAsync extends AsyncTask<String, String, String> {

    private SessionManager utils;
    private Context context;
    private String response;
    private boolean error = false;

    public LoadQuotesAsync(Context ctx) {
        this.context = ctx;
        utils = new SessionManager(ctx);
    }

    @Override
    protected String doInBackground(String... params) {
        if (Functions.isOnline(context)) {

            SoapObject request = new SoapObject("http://tempuri.org/", "GetContactDetail");
            try {
                response = Functions.loadService(request,
                        "GetContactDetail");
                Log.e("response_c", response);

            } catch (IOException | XmlPullParserException e) {
                Log.e("Contact_error", e.toString());
                e.printStackTrace();
                error = true;
            }
        } else {
            error = true;
        }
        return "1";
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        try {
            if (!error) {
                // Section 0 holds keys split on "~" and section 1 holds values split on "~~". For
                // example, "x~y^1~~2" stores x=1 and y=2. If there are fewer keys than values, the
                // loop throws and the exception is caught, and keys already written stay stored.
                String[] response_arr = response.split("\\^");
                String[] keys = response_arr[0].split("~");
                String[] values = response_arr[1].split("~~");
                Log.e("kek_data", "" + values.length);
                for (int i = 0; i < values.length; i++) {
                    utils.setPrefrences(keys[i], values[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
