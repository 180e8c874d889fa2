/*
 * Recomputes profit and current rate for each stored open order from the latest symbol bid or ask
 * and writes both back. While the session stays logged in, it then reschedules itself every 700
 * ms. Data flows from getAllOpenOrderData and getSymbolDetails through the arithmetic into
 * updatePL. onPostExecute starts a fresh task each time, because an AsyncTask instance can run
 * only once.
 */
package com.melvenex.new_async;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.melvenex.ApplicationController;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;

import java.util.ArrayList;

public class LoadPL extends AsyncTask<String, String, String> {

    private DatabaseHelper db;
    private Context context;
    SessionManager utils;

    public LoadPL(Context ctx) {
        this.context = ctx;
        utils = new SessionManager(ctx);
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            // pl and current_rate carry over between loop iterations; each order overwrites them
            // only in the branches that match its codes.
            float pl = 0;
            String current_rate = "0";

            ArrayList<OpenOrderModel> list = new ArrayList<>();
            list.addAll(db.getAllOpenOrderData());

            for (int i = 0; i < list.size(); i++) {
                // One order that cannot be priced leaves the others' P&L still updated.
                try {

                    SymbolDetailsModel symbolDetailsModel = db.getSymbolDetails(list.get(i).getStrSymbolID());
                    String traded = list.get(i).getStrTradeType();

                    // Trade types 1, 4 and 6 are priced at the bid; types 2, 3 and 5 are priced at
                    // the ask.
                    if (traded.equals("1") || traded.equals("4") || traded.equals("6"))
                        current_rate = symbolDetailsModel.getBid();
                    else if (traded.equals("2") || traded.equals("3") || traded.equals("5"))
                        current_rate = symbolDetailsModel.getAsk();

                    float rate = Float.parseFloat(list.get(i).getStrRate());
                    float volume = Float.parseFloat(list.get(i).getStrVolume());
                    float currentRate = Float.parseFloat(current_rate);
                    float contractSize = Float.parseFloat(symbolDetailsModel.getContractSize());

                    // Example with profit calculation "1": rate 1.1000, bid 1.1050, volume 2,
                    // contract size 100 and type "1" give (1.1050 - 1.1000) * 2 * 100, about 1.0
                    // in float. Type "2" uses rate minus ask instead.
                    if (symbolDetailsModel.getProfitCalculation().equals("1")) {
                        if (traded.equals("2"))
                            pl = (rate - currentRate) * volume * contractSize;
                        else if (traded.equals("1"))
                            pl = (currentRate - rate) * volume * contractSize;

                    } else {
                        // Other profit calculation modes multiply rate, contract size and volume.
                        // Here the contract size must parse as an integer, so a value like "100.5"
                        // throws and this order is skipped.
                        pl = rate * Integer.parseInt(symbolDetailsModel.getContractSize()) * volume;
                    }

                    ContentValues updateValues = new ContentValues();
                    // Only types 1 and 2 store the computed profit and types 3 to 6 store "0",
                    // while the current rate is stored for every type.
                    if (traded.equals("1") || traded.equals("2")) {
                        updateValues.put("pandl", Float.toString(pl));
                    } else if (traded.equals("3") || traded.equals("4") || traded.equals("5") || traded.equals("6")) {
                        updateValues.put("pandl", "0");
                    }
                    updateValues.put("current_rate", current_rate);
                    db.updatePL(updateValues, list.get(i).getStrOrderID(), DatabaseHelper.OPEN_ORDER_DETAILS_TABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);

        // Login is checked only when a run ends, so logging out stops the chain after at most one
        // more run.
        if (utils.isLoggedIn()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    LoadPL loadPL = new LoadPL(context);
                    loadPL.execute();
                }
            }, 700);
        }
    }
}
