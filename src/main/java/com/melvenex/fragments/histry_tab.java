/*
 * Fetches a logged-in account's trade history for a date range from a SOAP web service and shows
 * it as a list with deposit, withdrawal and profit totals. onCreateView sets up the views, stores
 * today's date as both ends of the range and starts a first fetch. The date pickers report back
 * through the static populateSetDate, so that method only works after onCreateView has filled the
 * static views. history_synch reads the static st_date, en_date and adapt fields: its
 * doInBackground sends the request, and its onPostExecute splits the rows by IsClose into two
 * lists, adds up P_L by TradeType and shows one of the lists.
 */
package com.melvenex.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenex.R;
import com.melvenex.adapter.trade_history_list_adapter;
import com.melvenex.sessionManager.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the views, the row lists and the running totals. The static fields are shared by every
 * instance and by the date picker dialog.
 */
public class histry_tab extends Fragment {
    /**
     * Each key equals the SOAP property name it is copied from, so a row map holds the server's
     * fields under those same names for trade_history_list_adapter.
     */
    public static final String KEY_CLOSEDATETIME = "CloseDateTime";
    public static final String KEY_CLOSEORDERID = "CloseOrderID";
    public static final String KEY_CLOSEPRICE = "ClosePrice";
    public static final String KEY_COMMENT = "Comment";
    public static final String KEY_DEALNO = "DealNo";
    public static final String KEY_IP = "IP";
    public static final String KEY_LOGINID = "LoginID";
    public static final String KEY_MAC = "Mac";
    public static final String KEY_MARGIN = "Margin";
    public static final String KEY_OPENTRADEDATETIME = "OpenTradeDateTime";
    public static final String KEY_P_L = "P_L";
    public static final String KEY_RATE = "Rate";
    public static final String KEY_SYMBOLDISPLAYRATETYPE = "SymbolDisplayRateType";
    public static final String KEY_SYMBOLID = "SymbolID";
    public static final String KEY_SYMBOLNAME = "SymbolName";
    public static final String KEY_TRADEFORM = "TradeFrom";
    public static final String KEY_TRADETYPE = "TradeType";
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_VOLUME = "Volume";

    /**
     * These are static so the static populateSetDate can reach them. They stay null until
     * onCreateView runs.
     */
    static TextView s_date, e_date, s_date_p, e_date_P;
    TextView tv_deposit_d, tv_withdrawal_d,
            tv_profit_d, tv_deposit_s, tv_withdrawal_s, tv_profit_s;
    Button btn_search, btn_close, btn_delete;
    ListView list_history;
    /**
     * history_synch declares its own history_list field that hides this one, so onPostExecute
     * fills that field, not this one. history_list1 here receives the rows whose IsClose is not
     * "true".
     */
    ArrayList<HashMap<String, String>> history_list, history_list1;
    private trade_history_list_adapter his_adapter;
    Context context;

