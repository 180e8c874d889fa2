/*
 * Holds one symbol's quote line and display flags, built either from a SOAP response object or
 * from a database cursor row. The two constructors fill different sets of fields: the SOAP path
 * forces the local visibility flags and leaves the bid and ask status fields null, while the
 * cursor path reads those statuses. Neither constructor sets Status. Values stay as strings except
 * OrderNo, and after construction fields change only through their setters.
 */
package com.melvenex.models;

import android.database.Cursor;

import org.ksoap2.serialization.SoapObject;

public class SymbolModel {
    private String SymbolId;
    private String Symbol;
    private String Bid;
    private String Ask;
    private String High;
    private String Low;
    private String premium;
    private String Stock;
    private String ProductType;
    private String isVisible;
    private String isDisplay;
    private String W_display;
    private String Status;
    private String Source;
    private String bidStatus;
    private String askStatus;
    private int OrderNo;

    public SymbolModel() {

    }

    /**
     * Copies each named property's toString text into the fields. The server's SellPremium becomes
     * premium and its IsDisplay goes to W_display, while isVisible and isDisplay are fixed to
     * "true" and "1" whatever the response says. Status, bidStatus and askStatus are left null.
     */
    public SymbolModel(SoapObject object) {
        SymbolId = object.getProperty("SymbolId").toString();
        Symbol = object.getProperty("Symbol").toString();
        Bid = object.getProperty("Bid").toString();
        Ask = object.getProperty("Ask").toString();
        High = object.getProperty("High").toString();
        Low = object.getProperty("Low").toString();
        premium = object.getProperty("SellPremium").toString();
        Stock = object.getProperty("Stock").toString();
        ProductType = object.getProperty("ProductType").toString();
        isVisible = "true";
        isDisplay = "1";
        W_display = object.getProperty("IsDisplay").toString();
        Source = object.getProperty("Source").toString();
        // OrderNo arrives as text and is parsed, so "12" becomes 12. Text that is not a whole
        // number makes Integer.valueOf throw NumberFormatException, and construction fails.
        OrderNo = Integer.valueOf(object.getProperty("OrderNo").toString());
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must already be on a row and
     * each named column must be in its projection. Unlike the SOAP path, it takes isVisible and
     * isDisplay from stored columns and fills bidStatus and askStatus; Status is still not set.
     */
    public SymbolModel(Cursor cursor) {
        SymbolId = cursor.getString(cursor.getColumnIndex("symbol_id"));
        Symbol = cursor.getString(cursor.getColumnIndex("symbol"));
        Bid = cursor.getString(cursor.getColumnIndex("bid"));
        Ask = cursor.getString(cursor.getColumnIndex("ask"));
        High = cursor.getString(cursor.getColumnIndex("high"));
        Low = cursor.getString(cursor.getColumnIndex("low"));
        premium = cursor.getString(cursor.getColumnIndex("premium"));
        Stock = cursor.getString(cursor.getColumnIndex("stock"));
        ProductType = cursor.getString(cursor.getColumnIndex("product_type"));
        isVisible = cursor.getString(cursor.getColumnIndex("is_visible"));
        isDisplay = cursor.getString(cursor.getColumnIndex("is_display"));
        W_display = cursor.getString(cursor.getColumnIndex("W_display"));
        Source = cursor.getString(cursor.getColumnIndex("source"));
        bidStatus = cursor.getString(cursor.getColumnIndex("bid_status"));
        askStatus = cursor.getString(cursor.getColumnIndex("ask_status"));
        OrderNo = cursor.getInt(cursor.getColumnIndex("order_number"));

    }

    public int getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(int orderNo) {
        OrderNo = orderNo;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getSymbolId() {
        return SymbolId;
    }

    public void setSymbolId(String symbolId) {
        SymbolId = symbolId;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public String getBid() {
        return Bid;
    }

    public void setBid(String bid) {
        Bid = bid;
    }

    public String getAsk() {
        return Ask;
    }

    public void setAsk(String ask) {
        Ask = ask;
    }

    public String getHigh() {
        return High;
    }

    public void setHigh(String high) {
        High = high;
    }

    public String getLow() {
        return Low;
    }

    public void setLow(String low) {
        Low = low;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * W_display holds the display flag taken from the server's IsDisplay property. It is kept
     * apart from isDisplay, which the SOAP constructor always sets to "1".
     */
    public String getW_display() {
        return W_display;
    }

    public void setW_display(String w_display) {
        W_display = w_display;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }

    /**
     * Null for objects built from a SOAP response; only the cursor constructor or the setter gives
     * it a value.
     */
    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = bidStatus;
    }

    public String getAskStatus() {
        return askStatus;
    }

    public void setAskStatus(String askStatus) {
        this.askStatus = askStatus;
    }
}
