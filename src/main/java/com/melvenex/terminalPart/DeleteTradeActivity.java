/*
 * Shows a popup prefilled from the OpenOrderModel passed in the intent extra "data" and, after
 * confirmation, asks a SOAP service to delete that open order. The delete button checks that the
 * current-rate, rate and lot fields are non-empty and that the device is online, then
 * AlertWithIcon asks for confirmation and its positive button starts LoadDelete. LoadDelete sends
 * the order ID and the stored login ID off the UI thread and closes the popup with a fade
 * transition when the service answers "1".
 */
package com.melvenex.terminalPart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteTradeActivity extends AppCompatActivity {

    Context context;
    SessionManager utils;
    TextView head;
    Button b_delete;
    Button bu_back;
    EditText ed_name, ed_rate, ed_lot, ed_current;
    private DatabaseHelper db;
    OpenOrderModel om;
    /**
     * Filled from the edit fields on each delete tap and used only for the emptiness checks; the
     * delete request carries just the order ID and login ID.
     */
    String CURRENT, RATE, LOT_SIZE;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_delete_update_popup);
        // Portrait is forced only on SDK levels below 26; newer devices keep the manifest or
        // default orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        context = DeleteTradeActivity.this;
        db = ApplicationController.getDBHelperObj();

        utils = new SessionManager(context);
        // The caller must supply the order under "data"; its getters fill the four fields just
        // below.
        om = (OpenOrderModel) getIntent().getSerializableExtra("data");

        head = (TextView) findViewById(R.id.head);
        head.setText("DELETE REQUEST");

        b_delete = (Button) findViewById(R.id.b_delete);
        b_delete.setVisibility(View.VISIBLE);
        bu_back = (Button) findViewById(R.id.b_back);
        ed_name = (EditText) findViewById(R.id.product_name);
        ed_rate = (EditText) findViewById(R.id.product_rate);
        ed_lot = (EditText) findViewById(R.id.product_lot);
        ed_current = (EditText) findViewById(R.id.product_current_rate);
        ed_name.setText(om.getStrSymbolName());
        ed_rate.setText(om.getStrRate());
        ed_lot.setText(om.getStrVolume());
        ed_current.setText(om.getStrCurrentRate());
        b_delete.setText("DELETE ORDER REQUEST");
        b_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT = ed_current.getText().toString();
                RATE = ed_rate.getText().toString();
                LOT_SIZE = ed_lot.getText().toString();

                // Checks run in a fixed order and only the first empty field is reported, so a
                // user with several blanks sees one message at a time.
                if (CURRENT.isEmpty()) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Current Rate");
                } else if (RATE.isEmpty()) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Rate Size");
                } else if (LOT_SIZE.isEmpty()) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Lt Size");
                } else {
                    if (Functions.isOnline(context)) {

                        AlertWithIcon("DELETE", "Do You Want To Delete Your Order?", "Delete Order");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Please check your internet connection......", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }
        });
        bu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * p is the positive-button label, msg the body and t the title. The dialog cannot be dismissed
     * by tapping outside it, so the user must pick DELETE or CANCEL; CANCEL only closes the
     * dialog.
     */
    public void AlertWithIcon(String p, String msg, String t) {

        new AlertDialog.Builder(context)
                .setTitle(t)
                .setMessage(msg)
                .setPositiveButton(p, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new task is created for each confirmation because an AsyncTask
                        // instance can be executed only once.
                        new LoadDelete().execute();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    // Any touch reaching the activity closes the popup
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; overridePendingTransition must follow it to
        // replace the default exit animation with the fade.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Runs the delete call in the background, shows a progress dialog in the meantime and reports
     * the outcome on the UI thread.
     */
    public class LoadDelete extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        /**
         * Stays null when the service call throws, which onPostExecute treats as a failure.
         */
        private String deleteresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Please Wait..");

        }

        @Override
        protected String doInBackground(String... params) {
            // Builds a SOAP request for the DeleteOpenOrderDetail operation in the tempuri.org
            // namespace; the order ID is string-concatenated so it is always sent as text.
            SoapObject request = new SoapObject("http://tempuri.org/", "DeleteOpenOrderDetail");
            request.addProperty("StrOpenOrderID", "" + om.getStrOrderID());
            // The login ID comes from the local database login table, not from the session
            // preferences.
            request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
            try {
                deleteresponse = Functions.loadServiceTerminal(request, "DeleteOpenOrderDetail");
                Log.e("deleteresponse", deleteresponse);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            // The return value is constant; success or failure is decided only from deleteresponse
            // in onPostExecute.
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing, so onPostExecute does not try
            // to dismiss a dialog that has already closed.
            if (dialog.isShowing())
                dialog.dismiss();
            // Only the exact reply "1" counts as success and closes the popup. Any other reply, or
            // null after an exception, shows the failure toast and leaves the popup open so the
            // user can retry.
            if ("1".equals(deleteresponse)) {
                Toast.makeText(getApplicationContext(), "Your Order is Deleted Successfully", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                Toast.makeText(getApplicationContext(), "Your Order is Not Deleted. Plase Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
