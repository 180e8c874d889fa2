package com.melvenex.terminalPart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.adapter.ProfileAdapterNew;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SecurityDetailsModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;

import java.util.ArrayList;

/**
 * Settings tab: each symbol's lot limits, and the compact or advanced quote rows choice that
 * TerminalRateAdapter reads from the "is_advance" preference ("true" or "false").
 */
public class SettingsActivity extends AppCompatActivity {
    Context context;
    private DatabaseHelper db;
    SessionManager utils;
    ListView lv_lots;
    TextView tv_no_symbols;
    RadioGroup rg_quotes;
    ProfileAdapterNew adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);

        tv_no_symbols = (TextView) findViewById(R.id.tv_no_symbols);
        lv_lots = (ListView) findViewById(R.id.lv_lots);
        adapter = new ProfileAdapterNew(context, new ArrayList<SymbolDetailsModel>(), new ArrayList<SecurityDetailsModel>());
        lv_lots.setAdapter(adapter);

        // Only "false" means compact, as in TerminalRateAdapter; the check is set before the
        // listener so opening the screen stores nothing.
        rg_quotes = (RadioGroup) findViewById(R.id.rg_quotes);
        rg_quotes.check(utils.getPrefrence("is_advance", "").equals("false") ? R.id.rb_compact : R.id.rb_advanced);
        rg_quotes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                utils.setPrefrences("is_advance", checkedId == R.id.rb_advanced ? "true" : "false");
            }
        });
    }

    /**
     * Reads every symbol with its security, so both lists have the same length as the adapter
     * needs. Fresh lists are passed because refill clears the ones it holds.
     */
    private void updateData() {
        ArrayList<SymbolDetailsModel> symbols = db.getAllSymbolDetailsData();
        ArrayList<SecurityDetailsModel> securities = new ArrayList<>();
        for (SymbolDetailsModel symbol : symbols) {
            securities.add(db.getSecurityDetailsData(symbol.getSecurityID()));
        }
        adapter.refill(symbols, securities);

        if (adapter.getCount() > 0) {
            lv_lots.setVisibility(View.VISIBLE);
            tv_no_symbols.setVisibility(View.GONE);
        } else {
            lv_lots.setVisibility(View.GONE);
            tv_no_symbols.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivityTerminal.setTitle("Settings");
        // The symbol details arrive with the group sync, so the list is read again on each visit.
        updateData();
    }

    @Override
    public void onBackPressed() {
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout))
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else
            MainActivityTerminal.setSelection(0);
    }
}
