/*
 * Shows per-symbol net positions computed from the locally stored open orders and refreshes them
 * continuously while the fragment lives. onCreateView binds an empty list to the adapter and calls
 * updateUI, which starts a main-thread loop. Each tick launches a fresh GetNetData task that reads
 * symbol details and open orders from the shared DatabaseHelper in the background, aggregates them
 * into string maps, and hands the result to the adapter on the main thread. onDestroy stops the
 * loop.
 */
package com.melvenex.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.adapter.NetAdapter;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.view_utils.RecyclerDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class NetFragment extends Fragment
{
    RecyclerView rvHistory;
    SessionManager utils;
    Context context;
    NetAdapter adapter;
    private DatabaseHelper db;
    private Handler handler;
    Runnable runnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history_frag, container, false);

        context = getActivity();
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();

        Bundle bundle = getArguments();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvHistory = (RecyclerView) view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(manager);

        // Starts with an empty list so the RecyclerView has an adapter before the first tick
        // supplies data.
        adapter = new NetAdapter(context, new ArrayList<HashMap<String, String>>());
        rvHistory.setAdapter(adapter);

        RecyclerDivider dividerItemDecoration = new RecyclerDivider(rvHistory.getContext(), LinearLayoutManager.VERTICAL);
        rvHistory.addItemDecoration(dividerItemDecoration);

        updateUI();

        return view;
    }

    public void updateUI()
    {
        // The Handler binds to the calling thread, which is the main thread when called from
        // onCreateView. Ticks run there, while GetNetData does the counting on a worker thread.
        // A recreated view replaces the loop that the previous view started.
        if (handler != null)
            handler.removeCallbacks(runnable);
        handler = new Handler();
        // Recompute the net positions every 700 ms
        runnable = new Runnable()
        {
            public void run()
            {
                // An AsyncTask instance can run only once, so each tick needs a new GetNetData.
                new GetNetData().execute();
                // The next tick is scheduled unconditionally, so a new task starts every 700 ms
                // whether or not the previous one has finished. The loop ends only through
                // removeCallbacks.
                handler.postDelayed(this, 700);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    private class GetNetData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each tick uses a new task, so every refresh starts from an empty result list.
         */
        ArrayList<HashMap<String, String>> netData = new ArrayList<>();
        ArrayList<SymbolDetailsModel> data = new ArrayList<SymbolDetailsModel>();
        ArrayList<OpenOrderModel> orders = new ArrayList<OpenOrderModel>();

        @Override
        protected Void doInBackground(Void... params)
        {
            data = db.getAllSymbolDetailsData();
            orders = db.getAllOpenOrderData();

            // Per symbol, sum buy ("1") and sell ("2") volumes and volume-weighted rates of open orders
            for (int i = 0; i < data.size(); i++)
            {
                int buyVolume = 0;
                int sellVolume = 0;
                float buyRate = 0;
                float sellRate = 0;

                for (int j = 0; j < orders.size(); j++)
                {
                    OpenOrderModel model = orders.get(j);

                    // Orders match a symbol by ID, and orders whose trade type is neither "1" nor
                    // "2" are ignored. A non-numeric volume or rate throws while parsing.
                    if (data.get(i).getSymbolID().equals(model.getStrSymbolID()))
                    {
                        if (model.getStrTradeType().equals("1"))
                        {
                            buyVolume = buyVolume + Integer.valueOf(model.getStrVolume());
                            // The rate sum is weighted by volume: buy orders of 2 at 100 and 3 at
                            // 110 give buyRate 530 and buyVolume 5.
                            buyRate = buyRate + Float.parseFloat(model.getStrRate()) * Integer.valueOf(model.getStrVolume());
                        } else if (model.getStrTradeType().equals("2"))
                        {
                            sellVolume = sellVolume + Integer.valueOf(model.getStrVolume());
                            sellRate = sellRate + Float.parseFloat(model.getStrRate()) * Integer.valueOf(model.getStrVolume());
                        }
                    }
                }
                // Symbols without any matched volume produce no row, while a symbol with equal
                // buys and sells is still listed with net 0.
                if (buyVolume + sellVolume != 0)
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("symbol", data.get(i).getSymbol());
                    map.put("buy", String.valueOf(buyVolume));
                    // Volumes become grams through the symbol's gram value; for example, gram "10"
                    // with buyVolume 5 gives 50.
                    int buy_gram = Integer.valueOf(data.get(i).getGram()) * buyVolume;
                    map.put("buy_gram", String.valueOf(buy_gram));
                    // The average is the rounded weighted rate, 530 / 5 = 106 in the example. A
                    // side with no volume reports 0 instead of dividing by zero.
                    map.put("buy_avg", String.valueOf(buyVolume > 0 ? Math.round(buyRate / buyVolume) : 0));
                    map.put("sell", String.valueOf(sellVolume));
                    int sell_gram = Integer.valueOf(data.get(i).getGram()) * sellVolume;
                    map.put("sell_gram", String.valueOf(sell_gram));
                    map.put("sell_avg", String.valueOf(sellVolume > 0 ? Math.round(sellRate / sellVolume) : 0));
                    map.put("net", String.valueOf(buyVolume - sellVolume));
                    map.put("net_gram", String.valueOf(buy_gram - sell_gram));

                    netData.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // This runs on the main thread, so the adapter only receives new data there.
            adapter.refill(netData);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Without removing the pending runnable, the handler would keep rescheduling it and
        // querying the database after the fragment is gone.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }
}
