/*
 * Shows a five-tab screen whose tabs are switched by a row of five FrameLayout buttons instead of
 * tab indicators, and fills a marquee and up to three phone-number labels from values stored in
 * SessionManager. onCreate builds the tabs, reads the stored values and wires the buttons. It then
 * picks the first tab, or tab 1 when the launch intent has "notification_type", and starts a 700
 * ms polling loop and a version check. An "updateLiveRates" broadcast makes it re-read the stored
 * values through insertdetail. The static fields and the static setSelection share one activity's
 * views, so setSelection works only after onCreate has assigned them, and onDestroy stops the loop
 * and the receiver.
 */
package com.melvenex.bullionPart;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.async.Liveratedb;
import com.melvenex.new_async.CheckVersion;
import com.melvenex.new_async.LoadQuotesAsync;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.LoginActivity;
import com.melvenex.ui.ScrollTextView;
import com.melvenex.utils.Functions;

@SuppressLint("StaticFieldLeak")
public class MainActivity extends TabActivity implements View.OnClickListener, CheckVersion.OnPostVersionListener {
    /**
     * Static so that the static setSelection can reach them; each holds the views of whichever
     * activity ran onCreate last.
     */
    public static FrameLayout firstButton, secondButton, thirdButton, fourthButton, fifthButton;
    public static TabHost tabHost;
    public static TabHost.TabSpec spec;
    /**
     * Shown only while tab 0 is current; setSelection and insertdetail both apply that rule.
     */
    static LinearLayout booking_layout;
    static ImageView add, edit;
    private Context context;
    private SessionManager utils;
    private ScrollTextView marquee_txt;
    /**
     * The tab view and index last shown, used by the tab-change listener to pick the slide
     * direction and the view to slide out.
     */
    private View previousView = null;
    private int currentTab = 0;
    /**
     * Values last read from preferences by insertdetail; onClick dials BN1 to BN3, so a tap uses
     * the numbers from the latest refresh.
     */
    private String MAR, BN1, BN2, BN3;
    private TextView bn1, bn2, bn3;

