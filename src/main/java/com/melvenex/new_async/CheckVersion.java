/*
 * Asks the SOAP service for the latest version number in the background and reports to the hosting
 * Context whether it is higher than the build number held in this task. onPreExecute sets the
 * local number, doInBackground fetches the remote one as a string, and onPostExecute compares the
 * two and calls OnPostVersionListener once.
 */
package com.melvenex.new_async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class CheckVersion extends AsyncTask<String, String, String> {

    private int currentVersion;
    private OnPostVersionListener post;

    /**
     * The Context also serves as the result listener; if the cast fails, the exception is printed
     * and post stays unset.
     */
    public CheckVersion(Context context) {
        try {
            post = ((OnPostVersionListener) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        currentVersion = 139;
    }

    @Override
    protected String doInBackground(String... params) {
        SoapObject request = new SoapObject("http://tempuri.org/", "GetVersion");

        String response = null;

        try {

            response = Functions.loadServiceTerminal(request, "GetVersion");
            Log.e("Version", response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        boolean isNewVirsionAvailable = false;
        if (value != null && !value.isEmpty()) {
            // The comparison is numeric: a reply of "140" reports true, and "139" or lower reports
            // false. A null or empty reply reports false.
            if (currentVersion < Integer.parseInt(value)) {
                isNewVirsionAvailable = true;
            }
            post.onPostVersion(isNewVirsionAvailable);
        } else {
            post.onPostVersion(false);
        }
    }

    public interface OnPostVersionListener {
        void onPostVersion(boolean isNewVirsionAvailable);
    }
}
