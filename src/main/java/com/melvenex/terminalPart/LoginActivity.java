/*
 * Signs a user in with a username and password and can remember them for the next launch. login
 * checks the fields and connectivity, then starts two background tasks with the credentials. This
 * activity implements the callback of SingleTimeCallLoginSync, whose userDetails method receives a
 * result string. On success userDetails stores the login record and preferences, requests a device
 * token and opens MainActivityTerminal.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.bullionPart.ForgotPass;
import com.melvenex.bullionPart.Register;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.new_async.DeviceToken;
import com.melvenex.new_async.GetAccountLoginDetail;
import com.melvenex.new_async.SingleTimeCallLoginSync;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;
import com.melvenex.view_utils.CalibriCheckbox;
import com.melvenex.view_utils.CalibriEditText;

public class LoginActivity extends AppCompatActivity implements SingleTimeCallLoginSync.GetUserDetailsResponse {

    CalibriEditText edusername, edpassword;
    CalibriCheckbox cb;

    String username, password;
    SessionManager utils;
    Context context;


    private DatabaseHelper db;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);


        edusername = (CalibriEditText) findViewById(R.id.ed_username);
        edpassword = (CalibriEditText) findViewById(R.id.ed_pass);
        edpassword.setTransformationMethod(new PasswordTransformationMethod());


        // Saved name and password are used only when the remember flag was stored as true;
        // otherwise both fields start empty.
        boolean remembered = utils.getSavedUser("is_remember_me", false);
        String name = remembered ? utils.getSavedUser("name") : "";
        String password = remembered ? utils.getSavedUser("password") : "";

        edusername.setText(name);
        edusername.setSelection(edusername.length());
        edpassword.setText(password);
        edpassword.setSelection(edpassword.length());

        cb = (CalibriCheckbox) findViewById(R.id.checkBox1);

        // The checkbox reflects whether credentials were restored, so leaving it checked keeps
        // remembering them on the next success.
        if (!name.isEmpty() && !password.isEmpty()) {
            cb.setChecked(true);

        }
        getIntentData();
    }

    private void getIntentData() {
        // Set when the user is sent back here after being logged out, so the reason can be shown
        // in an alert.
        boolean isLogout = getIntent().getBooleanExtra("LogoutUserFromApp", false);
        String logoutMsg = getIntent().getStringExtra("LogoutUserMSG");
        if (isLogout) {
            Functions.Alert(context, logoutMsg, getString(R.string.app_name));
        }
    }

    public void login(View v) {
        // Trimmed values are what gets sent and later saved, so leading or trailing spaces in a
        // password are dropped.
        username = edusername.getText().toString().trim();
        password = edpassword.getText().toString().trim();

        if (username.isEmpty()) {
            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill username");
        }
        else if (password.isEmpty()) {
            Functions.BuildSnake(context, findViewById(R.id.forSnack), "Fill password");
        }
        else {

            if (!Functions.isOnline(context)) {

                Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
            } else {
                // Both tasks run in parallel on the thread pool with the same credentials.
                new GetAccountLoginDetail(context, "LoginActivity").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
                new SingleTimeCallLoginSync(context,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
            }
        }
    }

    public void fgt(View v) {
        startActivity(new Intent(context, ForgotPass.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void reg(View v) {
        startActivity(new Intent(context, Register.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    @Override
    public void userDetails(String result) {
        try {
            // A reply containing "AccountID" counts as success; any other reply is shown as an
            // error.
            if (result.contains("AccountID")) {

                // Name and password are saved even when remember is off; the stored flag alone
                // decides whether onCreate restores them.
                utils.setSavedUser("name", username);
                utils.setSavedUser("password", password);
                if (cb.isChecked()) {
                    utils.setSavedUser("is_remember_me", true);
                } else {
                    utils.setSavedUser("is_remember_me", false);
                    // Without remember, every table is cleared before the new login row is
                    // inserted, so no earlier user's data remains.
                    db.clearAllTable();
                }
                // Uses the part after the first '^' and splits it on '~'; the 23rd field (index
                // 22) becomes the market-closed preference. A reply with no '^' or fewer fields
                // throws and lands in the generic failure alert.
                String str = result.split("\\^")[1];
                String strArr[] = str.split("~");
                db.insertLoginData(strArr);
                utils.setPrefrences("is_market_closed", strArr[22]);
                DeviceToken deviceToken=new DeviceToken(LoginActivity.this);
                deviceToken.execute();
                startActivity(new Intent(context, MainActivityTerminal.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // Finishing removes the login screen, so back from the terminal does not return
                // here.
                finish();
            } else {
                // The first character of the reply is dropped before it is shown.
                Functions.Alert(context, result.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Functions.Alert(context, "Login failed, please try again");
        }
    }
}
