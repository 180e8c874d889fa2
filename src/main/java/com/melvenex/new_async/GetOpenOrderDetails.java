/*
 * Pulls the logged-in user's open orders from the SOAP service into the local open order table,
 * then calls manageOldRecords on that table. A reply of "---" skips parsing. Any other reply is
 * split into "^" rows of "~" fields; row 0 is skipped, and each remaining row is keyed by its
 * first field as the order id. The task always returns null.
 */
package com.melvenex.new_async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.ApplicationController;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class GetOpenOrderDetails extends AsyncTask<String, String, String> {

    private DatabaseHelper db;
    private SessionManager utils;

    public GetOpenOrderDetails(Context context) {
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();

    }

    @Override
    protected String doInBackground(String... params) {

        SoapObject request = new SoapObject("http://tempuri.org/", "GetOpenOrderDetail");
        // The login id is read from the stored login row.
        request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
        try {
            String response = Functions.loadServiceTerminal(request, "GetOpenOrderDetail");

            if (!response.equals("---")) {
                String[] res = response.split("\\^");
                // Once the first sync has set is_order_first, rows whose order id checkIn finds
                // are updated and the rest are inserted. Before that, every row is inserted
                // without a check.
                if (utils.getPrefrence("is_order_first", "").equals("true")) {

                    for (int i = 1; i < res.length; i++) {

                        String[] records = res[i].split("~");
                        String order_name = "";
                        order_name = db.checkIn(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, records[0], "order_id");
                        if (!order_name.isEmpty()) {

                            db.updateOpenOrderDetailsData(records);
                        } else {

                            db.insertOpenOrderDetailsData(records);
                        }
                    }
                } else {

                    for (int i = 1; i < res.length; i++) {

                        String[] records = res[i].split("~");
                        db.insertOpenOrderDetailsData(records);
                    }
                    // This is set only after every insert finishes; an exception skips it and also
                    // skips manageOldRecords.
                    utils.setPrefrences("is_order_first", "true");
                }
            }
            // Also runs for "---", so the last closed or deleted order leaves the table.
            db.manageOldRecords(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE);
        } catch (Exception e) {
            Log.e("order_error", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);


    }
}
