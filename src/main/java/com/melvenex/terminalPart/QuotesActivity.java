/*
 * Shows the live-rate list on the quotes tab and keeps it current by polling. Every 700 ms a
 * Handler tick starts a GetLiveRate task if none is running. The task asks for the user's group
 * rates over SOAP, writes each rate to the database and re-reads the main symbol list from it. On
 * the main thread it then replaces the adapter's list and toggles the no-internet and no-symbol
 * views. Polling starts in onCreate and stops in onDestroy.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.adapter.TerminalRateAdapter;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.utils.Functions;
import com.melvenex.view_utils.CalibriTextView;
import com.melvenex.view_utils.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class QuotesActivity extends AppCompatActivity {
    Context context;
    RecyclerView liverates;
    TerminalRateAdapter adapter;
    /**
     * Shared with the adapter and only replaced in place on the main thread, so the adapter keeps
     * the same reference.
     */
    private List<SymbolDetailsModel> symbolDetailsModelList = new ArrayList<>();
    private boolean isStop = false;
    private String TAG = QuotesActivity.class.getSimpleName();
    Handler handler;
    Runnable runnable;
    /**
     * Latest task, kept so a tick can tell whether it has finished.
     */
    private GetLiveRate liveRate;
    private DatabaseHelper db;
    LinearLayout no_internet;
    CalibriTextView NoInternet, tvSymbolNotAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        context = this;
        db = ApplicationController.getDBHelperObj();

        no_internet = findViewById(R.id.no_internet);
        NoInternet = findViewById(R.id.NoInternet);
        tvSymbolNotAvailable = findViewById(R.id.tvSymbolNotAvailable);

        liverates = (RecyclerView) findViewById(R.id.liverates);
        final LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(context);
        liverates.setLayoutManager(recyclerLayoutManager);
        adapter = new TerminalRateAdapter(context, symbolDetailsModelList);
        liverates.setAdapter(adapter);

        RecyclerDivider divider = new RecyclerDivider(liverates.getContext(), DividerItemDecoration.VERTICAL);
        liverates.addItemDecoration(divider);

        // The first fetch runs 700 ms after creation, not at once.
        updateUI();
    }

    // Polls the live rates every 700 ms until the activity is destroyed
    public void updateUI() {
        // Created on the main thread in onCreate, so every tick and every task start run on the
        // main thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() uses AsyncTask's serial executor; a tick that finds the last
                    // request still running starts none, so slow requests never queue up. The
                    // next tick is scheduled whether or not execute throws.
                    if (liveRate == null || liveRate.getStatus() == AsyncTask.Status.FINISHED) {
                        liveRate = new GetLiveRate();
                        liveRate.execute();
                    }
                    handler.postDelayed(this, 700);
                } catch (Exception e) {
                    handler.postDelayed(this, 700);
                }
            }
        };
        handler.postDelayed(runnable, 700);
    }

    private class GetLiveRate extends AsyncTask<Void, Void, Void> {
        private ArrayList<SymbolDetailsModel> symbolDetailsModels;
        private boolean failed;

        @Override
        protected Void doInBackground(Void... strings) {
            SoapObject request1 = new SoapObject("http://tempuri.org/", "GetGroupLiveRates");
            // The group id stored at login selects which group's rates are returned.
            request1.addProperty("GroupID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "group_id"));
            try {
                String json = Functions.loadServiceTerminal(request1, "GetGroupLiveRates");
                Log.e(TAG, "Live Rate response:  " + json);

                // A reply that is not a JSON array throws and counts as a failed fetch. optString
                // gives an empty string and optInt gives 0 for absent keys, so missing fields are
                // stored that way.
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SymbolDetailsModel symbolDetailsModel = new SymbolDetailsModel();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    symbolDetailsModel.setSymbolID(jsonObject.optString("SymbolId"));
                    symbolDetailsModel.setBid(jsonObject.optString("Bid"));
                    symbolDetailsModel.setAsk(jsonObject.optString("Ask"));
                    symbolDetailsModel.setStatus(jsonObject.optString("Status"));
                    symbolDetailsModel.setDatetime(jsonObject.optString("DateTime"));
                    symbolDetailsModel.setDate(jsonObject.optString("Date"));
                    symbolDetailsModel.setTime(jsonObject.optString("Time"));
                    symbolDetailsModel.setBidExchangeRate(jsonObject.optString("BidExchangeRate"));
                    symbolDetailsModel.setAskExchangeRate(jsonObject.optString("AskExchangeRate"));
                    symbolDetailsModel.setHigh(jsonObject.optString("High"));
                    symbolDetailsModel.setLow(jsonObject.optString("Low"));
                    symbolDetailsModel.setSource(jsonObject.optString("Source"));
                    symbolDetailsModel.setOrderNo(jsonObject.optInt("OrderNo"));
                    db.updateSymbolDetailsData(symbolDetailsModel);
                }

                // The display list is re-read from the database rather than taken from the
                // response, so symbols absent from this response keep their stored values.
                // The adapter's list itself is changed on the main thread, in onPostExecute.
                symbolDetailsModels = db.getMainSymbolDetailsData("true");

                Log.e(TAG, "Live Rate response list size:  " + symbolDetailsModels.size());

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error_rates", e.toString());
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The no-internet banner shows only for a failed fetch, and the next successful tick
            // hides it. After a failure symbolDetailsModels stays null, so the previous rows stay
            // on screen.
            no_internet.setVisibility(failed ? View.VISIBLE : View.GONE);
            if (symbolDetailsModels != null) {
                symbolDetailsModelList.clear();
                symbolDetailsModelList.addAll(symbolDetailsModels);
            }
            // An empty list, for example after a first fetch that failed, shows the no-symbol
            // message in place of the list.
            if (symbolDetailsModelList.size() > 0) {
                tvSymbolNotAvailable.setVisibility(View.GONE);
                liverates.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                tvSymbolNotAvailable.setVisibility(View.VISIBLE);
                liverates.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared title on each resume, so returning to this tab restores it after another
        // tab has changed it.
        MainActivityTerminal.setTitle("Quotes");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops further ticks, but a task that has already started still
        // runs to completion.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }
}
