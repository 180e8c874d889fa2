package com.melvenex.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melvenex.ApplicationController;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolModel;
import com.melvenex.utils.Functions;

import org.ksoap2.serialization.SoapObject;

/**
 * One poll of the bullion live rates. Each rate is stored with its bid and ask status ("up",
 * "down" or "eq" against the stored value), then "updateLiveRates" is broadcast. "checkInternet"
 * is broadcast every time, with the extra "ok" set to "ok" when the service answered and "no" when
 * the device is offline or the call failed.
 */
public class Liveratedb extends AsyncTask<String, String, String> {

    private static final String METHOD = "GetLiveRateDetail";
    private Context context;
    private DatabaseHelper db;

    public Liveratedb(Context context) {
        this.context = context;
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {
        if (!Functions.isOnline(context)) {
            return "no";
        }
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD);
            SoapObject result = Functions.loadServiceBullionObject(request, METHOD);
            // An answer without elements means the service has no rates.
            int count = result == null ? 0 : result.getPropertyCount();
            for (int i = 0; i < count; i++) {
                SymbolModel model = new SymbolModel((SoapObject) result.getProperty(i));
                model.setBidStatus(status(model.getBid(), db.getValue(model.getSymbolId(), "bid")));
                model.setAskStatus(status(model.getAsk(), db.getValue(model.getSymbolId(), "ask")));
                db.addSymbolData(model);
            }
            return "ok";
        } catch (Exception e) {
            Log.e("Liveratedb", e.toString());
            return "no";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        context.sendBroadcast(new Intent("checkInternet").putExtra("ok", result));
        if ("ok".equals(result)) {
            context.sendBroadcast(new Intent("updateLiveRates"));
        }
    }

    /**
     * "up" or "down" when the new price is above or below the stored one; "eq" when it is the same,
     * when there is no stored price (a new symbol) or when either is not a number.
     */
    private static String status(String now, String before) {
        try {
            int c = Double.compare(Double.parseDouble(now), Double.parseDouble(before));
            return c > 0 ? "up" : c < 0 ? "down" : "eq";
        } catch (Exception e) {
            return "eq";
        }
    }
}
