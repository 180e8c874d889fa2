/*
 * Downloads the group, security and symbol data for the logged-in user's group and mirrors it into
 * three local tables. The reply is one string with rows separated by "^" and fields by "~", and
 * header rows mark where each section starts. The first sync inserts every row and sets
 * is_db_first. Later syncs update rows whose id already exists and insert the rest. Both paths end
 * with manageOldRecords on each table.
 */
package com.melvenex.new_async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvenex.ApplicationController;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

public class GetGroupDetails extends AsyncTask<String, String, String> {

    private SessionManager utils;
    private DatabaseHelper db;
    private String response;
    /**
     * These hold the indices in res of the GroupID, SecurityID and SymbolID header rows; each
     * stays 0 if its header is absent.
     */
    private int g_i, sy_i, sm_i;
    private static Handler handler;
    private static Runnable myRunnable;

    public GetGroupDetails(Context context) {
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {

        SoapObject request = new SoapObject("http://tempuri.org/", "GetGroupDetail");
        // The group id is read from the stored login row in the local database.
        request.addProperty("GroupID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "group_id"));
        try {
            response = Functions.loadServiceTerminal(request, "GetGroupDetail");
            Log.e("group_response", response);
            String[] res = null;
            res = response.split("\\^");
            // The response holds group, security and symbol sections, each introduced by a header row
            for (int i = 0; i < res.length; i++) {
                String[] records = res[i].split("~");
                // Example: "GroupID~Name^1~A^SecurityID~Name^7~B^SymbolID~Name^9~C" gives g_i = 0,
                // sy_i = 2 and sm_i = 4, so row 1 is a group, row 3 a security and rows 5 onward
                // symbols.
                if (records[0].equals("GroupID"))
                    g_i = i;
                else if (records[0].equals("SecurityID"))
                    sy_i = i;
                else if (records[0].equals("SymbolID"))
                    sm_i = i;
            }
            // Rows are taken between headers, so the headers must arrive in the order GroupID,
            // SecurityID, SymbolID. An empty checkIn result means the id is not stored yet, and
            // the row is inserted.
            if (utils.getSavedUser("is_db_first").equals("true")) {

                for (int i = g_i + 1; i < sy_i; i++) {

                    String[] records = res[i].split("~");
                    String group_name = "";
                    group_name = db.checkIn(DatabaseHelper.GROUP_DETAILS_TABLE, records[0], "group_id");
                    if (!group_name.isEmpty()) {

                        db.updateGroupDetailsData(records);
                    } else {

                        db.insertGroupDetailsData(records);
                    }
                }

                for (int i = sy_i + 1; i < sm_i; i++) {

                    String[] records = res[i].split("~");
                    String security_name = "";
                    security_name = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, records[0], "security_id");
                    if (!security_name.isEmpty()) {

                        db.updateSecurityDetailsData(records);
                    } else {

                        db.insertSecurityDetailsData(records);
                    }
                }

                for (int i = sm_i + 1; i < res.length; i++) {

                    String[] records = res[i].split("~");
                    String symbol_name = "";
                    symbol_name = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, records[0], "symbol_id");

                    if (!symbol_name.isEmpty()) {

                        db.updateSymbolDetailsData(records);
                    } else {

                        db.insertSymbolDetailsData(records);
                    }
                }

            } else {
                for (int i = g_i + 1; i < sy_i; i++) {

                    String[] records = res[i].split("~");
                    db.insertGroupDetailsData(records);
                }

                for (int i = sy_i + 1; i < sm_i; i++) {

                    String[] records = res[i].split("~");
                    db.insertSecurityDetailsData(records);
                }

                for (int i = sm_i + 1; i < res.length; i++) {

                    String[] records = res[i].split("~");
                    db.insertSymbolDetailsData(records);
                }
                // The flag is set only after all three insert loops finish; an exception before
                // this point leaves it unset, so the next run inserts everything again.
                utils.setSavedUser("is_db_first", "true");
            }

            db.manageOldRecords(DatabaseHelper.SYMBOL_DETAILS_TABLE);
            db.manageOldRecords(DatabaseHelper.SECURITY_DETAILS_TABLE);
            db.manageOldRecords(DatabaseHelper.GROUP_DETAILS_TABLE);

        } catch (Exception e) {
            Log.e("Group_error", e.toString());
            e.printStackTrace();
        }

        return response;
    }
}
