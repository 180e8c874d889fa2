/*
 * Holds the full set of trading details for one symbol as plain fields. They are filled either
 * through setters after the no-argument constructor, or all at once from the current row of a
 * database cursor. The cursor constructor copies each column by name into the matching field
 * through its setter, so values come back exactly as read, mostly as text, with no parsing or
 * checking. The four gold and silver premium fields are not read from the cursor and stay null
 * until their setters are called.
 */
package com.melvenex.models;

import android.database.Cursor;

public class SymbolDetailsModel {
    /**
     * Most values, including prices such as Ask and Bid, are kept as the raw strings read from the
     * cursor, so any arithmetic on them needs the caller to parse them first.
     */
    private String SymbolID, SecurityID, Symbol, Ask, Bid,
            Status, Datetime, Date, Time, isVisible,
            isDisplay, BackgroundColor;
    /**
     * Filled from the order_id column and separate from OrderNo, which comes from order_number, so
     * the two must not be used interchangeably.
     */
    private int orderid;
    private int OrderNo;
    private String Source;
    /**
     * The four premium fields below are set only through their setters; the cursor constructor
     * reads no column for them, so a model built from a row holds null here.
     */
    private String GoldBidPremium;
    private String GoldAskPremium;
    private String SilverBidPremium;
    private String SilverAskPremium;
    private String Description;
    private String Execution;
    private String Currency;
    private String Trade;
    private String MaximumLots;
    private String Orders;
    private String Limit_StopLevel;
    private String FreeZeLevel;
    private String ContractSize;
    private String InitialMargin;
    private String Maintenance;
    private String Hedged;
    private String Percentage;
    private String TickSize;
    private String TickPrice;
    private String MarginCalculation;
    private String ProfitCalculation;
    /**
     * Loaded from the is_market_closed column; the field and accessor keep the spelling shown, so
     * search for that spelling when tracing its uses.
     */
    private String IsMareketClosed;
    private String BidExchangeRate;
    private String AskExchangeRate;
    private String High;
    private String Low;
    private String Gram;
    private String SymbolRateType;
    private String SymbolTradeSecondQuote;

