/*
 * Shows the signed-in account's history for a chosen date range, split into closed and deleted
 * entries on two tabs, with totals for profit, deposits and withdrawals. Two date TextViews hold
 * the range as year/month/day text. Date picker dialogs update the start and end Calendars and
 * those texts. The search button copies the texts into START_DATE and END_DATE and starts
 * HistorySynch. HistorySynch sends the range and the stored login id to a SOAP service off the
 * main thread. Back on the main thread it fills the shared closed and deleted lists, sums amounts
 * by trade type and resets the pager adapter so both pages rebuild from those lists. onResume
 * repeats the query after a short delay while the start date is still today.
 */
package com.melvenex.terminalPart;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.fragments.HistoryFragActivity;
import com.melvenex.models.HistoryModel;
import com.melvenex.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener{
    Context context;
    HistoryAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Shared between HistorySynch, which refills them, and HistoryAdapter, which hands them to the
     * pages: closed backs tab 0 and deleted backs tab 1.
     */
    ArrayList<HistoryModel> closed;
    ArrayList<HistoryModel> deleted;
    Button search;
    /**
     * Both hold the current time of day as well as the picked date, so comparing their millisecond
     * values also compares the time parts.
     */
    Calendar start,end;
    private LinearLayout llMainView;
    private DatabaseHelper db;
    /**
     * The range last sent or about to be sent; HistorySynch reads these fields rather than the
     * TextViews, so they must be set before a task starts.
     */
    String START_DATE,END_DATE;
    TextView s_date_p, e_date_P, tv_deposit_s, tv_deposit_d, tv_withdrawal_s, tv_withdrawal_d, tv_profit_s, tv_profit_d;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        context = this;
        db = ApplicationController.getDBHelperObj();

       assignViews();
        // Both ends start at today, so the first query covers only the current day.
        start = Calendar.getInstance();
        end = Calendar.getInstance();
        setDate(start, s_date_p);
        setDate(end, e_date_P);
        START_DATE = s_date_p.getText().toString();
        END_DATE = e_date_P.getText().toString();
        s_date_p.setOnClickListener(this);
        e_date_P.setOnClickListener(this);
        search.setOnClickListener(this);
        tabLayout.addTab(tabLayout.newTab().setText("CLOSE"));
        tabLayout.addTab(tabLayout.newTab().setText("DELETE"));
        // The adapter is not attached here; HistorySynch attaches it after the first result, so
        // the pages show nothing until a query finishes.
        adapter=new HistoryAdapter(getSupportFragmentManager());
        // This listener and the tab listener below keep swipes and tab taps in step in both
        // directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    private void assignViews() {
        s_date_p = (TextView) findViewById(R.id.s_date_P);
        e_date_P = (TextView) findViewById(R.id.e_date_P);
        tv_deposit_s = (TextView) findViewById(R.id.deposite_s);
        llMainView = (LinearLayout) findViewById(R.id.llMainView);
        tv_deposit_d = (TextView) findViewById(R.id.deposite_d);
        tv_withdrawal_s = (TextView) findViewById(R.id.withdrawal_s);
        tv_withdrawal_d = (TextView) findViewById(R.id.withdrawal_d);
        tv_profit_s = (TextView) findViewById(R.id.profit_s);
        tv_profit_d = (TextView) findViewById(R.id.profit_d);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        search = (Button) findViewById(R.id.search);
    }
    /**
     * Writes the Calendar as zero-padded year/month/day text with US digits; this text is exactly
     * what is sent to the service.
     */
    private void setDate(Calendar calendar, TextView textView) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        textView.setText(sdf.format(calendar.getTime()));
    }
    private void  selectStartDate()
    {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                start.set(Calendar.YEAR, year);
                start.set(Calendar.MONTH, monthOfYear);
                start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(start, s_date_p);
                // Picking a start after the end moves the end to the same day, so the range never
                // runs backwards.
                if(start.getTimeInMillis() > end.getTimeInMillis()) {
                    end.set(Calendar.YEAR, year);
                    end.set(Calendar.MONTH, monthOfYear);
                    end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Formats start, which now carries the same year, month and day as end, so the
                    // end view shows the new end date.
                    setDate(start, e_date_P);
                }
            }
        };
        new DatePickerDialog(HistoryActivity.this, date, start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void selectEndDate()
    {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                end.set(Calendar.YEAR,year);
                end.set(Calendar.MONTH, monthOfYear);
                end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(end,e_date_P);
            }
        };
        DatePickerDialog dpDialog = new DatePickerDialog(HistoryActivity.this, date, end.get(Calendar.YEAR),
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // The end picker cannot go below the start day; the 1000 ms margin puts the minimum just
        // under start's own instant, so the start day stays selectable.
        dpDialog.getDatePicker().setMinDate(start.getTimeInMillis() - 1000);
        dpDialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s_date_P:
                selectStartDate();
                break;

            case R.id.e_date_P:
                selectEndDate();
                break;
            case  R.id.search:
                // The range is read from the views only when search is pressed, so picking dates
                // alone does not change the query.
                START_DATE =s_date_p.getText().toString();
                END_DATE = e_date_P.getText().toString();
                if (Functions.isOnline(context)) {
                    // Runs on the thread pool, so it can overlap a run begun by AutocallApi; the
                    // one that finishes last decides what is shown.
                    new HistorySynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }
    /**
     * The delay of 300 ms is posted on a Handler made on the main thread, so the check and the
     * task start both run there.
     */
    private void  AutocallApi()
    {
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                Date currentDate = new Date();
                Log.e("CHECK_Date",df.format(currentDate));
                // True only while the start of the range is today, as set in onCreate; once a
                // search has moved START_DATE to another day, resuming does not reload.
                if(START_DATE.equals(df.format(currentDate))) {
                    new HistorySynch().execute();
                }
            }
        },300);
    }
    @Override
    public void onBackPressed() {
        // The drawer is held statically by MainActivityTerminal; back closes it if open, otherwise
        // hands control to MainActivityTerminal with selection 0 instead of finishing this
        // activity.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout))
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else
            MainActivityTerminal.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivityTerminal.setTitle("History");
        // Offline resumes skip the automatic query and show a snackbar instead.
        if (Functions.isOnline(context)) {
            AutocallApi();
        }else {
            Functions.BuildSnake(context, llMainView, getString(R.string.title_internet_gone));
        }
    }

    /**
     * Fetches and tallies one history query; the three sums start at zero for each new task, so
     * totals never carry over between searches.
     */
    private class HistorySynch extends AsyncTask<String, String, String> {
        SoapObject response;
        float f_profit = 0.00f;
        float f_withdrawal = 0.00f;
        float f_deposit = 0.00f;
        boolean failed;
        /**
         * Replacing the list objects when the task is built means the adapter's next pages get the
         * new lists, even if older pages still hold the old ones.
         */
        private HistorySynch(){
            closed=new ArrayList<HistoryModel>();
            deleted=new ArrayList<HistoryModel>();
        }
        @Override
        protected String doInBackground(String... params) {

                SoapObject request = new SoapObject("http://tempuri.org/", "GetAccountHistoryDetailbyLoginID");
            // The login id comes from the local login table, so a row must already be stored
            // before history can be asked for.
            request.addProperty("StrLoginID", ""  +db.getUserColumn(DatabaseHelper.LOGIN_TABLE,"login_id"));
            request.addProperty("StrFromDate",""+START_DATE);
            request.addProperty("StrToDate",""+END_DATE);
            Log.e("Requessst", request.toString());
            try {
                response = Functions.loadServiceObject(request, "GetAccountHistoryDetailbyLoginID");
                Log.e("history_response",String.valueOf(response));
            }catch (Exception e){ Log.e("eeeerrrroooorr",e.toString());e.printStackTrace();failed = true;}
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (failed)
                Functions.BuildSnake(context, llMainView, "History is Not Loaded. Please Try Again");
            // A later run may have made the lists that this run fills, so they start empty here.
            closed.clear();
            deleted.clear();

                // response is null when the service call failed or the range has no records
                SoapObject soapObject = response == null ? null : (SoapObject) response.getProperty("NewDataSet");

                // Empty or missing data skips parsing, but the adapter and totals below are still
                // refreshed, which clears the previous results.
                if (soapObject != null && soapObject.getPropertyCount() != 0) {
                    if (response.getProperty("NewDataSet") != null) {

                        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                            Object property = soapObject.getProperty(i);
                            HistoryModel model;
                            if (property instanceof SoapObject) {
                                SoapObject soap = (SoapObject) property;
                                model = new HistoryModel();
                                model.setCloseOrderID(soap.getProperty("CloseOrderID").toString());
                                model.setDealNo(soap.getProperty("DealNo").toString());
                                model.setLoginID(soap.getProperty("LoginID").toString());
                                model.setUserName(soap.getProperty("UserName").toString());
                                model.setSymbolID(soap.getProperty("SymbolID").toString());
                                model.setSymbolName(soap.getProperty("SymbolName").toString());
                                model.setRate(soap.getProperty("Rate").toString());
                                model.setIP(soap.getProperty("IP").toString());
                                model.setMac(soap.getProperty("Mac").toString());
                                model.setVolume(soap.getProperty("Volume").toString());
                                model.setOpenTradeDateTime(soap.getProperty("OpenTradeDateTime").toString());
                                model.setSymbolDisplayRateType(soap.getProperty("SymbolDisplayRateType").toString());
                                model.setTradeType(soap.getProperty("TradeType").toString());
                                model.setTradeFrom(soap.getProperty("TradeFrom").toString());
                                model.setCloseDateTime(soap.getProperty("CloseDateTime").toString());
                                model.setClosePrice(soap.getProperty("ClosePrice").toString());
                                model.setP_L(soap.getProperty("P_L").toString());
                                model.setComment(soap.getProperty("Comment").toString());
                                model.setMargin(soap.getProperty("Margin").toString());
                                // Any IsClose value other than the exact text "true" puts the
                                // entry on the deleted tab.
                                if (soap.getProperty("IsClose").toString().equals("true")) {
                                    closed.add(model);
                                } else {
                                    deleted.add(model);
                                }
                                // P_L is summed by trade type. For example, a Buy at 10.5, a Sell
                                // at -3 and a Deposit at 100 give a profit of 7.5, deposits of 100
                                // and withdrawals of 0. Other trade types are listed but counted
                                // in no total. A P_L that does not parse as a float throws here.
                                if ((soap.getProperty("TradeType").toString().equals("Buy")) || (soap.getProperty("TradeType").toString().equals("Sell")) || (soap.getProperty("TradeType").toString().equals("Buy Limit")) || (soap.getProperty("TradeType").toString().equals("Sell Limit"))) {
                                    f_profit = f_profit + Float.parseFloat(soap.getProperty("P_L").toString());

                                } else if (soap.getProperty("TradeType").toString().equals("Deposit")) {
                                    f_deposit = f_deposit + Float.parseFloat(soap.getProperty("P_L").toString());
                                } else if (soap.getProperty("TradeType").toString().equals("Withderawl")) {
                                    f_withdrawal = f_withdrawal + Float.parseFloat(soap.getProperty("P_L").toString());
                                }
                            }

                        }
                    }
                }

            // Setting the adapter again makes the pager create fresh pages through getItem, which
            // read the lists just filled.
            viewPager.setAdapter(adapter);
            // Positive totals show in blue; zero and negative totals both show in red.
            if (f_profit > 0.00f) {
                tv_profit_d.setTextColor(Color.parseColor("#4647cf"));
            } else if (f_profit < 0.00f) {
                tv_profit_d.setTextColor(Color.parseColor("#FF0000"));

            } else {

                tv_profit_d.setTextColor(Color.parseColor("#FF0000"));
            }

            if (f_deposit > 0.00f) {
                tv_deposit_d.setTextColor(Color.parseColor("#4647cf"));

            } else if (f_deposit < 0.00f) {
                tv_deposit_d.setTextColor(Color.parseColor("#FF0000"));

            } else {
                tv_deposit_d.setTextColor(Color.parseColor("#FF0000"));

            }

            if (f_withdrawal > 0.00f) {
                tv_withdrawal_d.setTextColor(Color.parseColor("#4647cf"));

            } else if (f_withdrawal < 0.00f) {
                tv_withdrawal_d.setTextColor(Color.parseColor("#FF0000"));

            } else {

                tv_withdrawal_d.setTextColor(Color.parseColor("#FF0000"));
            }


            // Functions.getBigNumber formats the sums for display; the colours above are chosen
            // from the unformatted values.
            tv_withdrawal_d.setText(Functions.getBigNumber(f_withdrawal));
            tv_deposit_d.setText(Functions.getBigNumber(f_deposit));
            tv_profit_d.setText(Functions.getBigNumber(f_profit));

            }
        }



    /**
     * Builds each page on demand from the current lists; FragmentStatePagerAdapter may discard and
     * rebuild pages, each time reading the list fields afresh.
     */
    private class HistoryAdapter extends FragmentStatePagerAdapter {

        private HistoryAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=new HistoryFragActivity();
            Bundle bundle=new Bundle();
            // Any position other than 0 is treated as the deleted tab, which matches the two tabs
            // added in onCreate.
            if(position==0){

                bundle.putSerializable("data", closed);

            }else {
                bundle.putSerializable("data", deleted);
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }


    }
}
