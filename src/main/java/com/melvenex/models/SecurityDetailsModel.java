package com.melvenex.models;

import android.database.Cursor;

/**
 * A row of the security details table: whether trading is allowed and the lot limits.
 */
public class SecurityDetailsModel {
    private String trade;
    private String minimumLots;
    private String maximumLots;

    /**
     * Empty model, returned when no row matches.
     */
    public SecurityDetailsModel() {

    }

    /**
     * Builds from the current row, which the caller must position first.
     */
    public SecurityDetailsModel(Cursor cursor) {
        trade = cursor.getString(cursor.getColumnIndex("trade"));
        minimumLots = cursor.getString(cursor.getColumnIndex("minimum_lots"));
        maximumLots = cursor.getString(cursor.getColumnIndex("maximum_lots"));
    }

    public String getTrade() {
        return trade;
    }

    public String getMinimumLots() {
        return minimumLots;
    }

    public String getMaximumLots() {
        return maximumLots;
    }
}
