/*
 * Shows one open order, passed in as a serialized OpenOrderModel under the "data" extra, and lets
 * the user close it. onCreate fills the fields from that model and enables or disables the close
 * button by the user's trade status in the local database. A click validates the inputs, checks
 * connectivity, asks for confirmation and then runs Load_close, which sends the close request to
 * the terminal SOAP service and reports the result in a toast. The back button, or a touch that no
 * control takes, dismisses the screen with a fade.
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

public class CloseTradeActivity extends AppCompatActivity {
    /**
     * Filled from the edit texts at click time and read later by Load_close on its background
     * thread.
     */
    String RATE, LOT_SIZE, CURRENT_RATE;
    EditText ed_rate, ed_name, ed_lot, ed_current;
    Button bu_close, bu_back;
    TextView head;
    OpenOrderModel om;
    Context context;
    private DatabaseHelper db;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_delete_update_popup);
        // Portrait is forced only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = CloseTradeActivity.this;
        db = ApplicationController.getDBHelperObj();
        // Must be present, since the lines below call its getters straight away.
        om = (OpenOrderModel) getIntent().getSerializableExtra("data");
        //header
        head = findViewById(R.id.head);
        head.setText("CLOSE OPEN ORDER");

        //button
        bu_close = findViewById(R.id.b_close);
        bu_close.setVisibility(View.VISIBLE);
        bu_close.setFocusable(true);
        bu_back = findViewById(R.id.b_back);

        //Edittext
        ed_name = findViewById(R.id.product_name);
        ed_rate = findViewById(R.id.product_rate);
        ed_lot = findViewById(R.id.product_lot);
        ed_current = findViewById(R.id.product_current_rate);

        ed_name.setText(om.getStrSymbolName());
        ed_rate.setText(om.getStrRate());
        ed_lot.setText(om.getStrVolume());
        ed_current.setText(om.getStrCurrentRate());

        String trade_status = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "trade_status");
        String open_only = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");
        // Statuses 1, 2 and 4 disable closing; 3 allows it unless the group's open_only is "true";
        // any other value leaves the button as the layout defines it.
        if (trade_status.equals("1")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);

        } else if (trade_status.equals("2")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
        } else if (trade_status.equals("3")) {
            if (open_only.equals("true")) {
                bu_close.setEnabled(false);
                bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
            } else {
                bu_close.setEnabled(true);
                bu_close.setBackgroundResource(R.drawable.loginbtn);
            }


        } else if (trade_status.equals("4")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);

        }

        bu_close.setText("CLOSE ORDER");
        bu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CURRENT_RATE = ed_current.getText().toString();
                RATE = ed_rate.getText().toString();
                LOT_SIZE = ed_lot.getText().toString();
                // Checks run in order and stop at the first empty field; the current rate is only
                // required here and is not sent to the service.
                if (CURRENT_RATE.isEmpty()) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Current Rate");
                } else if (RATE.equals("")) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Rate Size");
                } else if (LOT_SIZE.equals("")) {
                    Functions.BuildSnake(context, findViewById(R.id.forSnack), "Insert Lt Size");
                } else if (Functions.isOnline(context)) {
                    new AlertDialog.Builder(context).setTitle("Close Order").setMessage("Do You Want To Close Order?").setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task reads RATE and LOT_SIZE, which were set at the start of
                            // this click.
                            new Load_close().execute();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Please check your internet connection......", Toast.LENGTH_SHORT).show();
                        }
                    });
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, meaning one that no view consumed, closes it like a
        // popup tapped outside.
        onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @SuppressLint("StaticFieldLeak")
    public class Load_close extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        private String closeresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The modal dialog blocks further taps until onPostExecute dismisses it.
            dialog = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... strings) {

            SoapObject Request = new SoapObject("http://tempuri.org/", "CloseOpenOrderDetail");
            // The "" + prefix turns each value into a String for the SOAP property, with a null
            // becoming the text "null".
            Request.addProperty("StrOpenOrderID", "" + om.getStrOrderID());
            Request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
            Request.addProperty("StrSymbolID", "" + om.getStrSymbolID());
            Request.addProperty("StrRate", "" + RATE);
            Request.addProperty("StrVolume", "" + LOT_SIZE);
            try {
                closeresponse = Functions.loadServiceTerminal(Request, "CloseOpenOrderDetail");
                Log.d("closeresponse", closeresponse);

            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            // The return value is not used to judge success; onPostExecute goes by closeresponse
            // instead.
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // The service's reply must parse as a number above zero to count as closed. "15"
            // succeeds; "0", or a failed call that leaves closeresponse null, shows the retry
            // message.
            if (closeresponse != null && Float.parseFloat(closeresponse) > 0) {
                Toast.makeText(getApplicationContext(), "Your Order is Closed Successfully", Toast.LENGTH_SHORT).show();
                // On success, leaving returns to the calling screen with the fade transition.
                onBackPressed();
            } else {
                Toast.makeText(getApplicationContext(), "Your Order is Not Closed Plase Try Again", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
