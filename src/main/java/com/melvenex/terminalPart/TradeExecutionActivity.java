/*
 * Places a new order for one symbol, chosen by the IDs in the launching intent. A background loop
 * reloads symbol, security, login, group and open-order data from the local database about every
 * 400 ms and repaints the bid, ask, colours and order-type panels on the UI thread. The fields
 * that loop fills are shared with the quantity and price watchers, the plus and minus buttons and
 * the buy and sell handlers, so those only work once the first pass has run. A buy or sell tap
 * runs the account and symbol checks, then the side permission, then the order-type price rule,
 * and then starts ExecuteTrade with a numeric trade-type code. ExecuteTrade checks the connection
 * and margin, sends a SOAP request and, on success, opens the confirmation screen; onStop ends the
 * polling loop and onStart starts a new one.
 */
package com.melvenex.terminalPart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.LoginModel;
import com.melvenex.models.SecurityDetailsModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;
import com.melvenex.view_utils.MyNestedScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Trade Execution Screen
 */

@SuppressLint("SetTextI18n,StaticFieldLeak")
public class TradeExecutionActivity extends AppCompatActivity {

    // Global Variables
    Context context;
    /**
     * Shared helper from the application controller; both the polling thread and ExecuteTrade's
     * background work read through it.
     */
    private DatabaseHelper db;
    TextView bid, ask;

    RadioGroup rg_group;
    EditText ed_quantity;
    /**
     * Read once from the launching intent. symbolid keys the symbol and open-order lookups,
     * security_id keys the security lookup, and symbol_name is shown on screen, used as the alert
     * title and sent as StrSymbolName.
     */
    String security_id, symbolid, symbol_name;

    TextView Tv_gms, symbol;
    CardView cvRequest, cvMarket;

    /**
     * One of "", "market", "pending" or "request". It stays "" until the radio group changes or
     * the first polling pass sets it. The buy and sell handlers treat "" the same as "request".
     */
    String selectedType = "";
    /**
     * Lets the first polling pass prefill the quantity and reveal the form exactly once.
     */
    boolean isFirst = true;
    /**
     * Value of the group's "open_only" column; when it is "true", exeSell refuses sells whatever
     * the login trade status is.
     */
    String group_openpnly;
    /**
     * Refreshed on every polling pass and null until the first one. Code that runs earlier either
     * throws inside a try block or leaves its work undone.
     */
    SecurityDetailsModel sec;
    LinearLayout price_lay;
    EditText ed_prize;
    CardView cvSell, cvBuy;
    /**
     * Rate colours resolved once in onCreate: up, down, and eq for unchanged or placeholder rates.
     */
    private int up, down, eq;
    /**
     * Login row from the database. It supplies the trade status codes, the read-only flag, the
     * server time and the user margin used by calculateMargin.
     */
    LoginModel lm;
    /**
     * Symbol row holding the rates, freeze level, lot limits, grams per lot, execution mode and
     * quote time. Like the other two models, it is replaced on each polling pass.
     */
    SymbolDetailsModel sdm;
    /**
     * Volume strings of the open orders stored for this symbol. getTotalTradeVolume parses them as
     * integers.
     */
    ArrayList<String> list_tradvolyume;
    /**
     * Keeps the polling loop alive. It is cleared in onStop and set again in onStart.
     */
    private boolean isUpdateUI = true;
    /**
     * Volatile so the polling thread sees at once when a newer loop has replaced it, and ends.
     */
    private volatile Thread updateThread;