    /**
     * Re-reads the stored marquee text and numbers whenever an "updateLiveRates" broadcast
     * arrives; it runs on the main thread, so it can touch the views directly.
     */
    private BroadcastReceiver updateLiveRates = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            insertdetail();
        }
    };

    /**
     * Shows tab position and marks only the matching button as selected, so position must be 0 to
     * 4 to match the five tabs and five buttons. For example, setSelection(2) selects thirdButton
     * and hides the booking row, add and edit, which appear only on tab 0.
     */
    public static void setSelection(int position) {
        tabHost.setCurrentTab(position);
        firstButton.setSelected(position == 0);
        secondButton.setSelected(position == 1);
        thirdButton.setSelected(position == 2);
        fourthButton.setSelected(position == 3);
        fifthButton.setSelected(position == 4);

        if (position == 0) {
            booking_layout.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
        } else {
            booking_layout.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        utils = new SessionManager(context);
        // Registered before the views are looked up; a receiver registered without a handler runs
        // on the main thread, so it cannot fire until onCreate returns.
        registerReceiver(updateLiveRates, new IntentFilter("updateLiveRates"));

        add = (ImageView) findViewById(R.id.add);
        edit = (ImageView) findViewById(R.id.edit);
        marquee_txt = (ScrollTextView) findViewById(R.id.marquee_txt);
        marquee_txt.startScroll();

        booking_layout = (LinearLayout) findViewById(R.id.booking_layout);
        bn1 = (TextView) findViewById(R.id.bn1);
        bn1.setOnClickListener(this);
        bn2 = (TextView) findViewById(R.id.bn2);
        bn2.setOnClickListener(this);
        bn3 = (TextView) findViewById(R.id.bn3);
        bn3.setOnClickListener(this);

        // initTabHost must run before insertdetail, which reads tabHost's current tab to decide
        // whether the booking row is shown.
        initTabHost();
        insertdetail();

        firstButton = (FrameLayout) findViewById(R.id.firstButton);
        firstButton.setOnClickListener(this);

        secondButton = (FrameLayout) findViewById(R.id.secondButton);
        secondButton.setOnClickListener(this);

        thirdButton = (FrameLayout) findViewById(R.id.thirdButton);
        thirdButton.setOnClickListener(this);

        fourthButton = (FrameLayout) findViewById(R.id.fourthButton);
        fourthButton.setOnClickListener(this);
        fifthButton = (FrameLayout) findViewById(R.id.fifthButton);
        fifthButton.setOnClickListener(this);

        // Shows the logout message, if any, before the starting tab is chosen.
        getIntentData();

        // The tab is picked before the change listener below is attached, so the first selection
        // plays no animation.
        if (getIntent().hasExtra("notification_type")) {
            setSelection(1);
        } else {
            setSelection(0);
        }

        previousView = getTabHost().getCurrentView();
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
                Animation in2 = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
                Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
                Animation out2 = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);

                View currentView = getTabHost().getCurrentView();
                // A higher index slides the new view in from the right and the old one out to the
                // left; going from tab 1 to tab 3 uses in2 and out, and going back from 3 to 1
                // uses in and out2.
                if (getTabHost().getCurrentTab() > currentTab)

                {
                    currentView.setAnimation(in2);
                    previousView.setAnimation(out);

                } else

                {
                    currentView.setAnimation(in);
                    previousView.setAnimation(out2);

                }
                // Recorded after the animations are set so the next change compares against this
                // tab.
                currentTab = getTabHost().getCurrentTab();
                previousView = getTabHost().getCurrentView();

            }
        });

        // Started last, after every view and the tab host are set up.
        updatedLiveRate();
        new CheckVersion(context).execute();

    }

    /**
     * Called by CheckVersion with its result; only a true result shows the update alert.
     */
    @Override
    public void onPostVersion(boolean isNewVirsionAvailable) {
        if (isNewVirsionAvailable) {
            Functions.Alert(context, "A new version of the app is available. Please update it.", getString(R.string.app_name));
        }
    }

    //==================== periodically refresh live rates =======================

    private Handler handler;
    private Runnable runnable;
    /**
     * The contact task of the pair last started; null until the first run, and checked to decide
     * whether a new pair may start.
     */
    private LoadQuotesAsync contactTask;

    /**
     * Polls every 700 ms, starting about 700 ms after onCreate. Each run starts a Liveratedb task
     * and a LoadQuotesAsync task (contact details) once the previous pair has finished, so a slow
     * service never queues polls up, and reposts itself, roughly 85 runs a minute. The catch also
     * reposts, so an exception from execute does not stop the loop.
     * The handler and runnable are kept in fields so onDestroy can remove the pending callback.
     */
    private void updatedLiveRate() {
        // Created on the main thread, so the runnable runs on the main looper, where
        // AsyncTask.execute has to be called.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Both run on the serial executor, so the contact task ends each pair.
                    if (contactTask == null || contactTask.getStatus() == AsyncTask.Status.FINISHED) {
                        new Liveratedb(context).execute();
                        contactTask = new LoadQuotesAsync(context);
                        contactTask.execute();
                    }
                    handler.postDelayed(this, 700);
                } catch (Exception e) {
                    handler.postDelayed(this, 700);
                }
            }
        };

        handler.postDelayed(runnable, 700);

    }