    /**
     * Stores its result in the static connected field as well as returning it. A null NetworkInfo,
     * meaning no active network, gives false.
     */
    public static boolean isOnline(Context cont) {
        try {
            connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            connected = netInfo != null && netInfo.isAvailable() &&
                    netInfo.isConnected();
            return connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // Reached only after an exception. It returns the value left in connected by the last
        // successful check, or false if no check has succeeded.
        return connected;
    }

    static ConnectivityManager connectivityManager;
    static boolean connected;

    private static histry_tab ins;
    Typeface type;
    /**
     * st_date and en_date are the range that doInBackground sends. onCreateView replaces the
     * placeholder texts with today's date before any fetch runs.
     */
    static String st_date = "Start Date", en_date = "End Date", str_date;
    // bit_date: 1 = start date being picked, 2 = end date; adapt: 0 = closed trades, 1 = the rest
    static int bit_date = 0, adapt = 0;

    /**
     * Writes the picked date into whichever field bit_date names, and does nothing while bit_date
     * is 0. The month arrives already 1-based from onDateSet. The parts are not zero-padded, so a
     * picked date can look different from the yyyy/MM/dd text that onCreateView writes.
     */
    public static void populateSetDate(int year, int month, int day) {
        str_date = year + "/" + month + "/" + day;
        if (bit_date == 1) {
            s_date_p.setText(str_date);
        } else if (bit_date == 2) {
            e_date_P.setText(str_date);
        }
    }

    SessionManager utils;
    private static String url = "https://www.service.example/webservices/GetDetails.asmx";
    /**
     * Running totals for the deposit, withdrawal and profit rows. onPostExecute resets them at the
     * start of every run.
     */
    float f_profit = 0;
    float f_withdrawal = 0;
    float f_deposit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.histry_tab, container, false);
        context = getActivity();
        utils = new SessionManager(context);
        ins = this;
        type = Typeface.createFromAsset(getActivity().getAssets(), "calibri.otf");
        s_date = (TextView) rootView.findViewById(R.id.s_date);
        s_date_p = (TextView) rootView.findViewById(R.id.s_date_P);
        e_date = (TextView) rootView.findViewById(R.id.e_date);
        e_date_P = (TextView) rootView.findViewById(R.id.e_date_P);
        btn_search = (Button) rootView.findViewById(R.id.search);
        list_history = (ListView) rootView.findViewById(R.id.list_history);
        tv_deposit_s = (TextView) rootView.findViewById(R.id.deposite_s);
        tv_deposit_d = (TextView) rootView.findViewById(R.id.deposite_d);
        tv_withdrawal_s = (TextView) rootView.findViewById(R.id.withdrawal_s);
        tv_withdrawal_d = (TextView) rootView.findViewById(R.id.withdrawal_d);
        tv_profit_s = (TextView) rootView.findViewById(R.id.profit_s);
        tv_profit_d = (TextView) rootView.findViewById(R.id.profit_d);
        btn_close = (Button) rootView.findViewById(R.id.but_close);
        btn_delete = (Button) rootView.findViewById(R.id.but_delete);
        tv_deposit_s.setTypeface(type);
        tv_deposit_d.setTypeface(type);
        tv_withdrawal_s.setTypeface(type);
        tv_withdrawal_d.setTypeface(type);
        tv_profit_s.setTypeface(type);
        tv_profit_d.setTypeface(type);
        // Both ends start at today's date, so the first fetch asks for a single day.
        SimpleDateFormat simpl = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        String currentDate = simpl.format(date);
        s_date_p.setText(currentDate);
        e_date_P.setText(currentDate);
        // The values are copied into the static fields because doInBackground reads those fields,
        // not the views.
        st_date = s_date_p.getText().toString();
        en_date = e_date_P.getText().toString();
        // executeParallel runs the task on the AsyncTask thread pool instead of the serial default
        // executor.
        if (isOnline(context))
            AsyncTaskCompat.executeParallel(new history_synch());


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dates are read again on each click, so the search uses whatever the pickers
                // last wrote.
                st_date = s_date_p.getText().toString();
                en_date = e_date_P.getText().toString();
                if (st_date.equals("Start Date") || s_date.equals("")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Date")
                            .setMessage("Please Select Start Date First.")
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show();
                } else if (en_date.equals("End Date") || en_date.equals("")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Date")
                            .setMessage("Please Select End Date First.")
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show();
                } else {
                    // Plain execute() uses AsyncTask's default executor, while the other fetches
                    // here use executeParallel.
                    if (isOnline(context))
                        new history_synch().execute();
                    else
                        Toast.makeText(getActivity(), "Please Check Your Internet Connection.....", Toast.LENGTH_SHORT).show();
                }
            }
        });
        s_date_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bit_date has to be set before the dialog opens, because populateSetDate checks
                // it when a date is chosen.
                bit_date = 1;
                selectDate(v);
            }
        });
        e_date_P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bit_date = 2;
                selectDate(v);
            }
        });
        // The close button starts highlighted, matching the starting value of adapt, 0.
        btn_close.setBackgroundColor(Color.parseColor("#C3C3C3"));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapt is set before the task starts because onPostExecute reads it to pick the
                // list. The fetch uses st_date and en_date as last set by onCreateView or by a
                // search, so picker text not yet searched is not applied.
                adapt = 0;

                AsyncTaskCompat.executeParallel(new history_synch());


                btn_close.setBackgroundColor(Color.parseColor("#C3C3C3"));
                btn_delete.setBackgroundColor(Color.parseColor("#ebebeb"));

            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapt = 1;

                AsyncTaskCompat.executeParallel(new history_synch());


                btn_close.setBackgroundColor(Color.parseColor("#ebebeb"));
                btn_delete.setBackgroundColor(Color.parseColor("#C3C3C3"));

            }
        });

        return rootView;
    }

    /**
     * The view argument is not read. The picked date comes back through
     * SelectDateFragment.onDateSet.
     */
    public void selectDate(View v) {
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getFragmentManager(), "DatePicker");

    }

    /**
     * A DialogFragment has to be a public static class with a no-argument constructor for the
     * framework to recreate it. That is why it reports back through the static populateSetDate and
     * holds no reference to the fragment.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on today's date, not on the date already shown in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Calendar and DatePicker months are 0-based, so the first month arrives as 0 and is
            // passed on as 1.
            histry_tab.populateSetDate(year, month + 1, day);
        }
    }

    /**
     * Runs one history fetch. doInBackground makes the network call off the UI thread and keeps
     * the response in root, and onPostExecute reads it on the UI thread. A new instance is created
     * for every fetch, since an AsyncTask can run only once.
     */
    public class history_synch extends AsyncTask<String, String, String> {
        /**
         * This field hides the fragment's history_list, so the closed rows live only in this task
         * and its adapter.
         */
        ArrayList<HashMap<String, String>> history_list;
        /**
         * Stays null when offline or when the call throws. onPostExecute then throws at
         * root.getProperty, and its catch tells the user that the history was not loaded.
         */
        SoapObject root;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Checked here as well, because a task can start without the caller checking first, as
            // the close and delete buttons do.
            if (isOnline(context)) {


                // Namespace and method name of the remote operation. The SOAP action on the call
                // below is built from the same two strings.
                SoapObject request = new SoapObject("http://tempuri.org/", "GetAccountHistoryDetailbyLoginID");
                // Login ID saved in preferences under "uloginid", with an empty string when none
                // is stored.
                request.addProperty("StrLoginID", "" + utils
                        .getPrefrence("uloginid", ""));
                // Dates go out as plain text, either in the yyyy/MM/dd form or in the unpadded
                // form written by populateSetDate.
                request.addProperty("StrFromDate", "" + st_date);
                request.addProperty("StrToDate", "" + en_date);
                Log.e("vgsdg", request.toString());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // Makes ksoap2 encode the request the way .NET ASMX services expect.
                envelope.dotNet = true;
                HttpTransportSE transportSE = new HttpTransportSE(url);

                try {
                    transportSE.call("http://tempuri.org/" + "GetAccountHistoryDetailbyLoginID", envelope);
                    root = (SoapObject) envelope.getResponse();
                    Log.d("login response", root.toString());
                } catch (Exception e) {

                }
            }
            // The returned value does nothing but pass to onPostExecute, which hands it only to
            // super.
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            // Connectivity is checked again, so a connection lost since doInBackground shows the
            // offline toast below.
            if (isOnline(context)) {
                try {

                    // The totals are reset so that repeated fetches do not add to the previous
                    // results.
                    f_profit = 0;
                    f_deposit = 0;
                    f_withdrawal = 0;
                    // Fresh lists each run, so rows from an earlier range or from the other tab
                    // are dropped.
                    history_list = new ArrayList<HashMap<String, String>>();
                    history_list1 = new ArrayList<HashMap<String, String>>();
                    // NewDataSet is the response's data set element. Each of its children is one
                    // history row.
                    SoapObject data = (SoapObject) root.getProperty("NewDataSet");

                    // With an empty data set, the list is emptied and the totals show zero.
                    if (data.getPropertyCount() != 0) {
                        if (root.getProperty("NewDataSet") != null) {

                            for (int i = 0; i < data.getPropertyCount(); i++) {
                                HashMap<String, String> maps = new HashMap<String, String>();
                                HashMap<String, String> maps1 = new HashMap<String, String>();
                                Object objec = data.getProperty(i);
                                // Children that are not SoapObject are skipped: they are neither
                                // listed nor totalled.
                                if (objec instanceof SoapObject) {
                                    SoapObject pojo = (SoapObject) objec;
                                    // Only the exact string "true" counts as closed. Any other
                                    // value, including "false", puts the row in history_list1.
                                    if (pojo.getProperty("IsClose").toString().equals("true")) {
                                        maps.put(KEY_CLOSEORDERID, pojo.getProperty("CloseOrderID").toString());
                                        maps.put(KEY_DEALNO, pojo.getProperty("DealNo").toString());
                                        maps.put(KEY_LOGINID, pojo.getProperty("LoginID").toString());
                                        maps.put(KEY_USERNAME, pojo.getProperty("UserName").toString());
                                        maps.put(KEY_SYMBOLID, pojo.getProperty("SymbolID").toString());
                                        maps.put(KEY_SYMBOLNAME, pojo.getProperty("SymbolName").toString());
                                        maps.put(KEY_RATE, pojo.getProperty("Rate").toString());
                                        maps.put(KEY_IP, pojo.getProperty("IP").toString());
                                        maps.put(KEY_MAC, pojo.getProperty("Mac").toString());
                                        maps.put(KEY_VOLUME, pojo.getProperty("Volume").toString());
                                        maps.put(KEY_OPENTRADEDATETIME, pojo.getProperty("OpenTradeDateTime").toString());
                                        maps.put(KEY_SYMBOLDISPLAYRATETYPE, pojo.getProperty("SymbolDisplayRateType").toString());
                                        maps.put(KEY_TRADETYPE, pojo.getProperty("TradeType").toString());
                                        maps.put(KEY_TRADEFORM, pojo.getProperty("TradeFrom").toString());
                                        maps.put(KEY_CLOSEDATETIME, pojo.getProperty("CloseDateTime").toString());
                                        maps.put(KEY_CLOSEPRICE, pojo.getProperty("ClosePrice").toString());
                                        maps.put(KEY_P_L, pojo.getProperty("P_L").toString());
                                        maps.put(KEY_COMMENT, pojo.getProperty("Comment").toString());
                                        maps.put(KEY_MARGIN, pojo.getProperty("Margin").toString());
                                        history_list.add(maps);
                                    } else {
                                        maps1.put(KEY_CLOSEORDERID, pojo.getProperty("CloseOrderID").toString());
                                        maps1.put(KEY_DEALNO, pojo.getProperty("DealNo").toString());
                                        maps1.put(KEY_LOGINID, pojo.getProperty("LoginID").toString());
                                        maps1.put(KEY_USERNAME, pojo.getProperty("UserName").toString());
                                        maps1.put(KEY_SYMBOLID, pojo.getProperty("SymbolID").toString());
                                        maps1.put(KEY_SYMBOLNAME, pojo.getProperty("SymbolName").toString());
                                        maps1.put(KEY_RATE, pojo.getProperty("Rate").toString());
                                        maps1.put(KEY_IP, pojo.getProperty("IP").toString());
                                        maps1.put(KEY_MAC, pojo.getProperty("Mac").toString());
                                        maps1.put(KEY_VOLUME, pojo.getProperty("Volume").toString());
                                        maps1.put(KEY_OPENTRADEDATETIME, pojo.getProperty("OpenTradeDateTime").toString());
                                        maps1.put(KEY_SYMBOLDISPLAYRATETYPE, pojo.getProperty("SymbolDisplayRateType").toString());
                                        maps1.put(KEY_TRADETYPE, pojo.getProperty("TradeType").toString());
                                        maps1.put(KEY_TRADEFORM, pojo.getProperty("TradeFrom").toString());
                                        maps1.put(KEY_CLOSEDATETIME, pojo.getProperty("CloseDateTime").toString());
                                        maps1.put(KEY_CLOSEPRICE, pojo.getProperty("ClosePrice").toString());
                                        maps1.put(KEY_P_L, pojo.getProperty("P_L").toString());
                                        maps1.put(KEY_COMMENT, pojo.getProperty("Comment").toString());
                                        maps1.put(KEY_MARGIN, pojo.getProperty("Margin").toString());
                                        history_list1.add(maps1);
                                    }
                                    // The totals use every row, closed or not, whatever adapt is.
                                    // For example, Buy with P_L 12.5, Sell with -2.5 and Deposit
                                    // with 100 give a profit of 10.0, a deposit of 100.0 and a
                                    // withdrawal of 0.0. Other trade types are listed but not
                                    // totalled.
                                    if (pojo.getProperty("TradeType").toString().equals("Buy") || pojo.getProperty("TradeType").toString().equals("Sell") ||
                                            pojo.getProperty("TradeType").toString().equals("Buy Limit") || pojo.getProperty("TradeType").toString().equals("Sell Limit")) {
                                        f_profit = f_profit + Float.parseFloat(pojo.getProperty("P_L").toString());
                                    } else if (pojo.getProperty("TradeType").toString().equals("Deposit")) {
                                        f_deposit = f_deposit + Float.parseFloat(pojo.getProperty("P_L").toString());
                                    } else if (pojo.getProperty("TradeType").toString().equals("Withderawl")) {
                                        f_withdrawal = f_withdrawal + Float.parseFloat(pojo.getProperty("P_L").toString());
                                    }

                                    // getActivity() is null once the fragment is detached, and
                                    // then no adapter is set.
                                    if (getActivity() != null) {
                                        // The adapter is rebuilt after every row over the same
                                        // list object, which keeps growing, so the last rebuild
                                        // covers every row of the chosen list.
                                        if (adapt == 0) {
                                            his_adapter = new trade_history_list_adapter(getActivity(), history_list);
                                            list_history.setAdapter(his_adapter);

                                        } else if (adapt == 1) {
                                            his_adapter = new trade_history_list_adapter(getActivity(), history_list1);
                                            list_history.setAdapter(his_adapter);
                                        }

                                    }
                                }
                            }

                            // A total of exactly 0 keeps whatever text color the view already had.
                            // Only a positive or a negative total changes it.
                            if (f_profit > 0) {
                                tv_profit_d.setTextColor(Color.parseColor("#007ff6"));
                            } else if (f_profit < 0) {
                                tv_profit_d.setTextColor(Color.parseColor("#FF0000"));
                            }

                            if (f_deposit > 0) {
                                tv_deposit_d.setTextColor(Color.parseColor("#007ff6"));
                            } else if (f_deposit < 0) {
                                tv_deposit_d.setTextColor(Color.parseColor("#FF0000"));
                            }


                            if (f_withdrawal > 0) {
                                tv_withdrawal_d.setTextColor(Color.parseColor("#007ff6"));
                            } else if (f_withdrawal < 0) {
                                tv_withdrawal_d.setTextColor(Color.parseColor("#FF0000"));
                            }
                            // Float.toString gives text such as "10.0" or "-2.5".
                            tv_withdrawal_d.setText(Float.toString(f_withdrawal));
                            tv_deposit_d.setText(Float.toString(f_deposit));
                            tv_profit_d.setText(Float.toString(f_profit));
                        }
                    } else {
                        // An empty data set clears the list. The totals, just reset, show "0.0".
                        list_history.setAdapter(null);
                        tv_withdrawal_d.setText(Float.toString(f_withdrawal));
                        tv_deposit_d.setText(Float.toString(f_deposit));
                        tv_profit_d.setText(Float.toString(f_profit));
                    }

                } catch (Exception e) {
                    // Any exception while parsing ends here. This covers a null root, a P_L that
                    // Float.parseFloat cannot read, or a missing property. Rows already given to
                    // the adapter can stay on screen, while the totals are not written.
                    Toast.makeText(context, "History is Not Loaded. Please Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                // getActivity() is used here instead of the stored context, unlike the error toast
                // above.
                Toast.makeText(getActivity(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
