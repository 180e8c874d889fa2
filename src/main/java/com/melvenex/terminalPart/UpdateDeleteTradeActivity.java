/*
 * Shows one pending limit order from the "data" extra in a popup and lets the user change its
 * limit or delete it. A button click checks the input and the connection, AlertWithIcon asks for
 * confirmation, and the confirm button starts LoadUpdateDelete with a flag that chooses update or
 * delete. The task builds the SOAP request from the order ID, the stored login ID and, for
 * updates, the LIMIT field read at click time. It then reports the service's answer and closes the
 * popup only when that answer is "1". Nothing in the local database is changed here.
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
import com.melvenex.utils.Functions;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A popup for one pending limit order: the rate field holds its limit price, which the update
 * button sends to the terminal service; the delete button deletes the order. Either closes the
 * popup once the service agrees.
 */
public class UpdateDeleteTradeActivity extends AppCompatActivity {

    Context context;
    TextView head;
    Button b_update, b_delete, bu_back;
    EditText ed_name, ed_rate, ed_lot, ed_current;
    private DatabaseHelper db;
    OpenOrderModel om;
    /**
     * Set by the update click and read by the background task, so it holds the trimmed text that
     * passed the non-empty check when the user confirmed.
     */
    String LIMIT;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_delete_update_popup);
        // Portrait is forced only on releases before API 26; from 26 on, the orientation follows
        // the device.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        context = UpdateDeleteTradeActivity.this;
        db = ApplicationController.getDBHelperObj();
        // TradeAdapter passes the order under "data".
        om = (OpenOrderModel) getIntent().getSerializableExtra("data");

        head = (TextView) findViewById(R.id.head);
        head.setText("UPDATE LIMIT ORDER");

        // The popup's close button serves as the update button here.
        b_update = (Button) findViewById(R.id.b_close);
        b_update.setVisibility(View.VISIBLE);
        b_update.setText("UPDATE ORDER");
        b_delete = (Button) findViewById(R.id.b_delete);
        b_delete.setVisibility(View.VISIBLE);
        b_delete.setText("DELETE ORDER");
        bu_back = (Button) findViewById(R.id.b_back);

        ed_name = (EditText) findViewById(R.id.product_name);
        ed_rate = (EditText) findViewById(R.id.product_rate);
        ed_lot = (EditText) findViewById(R.id.product_lot);
        ed_current = (EditText) findViewById(R.id.product_current_rate);
        ed_name.setText(om.getStrSymbolName());
        // The editable field starts with the order's pending limit, not its rate.
        ed_rate.setText(om.getPendingLimit());
        ed_lot.setText(om.getStrVolume());
        ed_current.setText(om.getStrCurrentRate());
        // Only the limit price can be changed.
        ed_lot.setFocusable(false);
        // With focus removed, the volume and current rate fields cannot be edited, so only the
        // rate field accepts input.
        ed_current.setFocusable(false);

        b_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LIMIT = ed_rate.getText().toString().trim();
                // Only emptiness is checked here; the text is sent as typed, and the service
                // decides whether the price is accepted.
                if (LIMIT.isEmpty()) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Limit Rate");
                } else if (Functions.isOnline(context)) {
                    AlertWithIcon("UPDATE", "Do You Want To Update Your Order?", "Update Order", true);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection......", Toast.LENGTH_SHORT).show();
                }
            }
        });
        b_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isOnline(context)) {
                    // Delete needs no input check, only a connection.
                    AlertWithIcon("DELETE", "Do You Want To Delete Your Order?", "Delete Order", false);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection......", Toast.LENGTH_SHORT).show();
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
     * p is the confirm button label, msg the message and t the title; update picks the call that
     * the confirm button starts.
     */
    public void AlertWithIcon(String p, String msg, String t, final boolean update) {
        new AlertDialog.Builder(context)
                .setTitle(t)
                .setMessage(msg)
                .setPositiveButton(p, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new task is created for each confirmation, since an AsyncTask can run
                        // only once.
                        new LoadUpdateDelete(update).execute();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog; setCancelable(false) below leaves
                    // confirming or cancelling as the only ways out.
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
        // After closing, the event is still passed to the default handler.
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Sends the limit change (UpdateOpenOrderLimit) or the delete (DeleteOpenOrderDetail) off the
     * UI thread; both answer "1" when done. The next open-order sync brings the change.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadUpdateDelete extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        private String response;
        private boolean update;

        LoadUpdateDelete(boolean update) {
            this.update = update;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the call and dismissed in onPostExecute whatever the outcome.
            dialog = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // The same name builds the request element and is passed to loadServiceTerminal.
            String method = update ? "UpdateOpenOrderLimit" : "DeleteOpenOrderDetail";
            SoapObject request = new SoapObject("http://tempuri.org/", method);
            request.addProperty("StrOpenOrderID", "" + om.getStrOrderID());
            // The login ID is read from the login table at send time, not taken from the intent.
            request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
            if (update)
                request.addProperty("StrLimit", "" + LIMIT);
            try {
                // On an IO or XML parse error, response stays null and onPostExecute shows the
                // not-done toast.
                response = Functions.loadServiceTerminal(request, method);
                Log.e("updatedeleteresponse", response);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            // The returned value is ignored; onPostExecute decides the outcome from response.
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing())
                dialog.dismiss();
            // Worked cases: "1" closes the popup with a success toast. Any other non-empty text on
            // an update is shown in an alert. A null answer, or any other text on a delete, gives
            // the retry toast.
            if ("1".equals(response)) {
                Toast.makeText(getApplicationContext(), update ? "Your Order is Updated Successfully"
                        : "Your Order is Deleted Successfully", Toast.LENGTH_SHORT).show();
                // Closes the popup with the fade animation once the service confirms.
                onBackPressed();
            } else if (update && response != null && !response.isEmpty()) {
                // The service explains why the limit was refused; the popup stays open.
                Functions.Alert(context, response);
            } else {
                Toast.makeText(getApplicationContext(), update ? "Your Order is Not Updated. Plase Try Again"
                        : "Your Order is Not Deleted. Plase Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
