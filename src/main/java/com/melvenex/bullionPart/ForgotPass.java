/*
 * Collects a login ID and an email, checks them on the device, and sends a SOAP request for the
 * user's forgotten-password details, showing the reply in an alert. submit validates the input and
 * checks connectivity, then starts the ForgotPassword task. The task reads the USERID and EMAILID
 * fields that submit set and calls the service off the UI thread. It then closes the progress
 * dialog and passes any reply to Functions.Alert.
 */
package com.melvenex.bullionPart;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.melvenex.R;
import com.melvenex.ui.CustomEditText;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class ForgotPass extends AppCompatActivity {

    Context context;

    CustomEditText user_id, email_id;

    /**
     * Trimmed input, written by submit before the task starts and read by the task in
     * doInBackground.
     */
    String USERID, EMAILID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        context = this;

        user_id = (CustomEditText) findViewById(R.id.user_id);
        email_id = (CustomEditText) findViewById(R.id.email_id);

    }

    public void submit(View view) {

        USERID = user_id.getText().toString().trim();
        EMAILID = email_id.getText().toString().trim();

        if (USERID.isEmpty()) {
            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill username");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(EMAILID).matches()) {
            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill Email Id");
        } else {
            if (Functions.isOnline(context)) {
                // Runs on the thread pool executor instead of AsyncTask's default serial executor,
                // so it does not wait behind other queued tasks.
                new ForgotPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The progress dialog opens in onPreExecute and closes in onPostExecute; both run on the UI
     * thread.
     */
    public class ForgotPassword extends AsyncTask<String, String, String> {

        String Str_loginresponse;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Second connectivity check: when offline, no request is made, the response stays null
            // and only a toast appears.
            if (Functions.isOnline(context)) {
                SoapObject forgetRequest = new SoapObject("http://tempuri.org/", "GetUserForgotPasswordDetail");
                forgetRequest.addProperty("LoginID", USERID);
                forgetRequest.addProperty("Email", EMAILID);
                try {
                    Str_loginresponse = Functions.loadServiceTerminal(forgetRequest, "GetUserForgotPasswordDetail");
                } catch (Exception e) {
                    // On failure the response stays null, and onPostExecute shows no alert.
                    Log.e("FORG_ERROR", e.toString());
                    // Toasts must be shown from the UI thread, so the background thread posts them
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // String.valueOf logs the text "null" when no response was received.
                Log.d("login response", String.valueOf(Str_loginresponse));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The return value never changes and onPostExecute does not read it; the outcome
            // travels in Str_loginresponse.
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (Str_loginresponse != null) {
                Functions.Alert(context, Str_loginresponse);
            }
        }
    }
}