//================================================

    private void getIntentData() {
        // Shows the logout message as an alert only when the launch intent sets LogoutUserFromApp
        // to true; a missing extra counts as false.
        boolean val = getIntent().getBooleanExtra("LogoutUserFromApp", false);
        String msg = getIntent().getStringExtra("LogoutUserMSG");
        if (val) {
            Functions.Alert(context, msg, getString(R.string.app_name));
        }
    }

    /**
     * Reads the marquee text and three numbers, each defaulting to "" when unset, and shows or
     * hides each view by whether Functions.checkForEmpty reports it empty. It runs from onCreate
     * and from every updateLiveRates broadcast, both on the main thread.
     */
    public void insertdetail() {
        MAR = utils.getPrefrence("Marquee", "");
        BN1 = utils.getPrefrence("BookingNo", "");
        BN2 = utils.getPrefrence("DeliveryNo1", "");
        BN3 = utils.getPrefrence("AccountsNo1", "");

        if (Functions.checkForEmpty(MAR)) {
            marquee_txt.setVisibility(View.GONE);
        } else {
            marquee_txt.setVisibility(View.VISIBLE);
            marquee_txt.setText(MAR);
        }

        // The row is hidden when all three numbers are empty; otherwise it follows setSelection's
        // rule of showing only on tab 0, and each label appears only for a number it has. For
        // example, with only DeliveryNo1 stored, tab 0 shows the row with just bn2.
        if (Functions.checkForEmpty(BN1) && Functions.checkForEmpty(BN2) && Functions.checkForEmpty(BN3)) {
            booking_layout.setVisibility(View.GONE);
        } else {
            if (tabHost.getCurrentTab() == 0) {
                booking_layout.setVisibility(View.VISIBLE);
            } else {
                booking_layout.setVisibility(View.GONE);
            }

            if (Functions.checkForEmpty(BN1)) {
                bn1.setVisibility(View.GONE);
            } else {
                bn1.setVisibility(View.VISIBLE);
                bn1.setText(BN1);
            }

            if (Functions.checkForEmpty(BN2)) {
                bn2.setVisibility(View.GONE);
            } else {
                bn2.setVisibility(View.VISIBLE);
                bn2.setText(BN2);
            }

            if (Functions.checkForEmpty(BN3)) {
                bn3.setVisibility(View.GONE);
            } else {
                bn3.setVisibility(View.VISIBLE);
                bn3.setText(BN3);
            }
        }

    }

    /**
     * Rebuilds the tabs from scratch; their order fixes the indices 0 to 4 used by setSelection
     * and the buttons: live rates, updates page, bank details page, contact, login. Indicators are
     * empty because the FrameLayout buttons take their place.
     */
    private void initTabHost() {
        tabHost = getTabHost();
        tabHost.clearAllTabs();

		/* Tab for live rates */
        Intent intentphoto = new Intent().setClass(this, LiveRates.class);

        spec = tabHost.newTabSpec("Liverate").setIndicator("").setContent(intentphoto);
        tabHost.addTab(spec);

        // Tabs 1 and 2 use the same WebPages activity and differ only in the "url" extra.
        Intent intentupdates = new Intent().setClass(this, WebPages.class);
        intentupdates.putExtra("url", "http://www.ratesdesk.example/androidnews.aspx");
        spec = tabHost.newTabSpec("Updates").setIndicator("").setContent(intentupdates);
        tabHost.addTab(spec);

		/* Tab for bank details */
        Intent intentbank = new Intent().setClass(this, WebPages.class);
        intentbank.putExtra("url", "http://www.ratesdesk.example/androidBankDetails.aspx");
        spec = tabHost.newTabSpec("Bank Details").setIndicator("").setContent(intentbank);
        tabHost.addTab(spec);

        Intent intentcontact = new Intent().setClass(this, ContactUsBullionActivity.class);
        spec = tabHost.newTabSpec("Contact us").setIndicator("").setContent(intentcontact);
        tabHost.addTab(spec);


        Intent intentsettings = new Intent().setClass(this, LoginActivity.class);
        spec = tabHost.newTabSpec("Login").setIndicator("").setContent(intentsettings);
        tabHost.addTab(spec);


    }

    @Override
    public void onClick(View v) {
        // Buttons map to tab indices in order; the bn labels dial the number that insertdetail
        // last read into BN1 to BN3.
        switch (v.getId()) {
            case R.id.firstButton:
                setSelection(0);
                break;
            case R.id.secondButton:
                setSelection(1);
                break;
            case R.id.thirdButton:
                setSelection(2);
                break;

            case R.id.fourthButton:
                setSelection(3);
                break;
            case R.id.fifthButton:
                setSelection(4);
                break;
            case R.id.bn1:
                Functions.call(context, BN1);
                break;

            case R.id.bn2:
                Functions.call(context, BN2);
                break;

            case R.id.bn3:
                Functions.call(context, BN3);
                break;
        }

    }

    /**
     * Opens SymbolAdd with a slide-up transition; remove does the same for SymbolEdit.
     */
    public void add(View v) {
        Intent in = new Intent(context, SymbolAdd.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stable);
    }

    public void remove(View v) {
        Intent in = new Intent(context, SymbolEdit.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stable);
    }

    /**
     * Removes the pending poll so the loop stops with the activity, then unregisters the receiver;
     * an exception from either step is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(runnable);
            unregisterReceiver(updateLiveRates);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
