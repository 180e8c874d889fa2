/*
 * Lists open orders from the local database that match the BUY and SELL values given in the
 * fragment arguments, reloading them every tick while the fragment exists. onCreateView reads the
 * arguments and binds an initially empty list to a TradeAdapter along with the "type" argument. It
 * then calls updateUI to start the polling loop, which onDestroy stops.
 */
package com.melvenex.fragments;

import android.content.Context;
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
import com.melvenex.adapter.TradeAdapter;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.view_utils.RecyclerDivider;

import java.util.ArrayList;

public class TradeFragment extends Fragment
{
    RecyclerView rvHistory;
    SessionManager utils;
    Context context;
    TradeAdapter adapter;
    ArrayList<OpenOrderModel> arrayList;
    String BUY, SELL;
    private DatabaseHelper db;
    private Handler handler;
    Runnable runnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history_frag, container, false);

        context = getActivity();
        db = ApplicationController.getDBHelperObj();

        utils = new SessionManager(context);

        arrayList = new ArrayList<>();

        Bundle bundle = getArguments();
        // getArguments must be non-null here. Missing "BUY" or "SELL" keys yield null strings,
        // which are passed on to every query.
        BUY = bundle.getString("BUY");
        SELL = bundle.getString("SELL");

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvHistory = (RecyclerView) view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(manager);

        adapter = new TradeAdapter(context, arrayList, bundle.getInt("type"));
        rvHistory.setAdapter(adapter);

        RecyclerDivider dividerItemDecoration = new RecyclerDivider(rvHistory.getContext(), LinearLayoutManager.VERTICAL);
        rvHistory.addItemDecoration(dividerItemDecoration);

        updateUI();

        return view;
    }

    public void updateUI()
    {
        // The Handler is bound to the main thread, so each tick's database query and refill run on
        // the UI thread.
        // A recreated view replaces the loop that the previous view started.
        if (handler != null)
            handler.removeCallbacks(runnable);
        handler = new Handler();
        // Reload the matching orders every 700 ms
        runnable = new Runnable()
        {
            public void run()
            {
                // The query runs synchronously on the main thread inside each tick, and its result
                // is handed straight to refill.
                adapter.refill(db.getAllSomeOrderData(BUY, SELL));
                handler.postDelayed(this, 700);
            }
        };
        // A delay of 0 still queues the first run, so the list is filled after onCreateView
        // returns rather than during it.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runnable);
    }
}
