/*
 * Shows live rates read from the local database: a main list and three grouped lists, with headers
 * and a fallback message controlled by stored preferences. UpdateData loads all four lists on a
 * background thread and refills the adapters on the UI thread. It runs once in onCreate and again
 * on every "updateLiveRates" broadcast. A second receiver, for "checkInternet", toggles a
 * connection banner and tells each adapter whether the device is connected. The rates receiver
 * lives from onCreate to onDestroy, while the connection receiver is registered only between
 * onResume and onPause.
 */
package com.melvenex.bullionPart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.adapter.FutureAdapter;
import com.melvenex.adapter.MainAdapter;
import com.melvenex.adapter.SpotAdapter;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.ui.NonScrollGridView;
import com.melvenex.ui.NonScrollListView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class LiveRates extends AppCompatActivity {

    private Context context;
    private SessionManager utils;

    private LinearLayout no_internet, main_layout;
    private AVLoadingIndicatorView load;
    private TextView NoInternet, textRateNA;
    private TextView main_title, buy_head, sell_head, stock_head;
    private NonScrollListView main_list, spot_list;
    private NonScrollGridView future_list, next_list;
    private LinearLayout spot_layout;
    /**
     * fa and na are both FutureAdapter instances, one per grid; each adapter starts with an empty
     * list and is filled through refill.
     */
    private MainAdapter ma;
    private FutureAdapter fa, na;
    private SpotAdapter sa;

    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liverates);
        databaseHelper = ApplicationController.getDBHelperObj();
        // Registered before the views are bound; broadcasts are delivered on the main thread, so
        // onReceive cannot run until onCreate has returned.
        registerReceiver(updateLiveRates, new IntentFilter("updateLiveRates"));
        context = this;
        utils = new SessionManager(context);

        no_internet = findViewById(R.id.no_internet);
        load = findViewById(R.id.load);
        NoInternet = findViewById(R.id.NoInternet);
        textRateNA = findViewById(R.id.textRateNA);
        main_layout = findViewById(R.id.main_layout);
        main_title = findViewById(R.id.main_title);
        buy_head = findViewById(R.id.buy_head);
        sell_head = findViewById(R.id.sell_head);
        stock_head = findViewById(R.id.stock_head);
        main_list = findViewById(R.id.main_list);
        main_list.setFocusable(false);
        ma = new MainAdapter(context, new ArrayList<SymbolModel>());
        main_list.setAdapter(ma);

        future_list = findViewById(R.id.future_list);
        future_list.setFocusable(false);
        fa = new FutureAdapter(context, new ArrayList<SymbolModel>());
        future_list.setAdapter(fa);

        next_list = findViewById(R.id.next_list);
        next_list.setFocusable(false);
        na = new FutureAdapter(context, new ArrayList<SymbolModel>());
        next_list.setAdapter(na);

        spot_layout = findViewById(R.id.spot_layout);
        spot_list = findViewById(R.id.spot_list);
        spot_list.setFocusable(false);
        sa = new SpotAdapter(context, new ArrayList<SymbolModel>());
        spot_list.setAdapter(sa);

        // Initial load; later loads come only from updateLiveRates broadcasts.
        new UpdateData().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate, so rate updates keep arriving while the
            // activity is paused.
            unregisterReceiver(updateLiveRates);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection status is followed only while the activity is in front; onPause removes this
        // receiver.
        registerReceiver(noInternet, new IntentFilter("checkInternet"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(noInternet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each execute() call creates a new task, and AsyncTask runs these one at a time on its
     * default serial executor.
     */
    private class UpdateData extends AsyncTask<String, String, String> {

        ArrayList<SymbolModel> mainData;
        ArrayList<SymbolModel> futureData;
        ArrayList<SymbolModel> spotData;
        ArrayList<SymbolModel> nextData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            mainData = new ArrayList<>();
            futureData = new ArrayList<>();
            spotData = new ArrayList<>();
            nextData = new ArrayList<>();

            // getSymbolsORD fills the main list; getSymbols is called with "2", "3" and "1" for
            // the future, next and spot lists. The database reads stay on the background thread.
            mainData.addAll(databaseHelper.getSymbolsORD());
            futureData.addAll(databaseHelper.getSymbols("2"));
            nextData.addAll(databaseHelper.getSymbols("3"));
            spotData.addAll(databaseHelper.getSymbols("1"));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                String isBuy = utils.getPrefrence("buy", "");
                String isSell = utils.getPrefrence("sell", "");
                String isStock = utils.getPrefrence("stockvalue", "");
                main_title.setText(utils.getPrefrence("product", ""));
                // Each header changes only for "true" or "false", ignoring case and surrounding
                // spaces. " TRUE " shows it, while an empty or other value leaves its current
                // visibility unchanged.
                if ((isBuy.toLowerCase().trim()).equals("false")) {
                    buy_head.setVisibility(View.GONE);
                } else if ((isBuy.toLowerCase().trim()).equals("true")) {
                    buy_head.setVisibility(View.VISIBLE);
                }
                if ((isSell.toLowerCase().trim()).equals("false")) {
                    sell_head.setVisibility(View.GONE);
                } else if ((isSell.toLowerCase().trim()).equals("true")) {
                    sell_head.setVisibility(View.VISIBLE);
                }
                if ((isStock.toLowerCase().trim()).equals("false")) {
                    stock_head.setVisibility(View.GONE);
                } else if ((isStock.toLowerCase().trim()).equals("true")) {
                    stock_head.setVisibility(View.VISIBLE);
                }

                // Unlike the headers, Display is compared exactly, so "True" or " true" count as
                // not true and DisplayMessage is shown instead of the main list.
                if ((utils.getPrefrence("Display", "")).equals("true")) {
                    textRateNA.setVisibility(View.GONE);

                    // With Display set to "true" but no rows, both the main list and textRateNA
                    // stay hidden.
                    if (mainData.size() > 0) {
                        main_layout.setVisibility(View.VISIBLE);
                        ma.refill(mainData);
                    } else {
                        main_layout.setVisibility(View.GONE);
                    }
                } else {
                    main_layout.setVisibility(View.GONE);
                    textRateNA.setVisibility(View.VISIBLE);
                    textRateNA.setText(utils.getPrefrence("DisplayMessage", ""));
                }


                // The future, next and spot sections ignore Display and show whenever their list
                // has rows.
                if (futureData.size() > 0) {
                    future_list.setVisibility(View.VISIBLE);
                    fa.refill(futureData);
                } else {
                    future_list.setVisibility(View.GONE);
                }

                if (nextData.size() > 0) {
                    next_list.setVisibility(View.VISIBLE);
                    na.refill(nextData);
                } else {
                    next_list.setVisibility(View.GONE);
                }


                if (spotData.size() > 0) {
                    spot_layout.setVisibility(View.VISIBLE);
                    sa.refill(spotData);
                } else {
                    spot_layout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // An exception anywhere above stops the rest of the refresh, and views already
                // updated keep their new state.
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver updateLiveRates = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast starts a full reload, so a burst of broadcasts queues several
            // reloads.
            new UpdateData().execute();
        }
    };


    /**
     * Each "checkInternet" intent must carry an "ok" string extra, because toLowerCase is called
     * on it directly. "ok" in any case means connected; any other value shows the waiting banner.
     */
    public BroadcastReceiver noInternet = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // stuff that updates ui
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    if (intent.getStringExtra("ok").toLowerCase().equals("ok")) {
                        NoInternet.setText("Connected");
                        load.setVisibility(View.GONE);
                        // The banner shows "Connected" and is hidden 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                no_internet.setVisibility(View.GONE);
                            }
                        }, 2000);
                        // All four adapters get the same flag in both branches, so none keeps an
                        // older connection state.
                        ma.setConnected(true);
                        fa.setConnected(true);
                        sa.setConnected(true);
                        na.setConnected(true);
                    } else {
                        // When offline, the banner and loading indicator appear at once, with no
                        // delay.
                        NoInternet.setText("Waiting for network...");
                        load.setVisibility(View.VISIBLE);
                        no_internet.setVisibility(View.VISIBLE);
                        ma.setConnected(false);
                        fa.setConnected(false);
                        sa.setConnected(false);
                        na.setConnected(false);
                    }
                }
            });

        }
    };
}
