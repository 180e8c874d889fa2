/*
 * Shows the bullion contact details stored in SessionManager preferences as a page of cards, and
 * dials a number when one of the phone entries is tapped. onCreate binds every card and text view,
 * then calls updateData, which reads each preference and shows or hides the matching cards. While
 * the activity is resumed, a receiver for the "updateLiveRates" action reruns updateData, so the
 * page picks up new values without being reopened. onClick dials from the String fields that
 * updateData last filled, so the text shown and the number dialled come from the same read.
 */
package com.melvenex.bullionPart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

/**
 * Acts as the click listener for its own number views, so one onClick switch covers all eight
 * numbers that can be dialled.
 */
public class ContactUsBullionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each CardView wraps one contact group and is hidden when all of its values are empty; the
     * TextViews inside it show the single values.
     */
    CardView booking_layout;
    TextView booking1;
    CardView contact_layout;
    TextView contact1, contact2;
    CardView delivery_layout;
    TextView delivery1, delivery2;
    CardView general_layout;
    TextView general1;
    CardView account_layout;
    TextView account1, account2;
    CardView call_us_layout;
    TextView call_us;
    CardView address_layout;
    TextView address;
    CardView email_layout;
    TextView email;
    CardView web_layout;
    TextView web;

    /**
     * Copies of the preference values; a key that is not set reads as an empty string because
     * getPrefrence is given "" as its default.
     */
    String BOOKING1;
    String CONTACT1, CONTACT2;
    String DELIVERY1, DELIVERY2;
    String GENERAL1;
    String ACCOUNT1, ACCOUNT2;
    String CALL_US;
    String ADDRESS;
    String EMAIL;
    String WEB;

    SessionManager utils;
    Context context;

    /**
     * Registered in onResume and removed in onPause, so refreshes only happen while the page is in
     * front; it listens for the same "updateLiveRates" action that LiveRates listens for.
     */
    private BroadcastReceiver updateContacts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        context = this;
        // SessionManager must exist before updateData, at the end of onCreate, reads the
        // preferences.
        utils = new SessionManager(context);
        booking_layout = findViewById(R.id.booking_layout);
        booking1 = findViewById(R.id.booking1);
        // Only the number views get this listener; call_us, address, email and web are shown but
        // are not handled by onClick.
        booking1.setOnClickListener(this);

        contact_layout = findViewById(R.id.contact_layout);
        contact1 = findViewById(R.id.contact1);
        contact1.setOnClickListener(this);

        contact2 = findViewById(R.id.contact2);
        contact2.setOnClickListener(this);

        delivery_layout = findViewById(R.id.delivery_layout);
        delivery1 = findViewById(R.id.delivery1);
        delivery1.setOnClickListener(this);

        delivery2 = findViewById(R.id.delivery2);
        delivery2.setOnClickListener(this);

        general_layout = findViewById(R.id.general_layout);
        general1 = findViewById(R.id.general1);
        general1.setOnClickListener(this);

        account_layout = findViewById(R.id.account_layout);

        account1 = findViewById(R.id.account1);
        account1.setOnClickListener(this);

        account2 = findViewById(R.id.account2);
        account2.setOnClickListener(this);

        call_us_layout = findViewById(R.id.call_us_layout);
        call_us = findViewById(R.id.call_us);

        address_layout = findViewById(R.id.address_layout);
        address = findViewById(R.id.address);

        email_layout = findViewById(R.id.email_layout);
        email = findViewById(R.id.email);

        web_layout = findViewById(R.id.web_layout);
        web = findViewById(R.id.web);

        // The first fill happens only here, not in onResume, so after a pause and resume the page
        // keeps its old values until a broadcast arrives.
        updateData();
    }

    /**
     * Sections with one value show when that value is not empty. Paired sections show when at
     * least one of the two values is not empty, and then hide each empty member on its own.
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
        CALL_US = utils.getPrefrence("ContactNo", "");
        ADDRESS = utils.getPrefrence("Address", "");
        // Stored addresses use "~" as a line separator, so "A~B" becomes "A" and "B" on two lines;
        // replaceAll takes a regex, but "~" has no special meaning in one.
        String newAddress = ADDRESS.replaceAll("~", "\n");
        ADDRESS = newAddress;

        EMAIL = utils.getPrefrence("Email", "");
        WEB = utils.getPrefrence("WebSite", "");

        if (!Functions.checkForEmpty(BOOKING1)) {
            booking_layout.setVisibility(View.VISIBLE);
            booking1.setText(BOOKING1);
        } else {
            booking_layout.setVisibility(View.GONE);
        }

        // Negated AND: the card hides only when both values are empty. Example: with CONTACT1 ""
        // and CONTACT2 set, the card is visible, contact1 is gone and contact2 shows its number.
        if (!(Functions.checkForEmpty(CONTACT1) && Functions.checkForEmpty(CONTACT2))) {
            contact_layout.setVisibility(View.VISIBLE);
            if (!Functions.checkForEmpty(CONTACT1)) {
                contact1.setVisibility(View.VISIBLE);
                contact1.setText(CONTACT1);
            } else {
                contact1.setVisibility(View.GONE);
            }
            if (!Functions.checkForEmpty(CONTACT2)) {
                contact2.setVisibility(View.VISIBLE);
                contact2.setText(CONTACT2);
            } else {
                contact2.setVisibility(View.GONE);
            }
        } else {
            contact_layout.setVisibility(View.GONE);
        }

        if (!(Functions.checkForEmpty(DELIVERY1) && Functions.checkForEmpty(DELIVERY2))) {
            delivery_layout.setVisibility(View.VISIBLE);
            if (!Functions.checkForEmpty(DELIVERY1)) {
                delivery1.setVisibility(View.VISIBLE);
                delivery1.setText(DELIVERY1);
            } else {
                delivery1.setVisibility(View.GONE);
            }
            if (!Functions.checkForEmpty(DELIVERY2)) {
                delivery2.setVisibility(View.VISIBLE);
                delivery2.setText(DELIVERY2);
            } else {
                delivery2.setVisibility(View.GONE);
            }
        } else {
            delivery_layout.setVisibility(View.GONE);
        }

        if (!Functions.checkForEmpty(GENERAL1)) {
            general_layout.setVisibility(View.VISIBLE);
            general1.setText(GENERAL1);
        } else {
            general_layout.setVisibility(View.GONE);
        }

        // Same pair rule as contacts and deliveries, applied to the two accounts numbers.
        if (!(Functions.checkForEmpty(ACCOUNT1) && Functions.checkForEmpty(ACCOUNT2))) {
            account_layout.setVisibility(View.VISIBLE);
            if (!Functions.checkForEmpty(ACCOUNT1)) {
                account1.setVisibility(View.VISIBLE);
                account1.setText(ACCOUNT1);
            } else {
                account1.setVisibility(View.GONE);
            }
            if (!Functions.checkForEmpty(ACCOUNT2)) {
                account2.setVisibility(View.VISIBLE);
                account2.setText(ACCOUNT2);
            } else {
                account2.setVisibility(View.GONE);
            }
        } else {
            account_layout.setVisibility(View.GONE);
        }

        // The call_us value comes from the "ContactNo" key, which is separate from "ContactNo1"
        // and "ContactNo2".
        if (!Functions.checkForEmpty(CALL_US)) {
            call_us_layout.setVisibility(View.VISIBLE);
            call_us.setText(CALL_US);
        } else {
            call_us_layout.setVisibility(View.GONE);
        }

        if (!Functions.checkForEmpty(ADDRESS)) {
            address_layout.setVisibility(View.VISIBLE);
            address.setText(ADDRESS);
        } else {
            address_layout.setVisibility(View.GONE);
        }

        if (!Functions.checkForEmpty(EMAIL)) {
            email_layout.setVisibility(View.VISIBLE);
            email.setText(EMAIL);
        } else {
            email_layout.setVisibility(View.GONE);
        }

        if (!Functions.checkForEmpty(WEB)) {
            web_layout.setVisibility(View.VISIBLE);
            web.setText(WEB);
        } else {
            web_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so pressing back does not finish this activity; it
        // only passes selection index 0 to MainActivity.setSelection.
        MainActivity.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(updateContacts, new IntentFilter("updateLiveRates"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps onPause from crashing in that case.
            unregisterReceiver(updateContacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Views set to GONE receive no taps, so only numbers that updateData displayed reach
        // Functions.call.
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
