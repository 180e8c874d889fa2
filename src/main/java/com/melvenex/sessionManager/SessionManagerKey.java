/*
 * Holds the string keys and values shared through SharedPreferences; as interface fields they are
 * implicitly public static final. SessionManager itself uses KEY_IS_LOGIN, KEY_USER_ID,
 * KEY_USERNAME, KEY_PASSWORD and KEY_IS_REMEMBER_ME in its saved_user store. The instance ID
 * service stores the registration token under KEY_REG_ID in the default store.
 */
package com.melvenex.sessionManager;

/**
 * Shared Preference Keys
*/

public interface SessionManagerKey {

    /**
     * Changing any value here orphans data already saved under the old key on installed devices.
     */
    String KEY_IS_LOGIN = "is_login";
    String KEY_USER_ID = "user_id";
    String KEY_USERNAME = "name";
    String KEY_PASSWORD = "password";
    String KEY_P_HEADER = "ProductHeader";
    String KEY_MSG = "DisplayMessage";
    String VALUE_BUY = "buy";
    String VALUE_SELL = "sell";
    String VALUE_STOCK = "stockvalue";
    String KEY_STATUS_DISPLAY = "Display";
    String WEB = "WebSite";
    String MARQUEE = "Marquee";
    String EMAIL = "Email";
    String ADDRESS = "Address";
    String CALL_US = "ContactNo";
    String GENERAL = "GeneralNo";
    String DELIVERY1 = "DeliveryNo1";
    String DELIVERY2 = "DeliveryNo2";
    String BOOKING = "BookingNo";
    String ACCOUNT1 = "AccountsNo1";
    String ACCOUNT2 = "AccountsNo2";
    String CONTACT1 = "ContactNo1";
    String CONTACT2 = "ContactNo2";
    String KEY_REG_ID = "reg_id";
    String KEY_IS_DB_FIRST = "is_db_first";
    String KEY_IS_ORDER_FIRST = "is_order_first";
    String KEY_IS_MARKET_CLOSED_ALL = "is_market_closed";
    String KEY_PRODUCT = "product";
    String KEY_BUY_HEAD = "buy_header";
    String KEY_STOCK_HEAD = "stock";
    String KEY_SELL_HEAD = "sell_header";
    String KEY_PREMIUM_HEAD = "Premium_header";
    String VALUE_PREMIUM = "Premium";
    String KEY_IS_REMEMBER_ME = "is_remember_me";
    String USER_LOGINID = "uloginid";
    String KEY_IS_TOKEN_SET = "is_token_set";
    String KEY_IS_ADVANCE = "is_advance";
}