    /**
     * Leaves every String field null and both int fields at 0 until callers fill them through the
     * setters.
     */
    public SymbolDetailsModel() {

    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
     * first and keeps ownership of it; the position is not changed and the cursor is not closed
     * here. Each column is looked up by name, and getColumnIndex gives -1 for a name missing from
     * the query's columns, so every listed column must be in the projection. Values pass through
     * the setters, so any logic later added to a setter also runs while loading.
     */
    public SymbolDetailsModel(Cursor cursor) {
        setSymbolID(cursor.getString(cursor.getColumnIndex("symbol_id")));
        setSecurityID(cursor.getString(cursor.getColumnIndex("security_id")));
        setSymbol(cursor.getString(cursor.getColumnIndex("symbol")));
        setMaximumLots(cursor.getString(cursor.getColumnIndex("maximum_lots")));
        setAsk(cursor.getString(cursor.getColumnIndex("ask")));
        setBid(cursor.getString(cursor.getColumnIndex("bid")));
        setStatus(cursor.getString(cursor.getColumnIndex("status")));
        setDatetime(cursor.getString(cursor.getColumnIndex("date_time")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        setTime(cursor.getString(cursor.getColumnIndex("time")));
        setIsVisible(cursor.getString(cursor.getColumnIndex("is_visible")));
        setIsDisplay(cursor.getString(cursor.getColumnIndex("is_display")));
        // order_id and order_number are the only columns read as integers; every other column is
        // read as text.
        setOrderid(cursor.getInt(cursor.getColumnIndex("order_id")));
        setDescription(cursor.getString(cursor.getColumnIndex("description")));
        setExecution(cursor.getString(cursor.getColumnIndex("execution")));
        setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        setTrade(cursor.getString(cursor.getColumnIndex("trade")));
        setBackgroundColor(cursor.getString(cursor.getColumnIndex("background_color")));
        setOrders(cursor.getString(cursor.getColumnIndex("orders")));
        setLimit_StopLevel(cursor.getString(cursor.getColumnIndex("limit_stop_level")));
        setFreeZeLevel(cursor.getString(cursor.getColumnIndex("freeze_level")));
        setContractSize(cursor.getString(cursor.getColumnIndex("contract_size")));
        setInitialMargin(cursor.getString(cursor.getColumnIndex("initial_margin")));
        setMaintenance(cursor.getString(cursor.getColumnIndex("maintenance")));
        setHedged(cursor.getString(cursor.getColumnIndex("hedged")));
        setPercentage(cursor.getString(cursor.getColumnIndex("percentage")));
        setTickSize(cursor.getString(cursor.getColumnIndex("tick_size")));
        setTickPrice(cursor.getString(cursor.getColumnIndex("tick_price")));
        setMarginCalculation(cursor.getString(cursor.getColumnIndex("margin_calculation")));
        setProfitCalculation(cursor.getString(cursor.getColumnIndex("profit_calculation")));
        setIsMareketClosed(cursor.getString(cursor.getColumnIndex("is_market_closed")));
        setBidExchangeRate(cursor.getString(cursor.getColumnIndex("bid_exchange_rate")));
        setAskExchangeRate(cursor.getString(cursor.getColumnIndex("ask_exchange_rate")));
        setHigh(cursor.getString(cursor.getColumnIndex("high")));
        setLow(cursor.getString(cursor.getColumnIndex("low")));
        setGram(cursor.getString(cursor.getColumnIndex("gram")));
        setSymbolRateType(cursor.getString(cursor.getColumnIndex("symbol_rate_type")));
        setSymbolTradeSecondQuote(cursor.getString(cursor.getColumnIndex("symbol_trade_second_quote")));
        setOrderNo(cursor.getInt(cursor.getColumnIndex("order_number")));
        setSource(cursor.getString(cursor.getColumnIndex("source")));
    }


    /**
     * The setter below is the only way this premium gets a value, since it is absent from the
     * cursor mapping.
     */
    public String getGoldBidPremium() {
        return GoldBidPremium;
    }

    public void setGoldBidPremium(String goldBidPremium) {
        GoldBidPremium = goldBidPremium;
    }

    public String getGoldAskPremium() {
        return GoldAskPremium;
    }

    public void setGoldAskPremium(String goldAskPremium) {
        GoldAskPremium = goldAskPremium;
    }

    public String getSilverBidPremium() {
        return SilverBidPremium;
    }

    public void setSilverBidPremium(String silverBidPremium) {
        SilverBidPremium = silverBidPremium;
    }

    public String getSilverAskPremium() {
        return SilverAskPremium;
    }

    public void setSilverAskPremium(String silverAskPremium) {
        SilverAskPremium = silverAskPremium;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    /**
     * Value from the order_number column, distinct from getOrderid, which returns the order_id
     * column.
     */
    public int getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(int orderNo) {
        OrderNo = orderNo;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getSymbolID() {
        return SymbolID;
    }

    public void setSymbolID(String symbolID) {
        SymbolID = symbolID;
    }

    public String getSecurityID() {
        return SecurityID;
    }

    public void setSecurityID(String securityID) {
        SecurityID = securityID;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    /**
     * Returned as the text read from maximum_lots; no lot limit is checked or enforced in this
     * class.
     */
    public String getMaximumLots() {
        return MaximumLots;
    }

    public void setMaximumLots(String maximumLots) {
        MaximumLots = maximumLots;
    }

    public String getAsk() {
        return Ask;
    }

    public void setAsk(String ask) {
        Ask = ask;
    }

    public String getBid() {
        return Bid;
    }

    public void setBid(String bid) {
        Bid = bid;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Datetime, Date and Time are loaded from three separate columns and are not derived from one
     * another, so changing one through its setter leaves the other two as they were.
     */
    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    /**
     * Returns the is_visible text as stored rather than a boolean, so callers compare strings; the
     * model itself gives the value no meaning.
     */
    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getExecution() {
        return Execution;
    }

    public void setExecution(String execution) {
        Execution = execution;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getTrade() {
        return Trade;
    }

    public void setTrade(String trade) {
        Trade = trade;
    }

    /**
     * Kept as the stored text; no conversion to a color value happens in this class.
     */
    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }

    public String getOrders() {
        return Orders;
    }

    public void setOrders(String orders) {
        Orders = orders;
    }

    /**
     * Backed by the limit_stop_level column.
     */
    public String getLimit_StopLevel() {
        return Limit_StopLevel;
    }

    public void setLimit_StopLevel(String limit_StopLevel) {
        Limit_StopLevel = limit_StopLevel;
    }

    /**
     * Backed by the freeze_level column; the accessor spelling differs from the column name.
     */
    public String getFreeZeLevel() {
        return FreeZeLevel;
    }

    public void setFreeZeLevel(String freeZeLevel) {
        FreeZeLevel = freeZeLevel;
    }

    public String getContractSize() {
        return ContractSize;
    }

    public void setContractSize(String contractSize) {
        ContractSize = contractSize;
    }

    public String getInitialMargin() {
        return InitialMargin;
    }

    public void setInitialMargin(String initialMargin) {
        InitialMargin = initialMargin;
    }

    public String getMaintenance() {
        return Maintenance;
    }

    public void setMaintenance(String maintenance) {
        Maintenance = maintenance;
    }

    public String getHedged() {
        return Hedged;
    }

    public void setHedged(String hedged) {
        Hedged = hedged;
    }

    public String getPercentage() {
        return Percentage;
    }

    public void setPercentage(String percentage) {
        Percentage = percentage;
    }

    public String getTickSize() {
        return TickSize;
    }

    public void setTickSize(String tickSize) {
        TickSize = tickSize;
    }

    public String getTickPrice() {
        return TickPrice;
    }

    public void setTickPrice(String tickPrice) {
        TickPrice = tickPrice;
    }

    public String getMarginCalculation() {
        return MarginCalculation;
    }

    public void setMarginCalculation(String marginCalculation) {
        MarginCalculation = marginCalculation;
    }

    public String getProfitCalculation() {
        return ProfitCalculation;
    }

    public void setProfitCalculation(String profitCalculation) {
        ProfitCalculation = profitCalculation;
    }

    /**
     * Returns the raw is_market_closed text; deciding what counts as closed is left to the caller.
     */
    public String getIsMareketClosed() {
        return IsMareketClosed;
    }

    public void setIsMareketClosed(String isMareketClosed) {
        IsMareketClosed = isMareketClosed;
    }

    public String getBidExchangeRate() {
        return BidExchangeRate;
    }

    public void setBidExchangeRate(String bidExchangeRate) {
        BidExchangeRate = bidExchangeRate;
    }

    public String getAskExchangeRate() {
        return AskExchangeRate;
    }

    public void setAskExchangeRate(String askExchangeRate) {
        AskExchangeRate = askExchangeRate;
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

    public String getGram() {
        return Gram;
    }

    public void setGram(String gram) {
        Gram = gram;
    }

    public String getSymbolRateType() {
        return SymbolRateType;
    }

    public void setSymbolRateType(String symbolRateType) {
        SymbolRateType = symbolRateType;
    }

    /**
     * Returns the text read from symbol_trade_second_quote, held as a string like the other quote
     * fields.
     */
    public String getSymbolTradeSecondQuote() {
        return SymbolTradeSecondQuote;
    }

    public void setSymbolTradeSecondQuote(String symbolTradeSecondQuote) {
        SymbolTradeSecondQuote = symbolTradeSecondQuote;
    }


}