    SessionManager utils;
    MyNestedScrollView scroll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fade transition is used when leaving the screen in onBackPressed.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_trade_execution_new);
        context = TradeExecutionActivity.this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);

        list_tradvolyume = new ArrayList<>();
        // Colours are resolved once here, so each 400 ms repaint does no resource lookup.
        eq = ContextCompat.getColor(context, R.color.blk);
        up = ContextCompat.getColor(context, R.color.high_color);
        down = ContextCompat.getColor(context, R.color.low_color);


        // The same extra keys must be used by any screen that opens this one. A missing extra
        // gives null, and the database lookups then run with null.
        symbolid = getIntent().getStringExtra("symbol_id2");
        security_id = getIntent().getStringExtra("security_id2");
        symbol_name = getIntent().getStringExtra("title");


        ImageView img_back = (ImageView) findViewById(R.id.menu);
        img_back.setImageResource(R.drawable.ic_arrow_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("New Order");

        // Must run before the next line and before the listeners are added, because both use the
        // view fields that initViews fills.
        initViews();
        symbol.setText(symbol_name);

        // Re-checks the quantity on every edit. This includes edits made by the plus and minus
        // buttons and by the first polling pass, since setText also fires this watcher.
        ed_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The quantity must lie within [min, max] lots, and open volume plus quantity
                    // must not exceed max. Example: max 10, open 7, typed 4 → 11 > 10 → both
                    // buttons disabled; a quantity that passes enables them again. Non-numeric
                    // input throws and is swallowed, changing nothing.
                    if (s.length() != 0) {
                        // Volume already open for this symbol, taken from the latest polling pass.
                        int total_trde = getTotalTradeVolume();
                        int cs_vol = Integer.parseInt(ed_quantity.getText().toString());
                        int min = Integer.parseInt(sec.getMinimumLots());
                        int max = Integer.parseInt(sdm.getMaximumLots());
                        if (cs_vol >= min && cs_vol <= max) {
                            if (total_trde + cs_vol <= max) {
                                // Shows the weight of the order. For example, 10 grams per lot and
                                // a quantity of 3 gives "(30.0 gm)".
                                float vol = Float.parseFloat(sdm.getGram());
                                Tv_gms.setText("(" + Float.toString(vol * cs_vol) + " gm)");
                                setEnableBuy();
                                setEnableSell();
                            } else {
                                Functions.Alert(context, "You Have Reach To Your Maximum Volume Limit.", symbol_name);
                                setDisable(cvBuy);
                                setDisable(cvSell);
                            }
                        } else {
                            Functions.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                            setDisable(cvBuy);
                            setDisable(cvSell);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Applies only in pending mode, and decides each side on its own. A limit price can enable
        // buy, sell, both or neither. In other modes the text is ignored here.
        ed_prize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() != 0) {
                        if (selectedType.equals("pending")) {
                            float limit_buy = Float.parseFloat(ed_prize.getText().toString());

                            // A buy limit must sit at least the freeze level below the ask. For
                            // example, with ask 100.5 and freeze 0.5, 100.0 is accepted and 100.1
                            // is refused. The same rule is checked again in checkBuy.
                            if (limit_buy <= Float.parseFloat(sdm.getAsk()) - Float.parseFloat(sdm.getFreeZeLevel())) {
                                setEnableBuy();
                            } else {
                                setDisable(cvBuy);
                            }

                            // A sell limit must sit at least the freeze level above the bid. For
                            // example, with bid 100.0 and freeze 0.5, 100.5 enables sell and 100.4
                            // does not.
                            if (limit_buy >= Float.parseFloat(sdm.getBid()) + Float.parseFloat(sdm.getFreeZeLevel())) {
                                setEnableSell();
                            } else {
                                setDisable(cvSell);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Switches between market and limit entry inside the Market execution panel. Only "limit"
        // shows the price field. The polling pass can later override this choice.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.market:
                        price_lay.setVisibility(View.GONE);
                        selectedType = "market";
                        break;
                    case R.id.limit:
                        price_lay.setVisibility(View.VISIBLE);
                        selectedType = "pending";
                        break;
                }
            }
        });
        // Starts the first polling loop. Until it has run once, the form stays invisible and the
        // models are null.
        updateRate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the polling loop that onStop ended; the first start keeps the one that onCreate
        // began.
        if (!isUpdateUI) {
            isUpdateUI = true;
            updateRate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the polling loop after its current pass. onStart then begins a fresh thread.
        isUpdateUI = false;
    }

    /**
     * Sums the open volumes as integers; an empty list gives 0. A value that is not an integer
     * throws NumberFormatException to the caller, which the watcher and the polling pass catch.
     */
    private int getTotalTradeVolume() {
        int total_trde = 0;
        for (int i = 0; i < list_tradvolyume.size(); i++) {
            total_trde += Integer.parseInt(list_tradvolyume.get(i));
        }
        return total_trde;
    }

    /**
     * Greys the card and blocks clicks. setEnableBuy and setEnableSell below undo this, each with
     * its own side colour.
     */
    private void setDisable(CardView card) {
        card.setEnabled(false);
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.disable));
    }

    private void setEnableBuy() {
        cvBuy.setEnabled(true);
        cvBuy.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue));
    }

    private void setEnableSell() {
        cvSell.setEnabled(true);
        cvSell.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red));
    }

    /**
     * Looks up the views once; the scroll area stays hidden until the first polling pass makes it
     * visible.
     */
    private void initViews() {
        scroll = (MyNestedScrollView) findViewById(R.id.scroll);
        scroll.setVisibility(View.INVISIBLE);
        symbol = (TextView) findViewById(R.id.symbol);
        cvMarket = (CardView) findViewById(R.id.cvMarket);
        cvRequest = (CardView) findViewById(R.id.cvRequest);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        ed_quantity = (EditText) findViewById(R.id.ed_quantity);
        bid = (TextView) findViewById(R.id.bid);
        ask = (TextView) findViewById(R.id.ask);
        Tv_gms = (TextView) findViewById(R.id.Tv_gms);
        price_lay = (LinearLayout) findViewById(R.id.price_lay);
        ed_prize = (EditText) findViewById(R.id.ed_prize);
        cvSell = (CardView) findViewById(R.id.cvSell);
        cvBuy = (CardView) findViewById(R.id.cvBuy);
    }

    /*
      Volume And Amount Show Selected Volume ex .10 gm
	*/
    public void add(View view) {
        if (!ed_quantity.getText().toString().equals("")) {
            int mc = Integer.parseInt(ed_quantity.getText().toString());

            if ((getTotalTradeVolume() + mc) < Integer.parseInt(sec.getMaximumLots())) {
                mc++;

                float vol = Float.parseFloat(sdm.getGram());

                Tv_gms.setText("(" + Float.toString(vol * mc) + " gm)");
                // Setting the text fires the quantity watcher, which checks the new value against
                // the limits again.
                ed_quantity.setText(String.valueOf(mc));
                ed_quantity.setSelection(ed_quantity.length());

            } else {
                Functions.Alert(context, "You Have Reach To Your Maximum Volume Limit.", symbol_name);
            }
        } else {
            Functions.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);

        }
    }

    /*
      Volume And Amount Remove Selected Volume ex .10 gm
	*/
    public void remove(View view) {
        if (!ed_quantity.getText().toString().equals("")) {

            int minlots = Integer.parseInt(ed_quantity.getText().toString());
            if (Float.parseFloat(sec.getMinimumLots()) < minlots) {
                minlots--;
                float vol = Float.parseFloat(sdm.getGram());
                Tv_gms.setText("(" + Float.toString(vol * minlots) + " gm)");
                ed_quantity.setText(String.valueOf(minlots));
                ed_quantity.setSelection(ed_quantity.length());
            } else {
                Functions.Alert(context, "You Have Reach To Your Minimum Volume Limit.", symbol_name);
            }
        } else {
            Functions.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);

        }
    }

    /*
      Validates the selected order type and sends a sell request.
	*/
    private void checkSell() {
        if (selectedType.equals("pending")) {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Same rule as the price watcher. For example, with bid 100 and freeze 0.5, a sell
                // limit of 100.5 or more is sent.
                if (Float.parseFloat(ed_prize.getText().toString()) >= (Float.parseFloat(sdm.getBid()) + Float.parseFloat(sdm.getFreeZeLevel()))) {
                    new ExecuteTrade("4").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Functions.Alert(context, "Please Insert Proper Limit Prize.", symbol_name);
                }
            }
        } else if (selectedType.equals("market")) {
            new ExecuteTrade("2").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
                return;
            } else {
                new ExecuteTrade("6").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /*
      Validates the selected order type and sends a buy request.
	*/
    private void checkBuy() {
        if (selectedType.equals("pending")) {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (Float.parseFloat(ed_prize.getText().toString()) <= (Float.parseFloat(sdm.getAsk()) - Float.parseFloat(sdm.getFreeZeLevel()))) {
                    new ExecuteTrade("3").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Functions.Alert(context, "Please Insert Proper Limit Prize.", symbol_name);
                }
            }
        } else if (selectedType.equals("market")) {
            new ExecuteTrade("1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
                return;
            } else {
                new ExecuteTrade("5").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Check If Trading is Allowed or not
     *
     * @return true if allowed false if not
     */
    private boolean checkForTradeStatus() {
        // The preference defaults to "", so if it was never saved, trading is refused as if the
        // market were closed.
        if (utils.getPrefrence("is_market_closed", "").equals("0")) {
            if (lm.getGlobalTradeBit().equals("1")) {
                if (!lm.getReadOnlyPassword().equals("true")) {
                    // The comparison ignores case, so "No" and "CLOSE" are refused too.
                    if (!lm.getTradeStatus().toLowerCase().equals("no") && !lm.getTradeStatus().toLowerCase().equals("close")) {
                        if (!sdm.getTrade().toLowerCase().equals("no") && !sdm.getTrade().toLowerCase().equals("close only")) {
                            // Fixed-rate symbols skip the staleness test; every other rate type
                            // must have a quote that is recent enough.
                            if (sdm.getSymbolRateType().toLowerCase().equals("fix")) {

                            } else {
                                // Quote age in seconds against the symbol's limit. For example, a
                                // quote at 10:00:00 with server time 10:00:07 is 7 seconds old,
                                // which exceeds a limit of 5, so the trade is refused.
                                if (getTimeDiff() > Integer.valueOf(sdm.getSymbolTradeSecondQuote())) {
                                    Functions.Alert(context, "Symbol Timeout");
                                    return false;
                                }
                            }
                            if (sec.getTrade().equals("1")) {
                                if (sdm.getIsMareketClosed().equals("0")) {
                                    return true;
                                } else {
                                    Functions.Alert(context, "Market is Closed for this Symbol.");
                                    return false;
                                }
                            } else {
                                Functions.Alert(context, "Security Trade is Disable");
                                return false;
                            }
                        } else {
                            Functions.Alert(context, "Trade Activity is Disable for this Symbol.");
                            return false;
                        }
                    } else {
                        Functions.Alert(context, "Trade Activity is Disable");
                        return false;
                    }
                } else {
                    Functions.Alert(context, "Read Only Password");
                    return false;
                }
            } else {
                Functions.Alert(context, "Trade session Closed. Please Contact to admin");
                return false;
            }
        } else {
            Functions.Alert(context, "Market is Closed. Please Contact to admin");
            return false;
        }
    }

    /*
      Trade On Sell Button CLick These Trade Only Sell
	*/
    public void exeSell(View view) {
        try {
            if (checkForTradeStatus()) {
                if ((lm.getTradeStatus().equals("2") || lm.getTradeStatus().equals("3")) && !group_openpnly.equals("true")) {
                    checkSell();
                } else {
                    if (lm.getTradeStatus().equals("4")) {
                        Functions.Alert(context, "No Access", symbol_name);
                        setDisable(cvSell);

                    } else {
                        Functions.Alert(context, "Buy Only", symbol_name);
                        setDisable(cvSell);
                    }

                }
            } else {
                // A failed account or symbol check disables both sides, not only the one tapped.
                setDisable(cvSell);
                setDisable(cvBuy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
       Trade On Buy Button CLick These Trade Only Buy
	 */
    public void exeBuy(View view) {
        try {

            if (checkForTradeStatus()) {
                if (lm.getTradeStatus().equals("1") || lm.getTradeStatus().equals("3")) {
                    checkBuy();
                } else {
                    if (lm.getTradeStatus().equals("4")) {
                        Functions.Alert(context, "No Access", symbol_name);
                        setDisable(cvBuy);

                    } else {
                        Functions.Alert(context, "Sell Only", symbol_name);
                        setDisable(cvBuy);
                    }
                }
            } else {
                setDisable(cvSell);
                setDisable(cvBuy);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Get Time Difference Between Server to Client
     *
     * @return time difference
     */
    private long getTimeDiff() {
        long difference = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        try {
            Date mDate = format.parse(sdm.getDatetime());
            long timeInMilliseconds = mDate.getTime();
            Date date = format.parse(lm.getServerTime());
            difference = ((date.getTime() - timeInMilliseconds) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference;
    }

    /**
     * Calculate Margin for Call API
     * formula (cs_vol * symbol.imargin) * (100/login_user.margin)
     *
     * @return margin value
     */
    public float calculateMargin() {
        float cs_vol = Float.parseFloat(ed_quantity.getText().toString());
        float symbol_margin = Float.parseFloat(sdm.getInitialMargin());
        return ((cs_vol * symbol_margin) * (100 / Float.parseFloat(lm.getSetMargin())));
    }

    /**
     * Polls the local database on a background thread and repaints rates on the UI thread about
     * every 400 ms. The loop ends once isUpdateUI turns false, which onStop does, or once a newer
     * loop has replaced it.
     */
    private void updateRate() {
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking the thread's identity means a loop replaced by onStart ends after its
                // current sleep instead of running beside the new one.
                while (isUpdateUI && updateThread == Thread.currentThread()) {
                    sdm = db.getSymbolDetails(symbolid);
                    sec = db.getSecurityDetailsData(security_id);
                    lm = db.getLoginData();
                    group_openpnly = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");
                    // The open-volume list is replaced on each pass, so getTotalTradeVolume sums
                    // only the open orders currently stored for this symbol and never a list
                    // that is still being filled.
                    list_tradvolyume = db.getSingleList(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, symbolid, "symbol_id", "volume");
                    // Each pass posts one repaint; the fields are read when it runs, which can be
                    // after a later pass has already replaced them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Runs only once, on the first update
                                if (isFirst) {
                                    if (getTotalTradeVolume() < Integer.parseInt(sdm.getMaximumLots())) {
                                        // Prefills the minimum lot size; this setText also runs
                                        // the quantity watcher, which enables or disables both
                                        // buttons.
                                        ed_quantity.setText(sec.getMinimumLots());
                                        ed_quantity.setSelection(ed_quantity.length());
                                    } else {
                                        Functions.AlertWithColose(TradeExecutionActivity.this, "You Have Not Enough Volume For Execute This Trade." + symbol_name);
                                        setDisable(cvBuy);
                                        setDisable(cvSell);
                                    }
                                    // The form is revealed only after the first data load, so the
                                    // user never sees it without rates.
                                    scroll.setVisibility(View.VISIBLE);
                                    isFirst = false;
                                }

                                bid.setText(sdm.getBid());
                                ask.setText(sdm.getAsk());

                                // Set Text Color Red Default For New Rates
                                if (sdm.getStatus().equals("down")) {
                                    // "--" stands for a missing rate and is always shown in the
                                    // neutral colour, whatever the status.
                                    if (sdm.getAsk().equals("--")) {
                                        ask.setTextColor(eq);
                                    } else {
                                        ask.setTextColor(down);
                                    }
                                    if (sdm.getBid().equals("--")) {
                                        bid.setTextColor(eq);
                                    } else {
                                        bid.setTextColor(down);
                                    }

                                    // Set Text Color Green Default For New Rates
                                } else if (sdm.getStatus().equals("up")) {
                                    if (sdm.getAsk().equals("--")) {
                                        ask.setTextColor(eq);
                                    } else {
                                        ask.setTextColor(up);
                                    }
                                    if (sdm.getBid().equals("--")) {
                                        bid.setTextColor(eq);
                                    } else {
                                        bid.setTextColor(up);
                                    }

                                    // Neutral color for unchanged rates
                                } else if (sdm.getStatus().equals("eq")) {
                                    ask.setTextColor(eq);
                                    bid.setTextColor(eq);
                                }

                                // Market execution shows the market panel and keeps a pending
                                // choice; otherwise the type falls back to market. Any other
                                // execution mode shows the request panel and the price field.
                                if (sdm.getExecution().equals("Market")) {
                                    cvMarket.setVisibility(View.VISIBLE);
                                    cvRequest.setVisibility(View.GONE);
                                    if (selectedType.equals("pending")) {
                                        price_lay.setVisibility(View.VISIBLE);
                                    } else {
                                        price_lay.setVisibility(View.GONE);
                                        selectedType = "market";
                                    }
                                } else {
                                    cvMarket.setVisibility(View.GONE);
                                    cvRequest.setVisibility(View.VISIBLE);
                                    price_lay.setVisibility(View.VISIBLE);
                                    // Because this runs on every pass, a symbol whose execution is
                                    // not Market always ends up in request mode, even if pending
                                    // or market was chosen before.
                                    selectedType = "request";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        // Sets the pace of about 400 ms between passes. An interrupt is logged and
                        // the loop keeps going.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        updateThread.start();
    }

    @Override
    public void onBackPressed() {
        // Plays the same fade as the enter transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Call Execute Trade API
     */
    public class ExecuteTrade extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when offline, when margin
         * is short or when the call throws.
         */
        String response;
        String type;

        public ExecuteTrade(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog is shown here and closed in onPostExecute, whatever the
            // outcome.
            pd = ProgressDialog.show(context, "", "Please wait...");

        }

        @Override
        protected String doInBackground(String... arg0) {
            // Each failure path posts its alert to the UI thread, because doInBackground runs off
            // it.
            if (Functions.isOnline(context)) {

                float cal_margin = calculateMargin();
                float free_margin = db.calculateFreeMargin();

                // The order is sent only when its margin fits the free margin. For example, a
                // required 2000 against a free 1500 shows the not-enough-margin alert and sends
                // nothing.
                if (cal_margin <= free_margin) {
                    String SOAP_ACTION = "InsertOpenOrderDetailWithRegID";
                    SoapObject request = new SoapObject("http://tempuri.org/", SOAP_ACTION);

                    request.addProperty("StrLoginID", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
                    request.addProperty("StrSymbolID", symbolid);
                    request.addProperty("StrSymbolName", symbol_name);
                    request.addProperty("StrIP", Functions.getLocalIpAddress());
                    request.addProperty("StrMac", Functions.getUniqueId(context));
                    request.addProperty("StrVolume", ed_quantity.getText().toString());
                    request.addProperty("StrTradeFrom", "android");
                    request.addProperty("StrMargin", String.valueOf(cal_margin));

                    // The stored registration ID, or "" when none is saved.
                    request.addProperty("RegID", "" + utils.getPrefrence("reg_id", ""));

                    request.addProperty("StrTradeType", type);


                    // Only pending orders send the typed price as the limit; market and request
                    // orders send "0".
                    if (selectedType.equals("pending"))
                        request.addProperty("StrLimit", ed_prize.getText().toString());
                    else
                        request.addProperty("StrLimit", "0");

                    // Request orders send the typed price as the rate. Other orders send the
                    // current ask for buy codes 1, 3 and 5, and the current bid for sell codes.
                    if (selectedType.equals("request"))
                        request.addProperty("StrRate", ed_prize.getText().toString());
                    else {
                        if (type.equals("1") || type.equals("3") || type.equals("5")) {
                            request.addProperty("StrRate", sdm.getAsk());
                        } else {
                            request.addProperty("StrRate", sdm.getBid());
                        }
                    }

                    // The exchange rate follows the same side: the ask-side rate for buy codes and
                    // the bid-side rate for sell codes.
                    if (type.equals("1") || type.equals("3") || type.equals("5")) {
                        request.addProperty("StrExchange", sdm.getAskExchangeRate());
                    } else {
                        request.addProperty("StrExchange", sdm.getBidExchangeRate());
                    }

                    Log.e("TRDE_REqq", request.toString());
                    try {
                        // A thrown call leaves response null and shows the unsuccessful-trade
                        // alert.
                        response = Functions.loadServiceTerminal(request, SOAP_ACTION);
                        Log.e("TRDE_RES", response);
                    } catch (Exception e) {
                        Log.e("EXECUTION_ERROR", e.toString());
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Functions.Alert(context, getString(R.string.trade_un_succesfully), symbol_name);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.Alert(context, "You Have Not Enough Margin For Execute This Trade.", symbol_name);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.Alert(context, "Internet Connection Not Detected please Check Internet Connection On Your Device.", "Internet Connection");
                    }
                });
            }
            // The result always travels through the response field, never through this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the dialog on every path before the response is handled.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The response is "code~message~...". A code of "-1" shows the message. Any other code
            // broadcasts fields 1 and 2 over the web socket and opens the confirmation screen with
            // fields 0 and 1. When no request was sent or the call failed, response is null; the
            // split throws and is caught, so only the dialog closes under the alert posted above.
            try {
                String fields[] = response.split("~");
                if (fields[0].equalsIgnoreCase("-1")) {
                    Functions.Alert(context, fields[1]);
                } else {
                    // context is this activity, so the cast holds. Broadcasting happens before the
                    // confirmation screen opens.
                    Functions.sendMSGUsingWebSocket((Activity) context, fields[1], fields[2]);
                    Intent intent = new Intent(context, TradeConformationActivity.class);
                    intent.putExtra("String_traderesponse", fields[0]);
                    intent.putExtra("String_to_show", fields[1]);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    // Finishing the form means Back from the confirmation screen does not return
                    // to an already-submitted order.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UpdateRates extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            sdm = db.getSymbolDetails(symbolid);
            sec = db.getSecurityDetailsData(security_id);
            lm = db.getLoginData();
            group_openpnly = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");
            list_tradvolyume = db.getSingleList(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, symbolid, "symbol_id", "volume");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Runs only once, on the first update
                if (isFirst) {
                    if (getTotalTradeVolume() < Integer.parseInt(sdm.getMaximumLots())) {
                        ed_quantity.setText(sec.getMinimumLots());
                        ed_quantity.setSelection(ed_quantity.length());
                    } else {
                        Functions.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                        setDisable(cvBuy);
                        setDisable(cvSell);
                    }
                    scroll.setVisibility(View.VISIBLE);
                    isFirst = false;
                }

                bid.setText(sdm.getBid());
                ask.setText(sdm.getAsk());

                // Set Text Color Red Default For New Rates
                if (sdm.getStatus().equals("down")) {
                    if (sdm.getAsk().equals("--")) {
                        ask.setTextColor(eq);
                    } else {
                        ask.setTextColor(down);
                    }
                    if (sdm.getBid().equals("--")) {
                        bid.setTextColor(eq);
                    } else {
                        bid.setTextColor(down);
                    }

                    // Set Text Color Green Default For New Rates
                } else if (sdm.getStatus().equals("up")) {
                    if (sdm.getAsk().equals("--")) {
                        ask.setTextColor(eq);
                    } else {
                        ask.setTextColor(up);
                    }
                    if (sdm.getBid().equals("--")) {
                        bid.setTextColor(eq);
                    } else {
                        bid.setTextColor(up);
                    }

                    // Neutral color for unchanged rates
                } else if (sdm.getStatus().equals("eq")) {
                    ask.setTextColor(eq);
                    bid.setTextColor(eq);
                }

                if (sdm.getExecution().equals("Market")) {
                    cvMarket.setVisibility(View.VISIBLE);
                    cvRequest.setVisibility(View.GONE);
                    if (selectedType.equals("pending")) {
                        price_lay.setVisibility(View.VISIBLE);
                    } else {
                        price_lay.setVisibility(View.GONE);
                        selectedType = "market";
                    }
                } else {
                    cvMarket.setVisibility(View.GONE);
                    cvRequest.setVisibility(View.VISIBLE);
                    price_lay.setVisibility(View.VISIBLE);
                    selectedType = "request";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (utils.isLoggedIn()) {
                        new UpdateRates().execute();
                    }
                }
            }, 400);
        }
    }
}
