/*
 * Displays contact numbers, an address, an email and a website read from SessionManager
 * preferences, and hides each card whose value is empty. onCreate inflates the layout, binds the
 * views in initView and fills them in updateData. While the activity is resumed, a receiver
 * registered for the "updateLiveRates" broadcast reruns updateData, so newly saved values appear
 * without reopening the screen. The eight number TextViews share one click listener that dials the
 * number cached in the matching uppercase field, so updateData must have filled those fields
 * before any tap is handled.
 */
package com.melvenex.terminalPart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

public class ContactUsNewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Source of every displayed value; created in initView, so updateData cannot run before
     * initView.
     */
    private SessionManager utils;
    private Context context;
    private TextView booking1, contact1, contact2, delivery1, delivery2, general1, account1, account2, call_us, address, email, web;
    private CardView booking_layout, contact_layout, delivery_layout, general_layout, account_layout, call_us_layout, address_layout, email_layout, web_layout;
    /**
     * Cached preference values from the last updateData run; onClick dials these instead of
     * reading the TextViews, so a tap always uses the value that was loaded with the text on
     * screen.
     */
    String BOOKING1, CONTACT1, CONTACT2, DELIVERY1, DELIVERY2, GENERAL1, ACCOUNT1, ACCOUNT2, CALL_US, ADDRESS, EMAIL, WEB;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_new);

        // initView must come first because it creates utils and binds every view that updateData
        // reads and writes.
        initView();
        updateData();
    }

    private void initView() {
        context = this;
        utils = new SessionManager(context);

        // Only the eight phone-number TextViews register this activity as their click listener;
        // call_us, address, email and web are display-only.
        booking_layout = (CardView) findViewById(R.id.booking_layout);
        booking1 = (TextView) findViewById(R.id.booking1);
        booking1.setOnClickListener(this);

        contact_layout = (CardView) findViewById(R.id.contact_layout);
        contact1 = (TextView) findViewById(R.id.contact1);
        contact1.setOnClickListener(this);
        contact2 = (TextView) findViewById(R.id.contact2);
        contact2.setOnClickListener(this);

        delivery_layout = (CardView) findViewById(R.id.delivery_layout);
        delivery1 = (TextView) findViewById(R.id.delivery1);
        delivery1.setOnClickListener(this);
        delivery2 = (TextView) findViewById(R.id.delivery2);
        delivery2.setOnClickListener(this);

        general_layout = (CardView) findViewById(R.id.general_layout);
        general1 = (TextView) findViewById(R.id.general1);
        general1.setOnClickListener(this);

        account_layout = (CardView) findViewById(R.id.account_layout);
        account1 = (TextView) findViewById(R.id.account1);
        account1.setOnClickListener(this);
        account2 = (TextView) findViewById(R.id.account2);
        account2.setOnClickListener(this);

        call_us_layout = (CardView) findViewById(R.id.call_us_layout);
        call_us = (TextView) findViewById(R.id.call_us);

        address_layout = (CardView) findViewById(R.id.address_layout);
        address = (TextView) findViewById(R.id.address);

        email_layout = (CardView) findViewById(R.id.email_layout);
        email = (TextView) findViewById(R.id.email);

        web_layout = (CardView) findViewById(R.id.web_layout);
        web = (TextView) findViewById(R.id.web);
    }

    /**
     * Lets another part of the app push fresh contact data while this screen is visible; it simply
     * reloads everything from preferences.
     */
    private BroadcastReceiver updateContacts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    /**
     * Reloads all values and sets visibility for each section. A single-number card is hidden when
     * its value is empty. A two-number card is hidden only when both are empty; otherwise each row
     * is shown or hidden on its own. For example, ContactNo1 "" and ContactNo2 "12345" give a
     * visible contact card with contact1 gone and contact2 showing 12345. Both branches set
     * visibility explicitly because this method reruns on broadcast, and a card hidden earlier
     * must reappear when its value arrives.
     */
    private void updateData() {
        BOOKING1 = utils.getPrefrence("BookingNo", "");
        CONTACT1 = utils.getPrefrence("ContactNo1", "");
        CONTACT2 = utils.getPrefrence("ContactNo2", "");
        DELIVERY1 = utils.getPrefrence("DeliveryNo1", "");
        DELIVERY2 = utils.getPrefrence("DeliveryNo2", "");
        GENERAL1 = utils.getPrefrence("GeneralNo", "");
        ACCOUNT1 = utils.getPrefrence("AccountsNo1", "");
        ACCOUNT2 = utils.getPrefrence("AccountsNo2", "");
        // Reads "ContactNo", a key separate from ContactNo1 and ContactNo2, and shown on its own
        // card without a click handler.
        CALL_US = utils.getPrefrence("ContactNo", "");
        // The stored address uses "~" as a line separator, so "Street 1~City" is shown as two
        // lines.
        ADDRESS = utils.getPrefrence("Address", "").replaceAll("~", "\n");
        EMAIL = utils.getPrefrence("Email", "");
        WEB = utils.getPrefrence("WebSite", "");

        if (Functions.checkForEmpty(BOOKING1)) {
            booking_layout.setVisibility(View.GONE);
        } else {
            booking_layout.setVisibility(View.VISIBLE);
            booking1.setText(BOOKING1);
        }
        if (Functions.checkForEmpty(CONTACT1) && Functions.checkForEmpty(CONTACT2)) {
            contact_layout.setVisibility(View.GONE);
        } else {
            contact_layout.setVisibility(View.VISIBLE);
            if (Functions.checkForEmpty(CONTACT1)) {
                contact1.setVisibility(View.GONE);
            } else {
                contact1.setVisibility(View.VISIBLE);
                contact1.setText(CONTACT1);
            }
            if (Functions.checkForEmpty(CONTACT2)) {
                contact2.setVisibility(View.GONE);
            } else {
                contact2.setVisibility(View.VISIBLE);
                contact2.setText(CONTACT2);
            }
        }
        if (Functions.checkForEmpty(DELIVERY1) && Functions.checkForEmpty(DELIVERY2)) {
            delivery_layout.setVisibility(View.GONE);
        } else {
            delivery_layout.setVisibility(View.VISIBLE);
            if (Functions.checkForEmpty(DELIVERY1)) {
                delivery1.setVisibility(View.GONE);
            } else {
                delivery1.setVisibility(View.VISIBLE);
                delivery1.setText(DELIVERY1);
            }
            if (Functions.checkForEmpty(DELIVERY2)) {
                delivery2.setVisibility(View.GONE);
            } else {
                delivery2.setVisibility(View.VISIBLE);
                delivery2.setText(DELIVERY2);
            }
        }
        if (Functions.checkForEmpty(GENERAL1)) {
            general_layout.setVisibility(View.GONE);
        } else {
            general_layout.setVisibility(View.VISIBLE);
            general1.setText(GENERAL1);
        }
        if (Functions.checkForEmpty(ACCOUNT1) && Functions.checkForEmpty(ACCOUNT2)) {
            account_layout.setVisibility(View.GONE);
        } else {
            account_layout.setVisibility(View.VISIBLE);
            if (Functions.checkForEmpty(ACCOUNT1)) {
                account1.setVisibility(View.GONE);
            } else {
                account1.setVisibility(View.VISIBLE);
                account1.setText(ACCOUNT1);
            }
            if (Functions.checkForEmpty(ACCOUNT2)) {
                account2.setVisibility(View.GONE);
            } else {
                account2.setVisibility(View.VISIBLE);
                account2.setText(ACCOUNT2);
            }
        }
        if (Functions.checkForEmpty(CALL_US)) {
            call_us_layout.setVisibility(View.GONE);
        } else {
            call_us_layout.setVisibility(View.VISIBLE);
            call_us.setText(CALL_US);
        }
        if (Functions.checkForEmpty(ADDRESS)) {
            address_layout.setVisibility(View.GONE);
        } else {
            address_layout.setVisibility(View.VISIBLE);
            address.setText(ADDRESS);
        }
        if (Functions.checkForEmpty(EMAIL)) {
            email_layout.setVisibility(View.GONE);
        } else {
            email_layout.setVisibility(View.VISIBLE);
            email.setText(EMAIL);
        }
        if (Functions.checkForEmpty(WEB)) {
            web_layout.setVisibility(View.GONE);
        } else {
            web_layout.setVisibility(View.VISIBLE);
            web.setText(WEB);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The host screen's title is set through a static call each time this activity comes to
        // the foreground.
        MainActivityTerminal.setTitle("Contact us");

        // Registered here and unregistered in onPause, so broadcasts update the view only while
        // the activity is in the foreground and the receiver is never left registered across a
        // pause.
        registerReceiver(updateContacts, new IntentFilter("updateLiveRates"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the exception is caught and only logged, so onPause always completes.
        try {
            unregisterReceiver(updateContacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id to the cached number for that row. Rows with empty values are
        // hidden by updateData, so in practice taps reach only rows that show a number.
        switch (v.getId()) {
            case R.id.booking1:
                Functions.call(context, BOOKING1);
                break;
            case R.id.contact1:
                Functions.call(context, CONTACT1);
                break;
            case R.id.contact2:
                Functions.call(context, CONTACT2);
                break;
            case R.id.delivery1:
                Functions.call(context, DELIVERY1);
                break;
            case R.id.delivery2:
                Functions.call(context, DELIVERY2);
                break;
            case R.id.general1:
                Functions.call(context, GENERAL1);
                break;
            case R.id.account1:
                Functions.call(context, ACCOUNT1);
                break;
            case R.id.account2:
                Functions.call(context, ACCOUNT2);
                break;
        }
    }
}
