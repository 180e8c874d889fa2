package com.melvenex.models;

import android.database.Cursor;

/**
 * The logged-in account's row of the login table, as far as the trade checks read it.
 */
public class LoginModel {
    private String tradeStatus;
    private String readOnlyPassword;
    private String setMargin;
    private String serverTime;
    private String globalTradeBit;

    /**
     * Builds from the current row, which the caller must position first.
     */
    public LoginModel(Cursor cursor) {
        tradeStatus = cursor.getString(cursor.getColumnIndex("trade_status"));
        readOnlyPassword = cursor.getString(cursor.getColumnIndex("readonly_password"));
        setMargin = cursor.getString(cursor.getColumnIndex("set_margin"));
        serverTime = cursor.getString(cursor.getColumnIndex("server_time"));
        globalTradeBit = cursor.getString(cursor.getColumnIndex("global_trade_bit"));
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getReadOnlyPassword() {
        return readOnlyPassword;
    }

    public String getSetMargin() {
        return setMargin;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getGlobalTradeBit() {
        return globalTradeBit;
    }
}
