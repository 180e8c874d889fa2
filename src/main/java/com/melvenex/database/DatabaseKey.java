/*
 * Holds shared string constants used as key and column names by other code in the database package
 * and beyond. Interface fields are implicitly public static final, so any class can use them as
 * DatabaseKey.KEY_X, and classes implementing the interface can use them unqualified. They are
 * compile-time constants, so their values are inlined into the classes that use them; after
 * changing a value, every user must be recompiled or it keeps the old string.
 */
package com.melvenex.database;

public interface DatabaseKey {

    /**
     * Each constant's value is the exact string it stands for. Matching is case-sensitive and
     * takes whitespace literally, so editing a value changes which key every user reads or writes.
     */
    String KEY_LOGIN_ID = "login_id";
    String KEY_PASSWORD = "password";
    String KEY_READ_ONLY_PASSWORD = "readonly_password";

    String KEY_NAME = "name";
    String KEY_EMAIL = "email";

    String KEY_CONTACT_NO = "contactno";
    String KEY_ORDERS = "orders";
    String KEY_STATE = "state";
    String KEY_ZIP = "zip";
    String KEY_ADDRESS = "address";
    String KEY_CITY = "city";
    String KEY_COMMENT = "comment";

    String KEY_DESCRIPTION = "description";
    String KEY_GROUP_STATUS = "group_status";
    String KEY_GROUP_ID = "group_id";
    String KEY_GROUP_NAME = "group_name";

    String KEY_ORDER_ID = "order_id";
    String KEY_STATUS = "status";

    String KEY_DATE_TIME = "date_time";
    String KEY_SYMBOL_NAME = "symbol_name";
    String KEY_TIME = "time";

    String KEY_PANDL = "pandl";

    String KEY_MODIFIED_DATE = "modified_date";
    String KEY_REGISTRATION_DATE = "registration_date";

    String KEY_IP = "ip";
    String KEY_MAC = "mac";
    String KEY_SERVER_TIME = "server_time";
    String KEY_SOURCE = "source";
    String KEY_TRADE_TYPE = "trade_type";
    String KEY_DEVICE_TYPE = "device_type";

    String KEY_CONTRACT_SIZE = "contract_size";
    String KEY_VOLUME = "volume";
    String KEY_GRAM = "gram";
    String KEY_SYMBOL_ID = "symbol_id";
    String KEY_BALANCE = "balance";
    String KEY_ACCOUNT_ID = "account_id";
    String KEY_DATE = "date";
    String KEY_EXECUTION = "execution";

    String KEY_PENDING_LIMIT = "pending_limit";
    String KEY_MAINTENANCE = "maintenance";
    String KEY_CURRENT_RATE = "current_rate";

    String KEY_RATE = "rate";
    String KEY_STOCK = "stock";
    String KEY_TRADE = "trade";

    String KEY_BID = "bid";
    String KEY_ASK = "ask";
    String KEY_LOW = "low";
    String KEY_HIGH = "high";
    String KEY_OPEN_ONLY = "open_only";
    String KEY_SYMBOL = "symbol";

    String KEY_STOP_OUT_LEVEL = "stop_out_level";
    String KEY_LEVEL_IN = "level_in";
    String KEY_MARGIN_CALL_LEVEL = "margin_call_level";
    String KEY_OWNER = "owner";

    String KEY_BID_EXCHANGE_RATE = "bid_exchange_rate";
    String KEY_ASK_EXCHANGE_RATE = "ask_exchange_rate";
    String KEY_DELETE_RECORD = "delete_record";
    String KEY_DEAL_NO = "deal_no";
    String KEY_EXCHANGE_RATE = "exchange_rate";

    String KEY_PROFIT_CALCULATION = "profit_calculation";
    String KEY_BACKGROUND_COLOR = "background_color";
    String KEY_CURRENCY = "currency";

    String KEY_TRADE_FROM = "trade_from";
    String KEY_BID_STATUS = "bid_status";
    String KEY_ASK_STATUS = "ask_status";

    String KEY_ALLOW_CHANGE_PASSWORD = "allow_change_password";

    String KEY_MINIMUM_LOTS = "minimum_lots";
    String KEY_MAXIMUM_LOTS = "maximum_lots";
    String KEY_STEP_LOT = "step_lot";

    String KEY_MARGIN_CALCULATION = "margin_calculation";
    String KEY_INITIAL_MARGIN = "initial_margin";
    String KEY_PERCENTAGE = "percentage";
    String KEY_FREEZE_LEVEL = "freeze_level";
    String KEY_LIMIT_STOP_LEVEL = "limit_stop_level";
    String KEY_TICK_SIZE = "tick_size";
    String KEY_TICK_PRICE = "tick_price";
    String KEY_SYMBOL_RATE_TYPE = "symbol_rate_type";

    /**
     * The remove screen sets visibility by passing "true" and "false" strings to DatabaseHelper;
     * this constant only names a key and holds no such value.
     */
    String KEY_IS_VISIBLE = "is_visible";

    String KEY_IS_MARKET_CLOSED = "is_market_closed";

    /**
     * Unlike the other values, this one starts with an upper-case letter; it must stay exactly as
     * written to match.
     */
    String KEY_W_DISPLAY = "W_display";

    String KEY_GLOBAL_TRADE_BIT = "global_trade_bit";

    String KEY_GLOBAL_LOGIN_BIT = "global_login_bit";

    String KEY_AUTO_CLOSED_BUY_SELL = "auto_closed_buy_sell";

    String KEY_PREMIUM = "premium";
    String KEY_MARGIN = "margin";
    String KEY_RECORD_VISIBILITY = "record_visibility";

    String KEY_PRODUCT_TYPE = "product_type";

    /**
     * The value is taken literally, including every character between the quotes, so it must be
     * copied as written wherever it is compared.
     */
    String KEY_PROHIBIT_HEDGE_POSITIONS = "prohibit_hedge_positions ";

    String KEY_HEDGED = "hedged";

    String KEY_ORDER_NUMBER = "order_number";

    String KEY_ENABLE = "enable";

    String KEY_SECURITY = "security";

    String KEY_SECURITY_ID = "security_id";

    String KEY_IS_DISPLAY = "is_display";

    String KEY_TRADE_STATUS = "trade_status";

    String KEY_AUTHORISED_PERSON_NAME = "authorised_person_name";

    String KEY_SYMBOL_TRADE_SECOND_QUOTE = "symbol_trade_second_quote";

    String KEY_SET_MARGIN = "set_margin";

}
