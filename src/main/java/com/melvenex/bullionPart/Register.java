/*
 * Collects registration details in a form, checks the company name, mobile length and email
 * format, and sends all fields to a SOAP service method named "InsertRegistrionDetail" through REG
 * on a background thread. register copies the trimmed inputs into fields that REG reads later, so
 * they must be set before the task starts. REG keeps the service reply and shows it in a dialog.
 * OK on the exact reply "Registration Successfully" opens LoginActivity and closes this screen,
 * while OK on any other reply clears every field.
 */
package com.melvenex.bullionPart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.melvenex.R;
import com.melvenex.terminalPart.LoginActivity;
import com.melvenex.ui.CustomEditText;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class Register extends AppCompatActivity {


    Context context;

    CustomEditText ed_name, ed_companyname, ed_mobile, ed_email, ed_city, ed_secondarynumber, ed_landline;

    /**
     * Snapshots of the inputs taken by register; REG reads these rather than the views, so edits
     * made after tapping do not change what is sent.
     */
    String COMPANY = "", NAME = "", MOBILE = "", EMAIL = "", CITY = "", SECONDNUM = "", LANDLINE = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        context = this;

        ed_companyname = (CustomEditText) findViewById(R.id.ed_companyname);
        ed_name = (CustomEditText) findViewById(R.id.ed_name);
        ed_mobile = (CustomEditText) findViewById(R.id.ed_mobile);
        ed_email = (CustomEditText) findViewById(R.id.ed_email);
        ed_secondarynumber = (CustomEditText) findViewById(R.id.ed_secondarynumber);
        ed_landline = (CustomEditText) findViewById(R.id.ed_landline);
        ed_city = (CustomEditText) findViewById(R.id.ed_city);

    }

    /**
     * Runs the checks in order and reports only the first failure in a snackbar. Mobile is checked
     * by length only: "98765" has 5 characters and fails, while any 10 or more characters pass.
     * Name, city and both extra numbers are not checked and may be sent empty.
     */
    public void register(View view) {
        COMPANY = ed_companyname.getText().toString().trim();
        NAME = ed_name.getText().toString().trim();
        MOBILE = ed_mobile.getText().toString().trim();
        EMAIL = ed_email.getText().toString().trim();
        SECONDNUM = ed_secondarynumber.getText().toString().trim();
        LANDLINE = ed_landline.getText().toString().trim();
        CITY = ed_city.getText().toString().trim();

        if (COMPANY.isEmpty()) {

            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill Company Name");
        } else if (MOBILE.length() < 10) {
            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill Mobile No");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(EMAIL).matches()) {

            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill Email Id");

        } else if (Functions.isOnline(context)) {
            // The pool executor lets the request run without waiting behind tasks queued on
            // AsyncTask's default serial executor.
            new REG().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Shows a progress dialog, calls the service off the main thread, then handles the reply on
     * the main thread.
     */
    public class REG extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Null until the service call returns; it stays null on failure or when offline, which
         * makes onPostExecute skip the dialog.
         */
        String Str_loginresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Connectivity is checked again because it may have changed since register checked it.
            if (Functions.isOnline(context)) {
                SoapObject Add_SoapObj;

                Add_SoapObj = new SoapObject("http://tempuri.org/", "InsertRegistrionDetail");

                Add_SoapObj.addProperty("Name", NAME);
                Add_SoapObj.addProperty("CompanyName", COMPANY);
                Add_SoapObj.addProperty("Mobile", MOBILE);
                Add_SoapObj.addProperty("Email", EMAIL);
                Add_SoapObj.addProperty("City", CITY);
                // InquiryFrom is always "android", and PanNo and TinNo are always sent empty.
                Add_SoapObj.addProperty("InquiryFrom", "android");
                Add_SoapObj.addProperty("SecondaryNumber", SECONDNUM);
                Add_SoapObj.addProperty("LandLineNumber", LANDLINE);
                Add_SoapObj.addProperty("PanNo", "");
                Add_SoapObj.addProperty("TinNo", "");


                try {

                    Str_loginresponse = Functions.loadServiceTerminal(Add_SoapObj, "InsertRegistrionDetail");

                } catch (Exception e) {
                    final String VALLOGIN = e.toString();
                    Log.e("REG_ERROR", VALLOGIN);
                    // doInBackground runs on a worker thread, so toasts are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The return value is ignored; onPostExecute reads Str_loginresponse instead.
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The result dialog is shown only if the device is online when the task finishes and
            // the service answered. Otherwise nothing is shown, and the fields are kept.
            if (Functions.isOnline(context) && Str_loginresponse != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an exact, case-sensitive match counts as success; any other reply,
                        // such as an error message, is shown and then clears the form.
                        if ("Registration Successfully".equals(Str_loginresponse)) {


                            Intent in = new Intent(context, LoginActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            finish();
                        } else {
                            ed_name.setText("");
                            ed_companyname.setText("");
                            ed_mobile.setText("");
                            ed_email.setText("");
                            ed_city.setText("");
                            ed_secondarynumber.setText("");
                            ed_landline.setText("");

                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.setMessage(Str_loginresponse);
                alert.show();
            }


        }
    }
}
