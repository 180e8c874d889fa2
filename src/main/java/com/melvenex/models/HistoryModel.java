/*
 * Holds one history row as plain strings, filled field by field through setters and read back
 * through getters. No value is parsed or checked here, so numeric fields such as rate, volume,
 * close price and p_l keep the text they were set with. Any caller doing arithmetic on them must
 * parse that text itself.
 */
package com.melvenex.models;

import java.io.Serializable;

/**
 * One row of the account history (a closed or deleted order, a deposit or a withdrawal), as the
 * history service returns it. Serializable so the list can be handed to the history tabs.
 */
public class HistoryModel implements Serializable {
    /**
     * Kept fixed so that a serialized list still reads back after fields are added or removed.
     * Change it only when old serialized rows must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts null and stays null until its setter runs, so a getter returns null for
     * any value that was never set, not an empty string.
     */
    private String closeOrderID;
    private String dealNo;
    private String loginID;
    private String userName;
    private String symbolID;
    private String symbolName;
    private String rate;
    private String ip;
    private String mac;
    private String volume;
    private String openTradeDateTime;
    private String symbolDisplayRateType;
    private String tradeType;
    private String tradeFrom;
    private String closeDateTime;
    private String closePrice;
    private String p_l;
    private String comment;
    private String margin;

    public void setCloseOrderID(String closeOrderID) {
        this.closeOrderID = closeOrderID;
    }

    public String getDealNo() {
        return dealNo;
    }

    public void setDealNo(String dealNo) {
        this.dealNo = dealNo;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSymbolID(String symbolID) {
        this.symbolID = symbolID;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setOpenTradeDateTime(String openTradeDateTime) {
        this.openTradeDateTime = openTradeDateTime;
    }

    public void setSymbolDisplayRateType(String symbolDisplayRateType) {
        this.symbolDisplayRateType = symbolDisplayRateType;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setTradeFrom(String tradeFrom) {
        this.tradeFrom = tradeFrom;
    }

    /**
     * Date and time values are kept as text, so comparing or sorting them works on the strings,
     * not on the times they name.
     */
    public String getCloseDateTime() {
        return closeDateTime;
    }

    public void setCloseDateTime(String closeDateTime) {
        this.closeDateTime = closeDateTime;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    /**
     * Returns the text stored by setP_L unchanged; any sign or formatting comes from whoever set
     * it.
     */
    public String getP_L() {
        return p_l;
    }

    public void setP_L(String p_l) {
        this.p_l = p_l;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }
}
