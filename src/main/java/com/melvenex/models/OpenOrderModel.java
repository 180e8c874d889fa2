/*
 * Copies one open order table row into strings when it is built and exposes them read-only. With
 * no setters, a model is a snapshot and does not follow later changes to the row. Being
 * Serializable, that snapshot is what the receiving screen sees, including the current rate and
 * the pandl value as they stood when the model was built.
 */
package com.melvenex.models;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A row of the open order table: an open position, a pending limit order or a request order.
 * Serializable so that it can travel to the close, update and delete screens as an intent extra.
 */
public class OpenOrderModel implements Serializable {
    /**
     * Kept fixed so that a model written into an intent reads back under the same class even after
     * its fields change.
     */
    private static final long serialVersionUID = 1L;

    private String strOrderID;
    private String strDealNo;
    private String strSymbolID;
    private String strSymbolName;
    private String strRate;
    private String strVolume;
    private String strTradeType;
    private String strMargin;
    private String strPandL;
    private String strCurrentRate;
    private String strDateTime;
    private String pendingLimit;

    /**
     * Builds from the current row, which the caller must position first.
     */
    public OpenOrderModel(Cursor cursor) {
        // getColumnIndex returns -1 for a column missing from the cursor, and getString(-1) throws
        // on standard cursors. The query that builds this cursor must therefore select all twelve
        // columns read here.
        strOrderID = cursor.getString(cursor.getColumnIndex("order_id"));
        strDealNo = cursor.getString(cursor.getColumnIndex("deal_no"));
        strSymbolID = cursor.getString(cursor.getColumnIndex("symbol_id"));
        strSymbolName = cursor.getString(cursor.getColumnIndex("symbol_name"));
        strRate = cursor.getString(cursor.getColumnIndex("rate"));
        strVolume = cursor.getString(cursor.getColumnIndex("volume"));
        strTradeType = cursor.getString(cursor.getColumnIndex("trade_type"));
        strMargin = cursor.getString(cursor.getColumnIndex("margin"));
        strPandL = cursor.getString(cursor.getColumnIndex("pandl"));
        strCurrentRate = cursor.getString(cursor.getColumnIndex("current_rate"));
        strDateTime = cursor.getString(cursor.getColumnIndex("date_time"));
        // pending_limit holds the limit price that the update popup shows and edits. getString
        // returns null for a null column, so that null stays null here.
        pendingLimit = cursor.getString(cursor.getColumnIndex("pending_limit"));
    }

    public String getStrOrderID() {
        return strOrderID;
    }

    public String getStrDealNo() {
        return strDealNo;
    }

    public String getStrSymbolID() {
        return strSymbolID;
    }

    public String getStrSymbolName() {
        return strSymbolName;
    }

    public String getStrRate() {
        return strRate;
    }

    public String getStrVolume() {
        return strVolume;
    }

    public String getStrTradeType() {
        return strTradeType;
    }

    public String getStrMargin() {
        return strMargin;
    }

    public String getStrPandL() {
        return strPandL;
    }

    public String getStrCurrentRate() {
        return strCurrentRate;
    }

    public String getStrDateTime() {
        return strDateTime;
    }

    public String getPendingLimit() {
        return pendingLimit;
    }
}
