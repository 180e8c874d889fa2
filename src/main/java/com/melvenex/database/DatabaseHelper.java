/*
 * Keeps a local SQLite cache of trading data in six tables: a login record, symbol quotes, symbol,
 * security and group settings, and open orders. onCreate builds all six tables, and onUpgrade
 * drops and rebuilds them on a version change. Callers pass server rows in as positional String
 * arrays, and each insert or update method maps them to columns by fixed index. Data comes back as
 * model objects built from cursors, or as single column values. Writers set delete_record to "1"
 * so that manageOldRecords can later sweep out rows not rewritten since its previous run.
 */
package com.melvenex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.melvenex.models.LoginModel;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.models.SecurityDetailsModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.models.SymbolModel;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "suvidhi.db";
    /**
     * Table names are concatenated straight into SQL text, so each must stay a valid SQLite
     * identifier. onCreate, onUpgrade and the queries below all read these same fields, so
     * renaming one here changes every statement at once.
     */
    public static String SYMBOL_TABLE = "symbol_table";
    public static String LOGIN_TABLE = "login_detail";
    public static String SYMBOL_DETAILS_TABLE = "Symbol_detail_table";
    public static String SECURITY_DETAILS_TABLE = "security_detail_table";
    public static String GROUP_DETAILS_TABLE = "group_detail_table";
    public static String OPEN_ORDER_DETAILS_TABLE = "open_order_detail_table";

    /**This constructor takes the current application context instance to create or open the database.*/
    public DatabaseHelper(Context context) {
        // The null factory means the platform's default cursors are used. The helper opens the
        // file lazily on the first getWritableDatabase call and reuses that connection afterwards.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Almost every column is TEXT, so prices and flags are stored as strings. order_number is
     * INTEGER, so ORDER BY order_number sorts numerically, and product_type is TEXT. IF NOT EXISTS
     * makes running this again on an existing database a no-op.
     */
    public static String createSymbolTable() {
        String query = "CREATE TABLE IF NOT EXISTS " + SYMBOL_TABLE + "(symbol_id TEXT" + "," + "symbol TEXT" + "," + "ask TEXT" + "," + "bid TEXT" + "," + "high TEXT" + "," + "low TEXT" + "," + "premium TEXT" + "," + "stock TEXT" + "," + "status TEXT"  + "," + "is_visible TEXT" + "," + "is_display TEXT" + "," + "W_display TEXT" + "," + "bid_status TEXT" + "," + "ask_status TEXT" + "," + "delete_record TEXT" + "," + "source TEXT" + "," + "order_number INTEGER" + "," + "product_type TEXT"+");";
        return query;
    }


    /**
     * Runs only when the database file is first created, or from onUpgrade after the drops. No
     * table references another, so the order of these statements does not matter.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createLoginTable());
        db.execSQL(createGroupDetailsTable());
        db.execSQL(createOpenOrderDetailsTable());
        db.execSQL(createSecurityDetailsTable());
        db.execSQL(createSymbolDetailsTable());
        db.execSQL(createSymbolTable());
    }

    /**Below method is called when the database needs to be upgraded. The implementation should use this method to drop tables,
    add tables, or do anything else it needs to upgrade to the new schema version.*/
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt, so all cached rows are lost on any version change.
        // This drop list must match the tables built in onCreate; a table left out here would keep
        // its old schema, because CREATE TABLE IF NOT EXISTS skips a table that already exists.
        db.execSQL("DROP TABLE IF EXISTS " + SYMBOL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SYMBOL_DETAILS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SECURITY_DETAILS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + OPEN_ORDER_DETAILS_TABLE);
        onCreate(db);
    }

    private String createOpenOrderDetailsTable() {
        // The pandl and current_rate columns are not filled from the server array.
        // insertOpenOrderDetailsData seeds them with "0", and updatePL changes them later.
        String query = "CREATE TABLE IF NOT EXISTS " + OPEN_ORDER_DETAILS_TABLE + "(order_id TEXT" + "," + "login_id TEXT" + "," + "deal_no  TEXT" + "," + "symbol_id TEXT" + "," + "symbol_name TEXT" + "," + "rate TEXT" + "," + "delete_record TEXT" + "," + "ip TEXT" + "," +
                "mac TEXT" + "," + "volume TEXT" + "," + "trade_type TEXT" + "," + "trade_from TEXT" + "," + "is_display TEXT" + "," + "margin TEXT" + "," + "pandl TEXT" + "," + "current_rate TEXT" + "," + "date_time TEXT" + "," + "exchange_rate TEXT" + "," + "pending_limit TEXT" + ");";

        return query;
    }

    private String createGroupDetailsTable() {
        // Every column is TEXT, including the level values, so callers parse them when they need
        // numbers.
        String query = "CREATE TABLE IF NOT EXISTS " + GROUP_DETAILS_TABLE + "(group_id TEXT" + "," + "group_name TEXT" + "," + "owner TEXT" + "," + "group_status TEXT" + "," + "delete_record TEXT" + ","
                + "prohibit_hedge_positions  TEXT" + "," + "auto_closed_buy_sell TEXT" + "," + "margin_call_level TEXT" + "," + "stop_out_level TEXT" + "," + "level_in TEXT" + "," + "open_only TEXT" + "," + "premium TEXT" + "," + "is_display TEXT" + ");";

        return query;
    }

    private String createLoginTable() {
        // One row per logged-in account. getLoginData and getUserColumn read back the last row the
        // cursor returns.
        String query = "CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE + "(account_id TEXT" + "," + "login_id TEXT" + "," + "name TEXT" +
                "," + "city TEXT" + "," + "state TEXT" + "," + "zip TEXT" + "," + "address TEXT" + "," + "contactno TEXT" + "," +
                "email TEXT" + "," + "comment TEXT" + "," + "password TEXT" + "," + "group_id TEXT" + "," +
                "status TEXT" + "," + "trade_status TEXT" + "," + "allow_change_password TEXT" + "," +
                "readonly_password TEXT" + "," + "set_margin TEXT" + "," + "mac TEXT" + "," +
                "device_type TEXT" + "," + "registration_date TEXT" + "," + "modified_date TEXT" + "," +
                "server_time TEXT" + "," + "balance TEXT" + "," + "global_trade_bit TEXT" + "," +
                "global_login_bit TEXT" + "," + "authorised_person_name TEXT" + ");";
        return query;
    }

    /**
     * productType must not be null, because equals is called on it. GROUP BY symbol_id collapses
     * duplicate ids into one row. Only type "1" is sorted, by symbol_id descending; that column is
     * TEXT, so the sort is lexical and "9" comes before "10". Other types have no ORDER BY, so
     * their order is whatever SQLite produces.
     */
    public ArrayList<SymbolModel> getSymbols(String productType) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<SymbolModel> data = new ArrayList<>();
        Cursor cursor;
        if (productType.equals("1") ) {
            cursor = database.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE W_display = 'true' AND product_type = ? AND is_visible = 'true' GROUP BY symbol_id ORDER BY symbol_id DESC", new String[]{productType});
        } else {
            cursor = database.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE W_display = 'true' AND product_type = ? AND is_visible = 'true' GROUP BY symbol_id", new String[]{productType});
        }
        // On an empty result, moveToFirst finds no row and isAfterLast is already true, so the
        // loop never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data.add(new SymbolModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    public ArrayList<SymbolModel> getSymbolsORD() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<SymbolModel> data = new ArrayList<>();
            // The literal 0 is compared against the TEXT column product_type. SQLite applies the
            // column's text affinity to the literal, so rows holding "0" match. Rows are ordered
            // by the INTEGER order_number, lowest first.
            Cursor cursor = database.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE W_display='true' AND product_type = 0 AND is_visible = 'true' GROUP BY symbol_id ORDER BY order_number ASC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data.add(new SymbolModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    public ArrayList<SymbolModel> getAllSymbols(String isVisible ) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<SymbolModel> data = new ArrayList<>();
        // isVisible is matched exactly, so callers pass the same strings that addSymbolData
        // stored, such as "true". product_type is TEXT, so the ascending sort is lexical.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE W_display = 'true' AND is_visible = ? GROUP BY symbol_id ORDER BY product_type  ASC", new String[]{isVisible});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data.add(new SymbolModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * Counts every row with this id without reading any columns. addSymbolData uses this to choose
     * between update and insert.
     */
    public boolean hasSymbol(String symbol) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE symbol_id = ?", new String[]{symbol});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Returns true only when the symbol table has no rows; the other tables are not checked.
     */
    public boolean isEmpty() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + SYMBOL_TABLE, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return !exists;
    }

    /**
     * Returns null when no row matches. When several rows share the id, the value from the last
     * row read wins. column must be a real column of the symbol table, because getColumnIndex
     * returns -1 for unknown names.
     */
    public String getValue(String symbol, String column) {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SYMBOL_TABLE + " WHERE symbol_id = ?", new String[]{symbol});
        String result = null;
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    /**
     * The caller chooses the table, so this works on any table that has both a symbol_id and an
     * is_visible column, such as SYMBOL_TABLE or SYMBOL_DETAILS_TABLE. No matching row means
     * nothing changes; no row is inserted.
     */
    public void updateVisible(String tablename, String symbol, String value) {
        // Gets the data repository in write mode
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_visible", value);
        // Which row to update, based on the ID
        String selection = "symbol_id = ?";
        sqLiteDatabase.update(tablename, values, selection, new String[]{symbol});
    }

    /**
     * A null where clause deletes every row but keeps the table and its schema.
     */
    public void clearTable(String table_name) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(table_name, null, null);
    }

    private String createSymbolDetailsTable() {
        // order_id holds a running number assigned by getMaxColumnData, and order_number holds the
        // server-supplied display order that getMainSymbolDetailsData sorts by.
        String query = "CREATE TABLE IF NOT EXISTS " + SYMBOL_DETAILS_TABLE +
                "(symbol_id TEXT" + "," + "security_id TEXT" + "," + "symbol TEXT" + "," + "maximum_lots TEXT" +
                "," + "ask TEXT" + "," + "bid TEXT" + "," + "status TEXT" + "," + "date_time TEXT" +
                "," + "date TEXT" + "," + "delete_record TEXT" + "," + "time TEXT" + ", " + "is_visible TEXT" +
                ", " + "is_display TEXT" + ", " + "order_id INTEGER" + ", " + "description TEXT" + ", "
                + "execution TEXT" + ", " + "currency TEXT" + ", " + "trade TEXT" + ", " + "background_color TEXT"
                + ", " + "orders TEXT" + ", " + "limit_stop_level TEXT" + ", " + "freeze_level TEXT" + ", "
                + "contract_size TEXT" + ", " + "initial_margin TEXT" + ", " + "maintenance TEXT" + ", "
                + "hedged TEXT" + ", " + "percentage TEXT" + ", " + "tick_size TEXT" + ", " + "tick_price TEXT"
                + ", " + "margin_calculation TEXT" + ", " + "profit_calculation TEXT" + ", " + "is_market_closed TEXT"
                + ", " + "bid_exchange_rate TEXT" + ", " + "ask_exchange_rate TEXT" + ", " + "high TEXT" + ", "
                + "low TEXT" + ", " + "source TEXT" + ", " + "gram TEXT" + ", " + "symbol_rate_type TEXT" + ", "
                + "symbol_trade_second_quote TEXT" + ", " + "order_number INTEGER" + ");";

        return query;
    }

    private String createSecurityDetailsTable() {

        // Rows here are looked up by security_id. The symbol-details table stores the same id in
        // its own security_id column, which links a symbol to its lot limits.
        String query = "CREATE TABLE IF NOT EXISTS " + SECURITY_DETAILS_TABLE + "(security_id TEXT" + ","
                + "security TEXT" + "," + "enable TEXT" + "," + "trade TEXT" + "," + "delete_record TEXT" + ","
                + "minimum_lots TEXT" + "," + "maximum_lots TEXT" + "," + "step_lot TEXT" + "," + "is_display TEXT" + ");";

        return query;
    }

    /**
     * Returns null when the login table is empty. insertLoginData only appends, so if rows are
     * inserted twice without clearAllTable in between, this returns the model built from the last
     * row the cursor yields.
     */
    public LoginModel getLoginData() {
        SQLiteDatabase database = this.getWritableDatabase();
        LoginModel loginModel = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + LOGIN_TABLE, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            loginModel = new LoginModel(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return loginModel;
    }

    /**
     * data must hold at least 27 entries, because index 26 is read. Entries 0 to 21 map in order,
     * entry 22 is not stored, and entries 23 to 26 fill balance through authorised_person_name.
     * The insert always adds a new row rather than replacing one.
     */
    public void insertLoginData(String[] data) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account_id", data[0]);
        values.put("login_id", data[1]);
        values.put("name", data[2]);
        values.put("city", data[3]);
        values.put("state", data[4]);
        values.put("zip", data[5]);
        values.put("address", data[6]);
        values.put("contactno", data[7]);
        values.put("email", data[8]);
        values.put("comment", data[9]);
        values.put("password", data[10]);
        values.put("group_id", data[11]);
        values.put("status", data[12]);

        values.put("trade_status", data[13]);
        values.put("allow_change_password", data[14]);
        values.put("readonly_password", data[15]);
        values.put("set_margin", data[16]);
        values.put("mac", data[17]);
        values.put("device_type", data[18]);
        values.put("registration_date", data[19]);
        values.put("modified_date", data[20]);
        values.put("server_time", data[21]);
        values.put("balance", data[23]);
        values.put("global_trade_bit", data[24]);
        values.put("global_login_bit", data[25]);
        values.put("authorised_person_name", data[26]);
        sqLiteDatabase.insert(LOGIN_TABLE, null, values);
    }

    /**
     * Reads every row of the table and returns the column value from the last row, or "" when the
     * table is empty. calculateFreeMargin relies on this to fetch the login balance.
     */
    public String getUserColumn(String table, String column) {
        SQLiteDatabase database = this.getWritableDatabase();
        String selected_value = "";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            selected_value = cursor.getString(cursor.getColumnIndex(column));
            cursor.moveToNext();
        }
        cursor.close();
        return selected_value;
    }

    /**
     * Each delete uses the table's id column name alone as the where clause, with no bound
     * arguments. The login, symbol and open-order tables are not touched.
     */
    public void deletegid() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(GROUP_DETAILS_TABLE, "group_id", null);
        database.delete(SECURITY_DETAILS_TABLE, "security_id", null);
        database.delete(SYMBOL_DETAILS_TABLE, "symbol_id", null);
    }

    public ArrayList<SymbolDetailsModel> getAllSymbolDetailsData() {
        ArrayList<SymbolDetailsModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // No filter and no ORDER BY, so rows come back in SQLite's storage order.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + SYMBOL_DETAILS_TABLE, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new SymbolDetailsModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public ArrayList<SymbolDetailsModel> getMainSymbolDetailsData(String isVisible) {
        ArrayList<SymbolDetailsModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // is_display is compared with lower-case 'true'. This matches because both
        // insertSymbolDetailsData and updateSymbolDetailsData lower-case that field before storing
        // it. Duplicates are collapsed per symbol_id, and rows are sorted by the INTEGER
        // order_number, lowest first.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + SYMBOL_DETAILS_TABLE + " WHERE is_display = 'true'  AND is_visible = ? GROUP BY symbol_id ORDER BY order_number ASC", new String[]{isVisible});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new SymbolDetailsModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
    /**
     * Returns an empty SymbolDetailsModel rather than null when the id is absent. When several
     * rows match, the last one read wins.
     */
    public SymbolDetailsModel getSymbolDetails(String symbol) {
        SymbolDetailsModel symbolDetailsModel = new SymbolDetailsModel();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SYMBOL_DETAILS_TABLE + " WHERE symbol_id = ?", new String[]{symbol});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            symbolDetailsModel = new SymbolDetailsModel(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return symbolDetailsModel;
    }

    public int getMaxColumnData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Produces one more than the highest order_id; for example, if the largest stored order_id
        // is 7, the result is 8. The long result is then narrowed to int.
        SQLiteStatement statement = db.compileStatement("SELECT MAX(order_id) + 1 FROM " + SYMBOL_DETAILS_TABLE);
        long result=statement.simpleQueryForLong();
        statement.close();
        return (int)result;
    }

    /**
     * data must hold at least 28 entries, because index 27 is read; entry 22 is not stored. Quote
     * fields start empty and are filled later by updateSymbolDetailsData(SymbolDetailsModel). A
     * new row starts visible, and order_id takes the next running number from getMaxColumnData.
     */
    public void insertSymbolDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("symbol_id", data[0]);
        values.put("security_id", data[1]);
        values.put("symbol", data[2]);
        values.put("maximum_lots", data[3]);
        values.put("ask", "");
        values.put("bid", "");
        values.put("status", "");
        values.put("date_time", "");
        values.put("is_visible", "true");
        values.put("order_id", getMaxColumnData());
        values.put("description", data[4]);
        values.put("execution", data[5]);
        values.put("currency", data[6]);
        values.put("trade", data[7]);
        values.put("background_color", data[8]);
        values.put("orders", data[9]);
        values.put("limit_stop_level", data[10]);
        values.put("freeze_level", data[11]);
        values.put("contract_size", data[12]);
        values.put("initial_margin", data[13]);
        values.put("maintenance", data[14]);
        values.put("hedged", data[15]);
        values.put("percentage", data[16]);
        values.put("tick_size", data[17]);
        values.put("tick_price", data[18]);
        values.put("margin_calculation", data[19]);
        values.put("profit_calculation", data[20]);
        values.put("is_market_closed", data[21]);
        values.put("bid_exchange_rate", "");
        values.put("ask_exchange_rate", "");
        values.put("high", "");
        values.put("low", "");
        values.put("source", "");
        values.put("gram", data[23]);
        values.put("symbol_rate_type", data[24]);
        values.put("symbol_trade_second_quote", data[25]);
        // Integer.valueOf throws NumberFormatException when data[26] is not a whole number. This
        // happens before the try block, so that failure reaches the caller instead of being
        // logged.
        values.put("order_number", Integer.valueOf(data[26]));
        // Lower-casing lets getMainSymbolDetailsData match the row whatever case the server sends,
        // for example "TRUE" or "True".
        values.put("is_display", data[27].toLowerCase());
        // Marks the row as refreshed in this sync, so the next manageOldRecords call keeps it.
        values.put("delete_record", "1");
        try {
            database.insert(SYMBOL_DETAILS_TABLE, null, values);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }



    /**
     * Uses the same index mapping as insertSymbolDetailsData, but leaves is_visible unset, so a
     * symbol the user hid stays hidden across refreshes. order_id is reassigned to the next
     * running number on every update. If no row has this id, nothing is written.
     */
    public void updateSymbolDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("symbol_id", data[0]);
        values.put("security_id", data[1]);
        values.put("symbol", data[2]);
        values.put("maximum_lots", data[3]);
        // Each refresh clears the live quote fields back to empty until the next quote update
        // writes them again.
        values.put("ask", "");
        values.put("bid", "");
        values.put("status", "");
        values.put("date_time", "");
        values.put("order_id", getMaxColumnData());
        values.put("description", data[4]);
        values.put("execution", data[5]);
        values.put("currency", data[6]);
        values.put("trade", data[7]);
        values.put("background_color", data[8]);
        values.put("orders", data[9]);
        values.put("limit_stop_level", data[10]);
        values.put("freeze_level", data[11]);
        values.put("contract_size", data[12]);
        values.put("initial_margin", data[13]);
        values.put("maintenance", data[14]);
        values.put("hedged", data[15]);
        values.put("percentage", data[16]);
        values.put("tick_size", data[17]);
        values.put("tick_price", data[18]);
        values.put("margin_calculation", data[19]);
        values.put("profit_calculation", data[20]);
        values.put("is_market_closed", data[21]);
        values.put("bid_exchange_rate", "");
        values.put("ask_exchange_rate", "");
        values.put("high", "");
        values.put("low", "");
        values.put("source", "");
        values.put("gram", data[23]);
        values.put("symbol_rate_type", data[24]);
        values.put("symbol_trade_second_quote", data[25]);
        values.put("order_number", Integer.valueOf(data[26]));
        values.put("is_display", data[27].toLowerCase());
        values.put("delete_record", "1");
        try {
            database.update(SYMBOL_DETAILS_TABLE, values, "symbol_id = ?", new String[]{data[0]});
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Writes only the live quote fields and order_number, matched by symbol id. Static settings
     * such as lots, margins and visibility keep their stored values.
     */
    public void updateSymbolDetailsData(SymbolDetailsModel symbolDetailsModel) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bid", symbolDetailsModel.getBid());
        values.put("ask", symbolDetailsModel.getAsk());
        values.put("status", symbolDetailsModel.getStatus());
        values.put("date_time", symbolDetailsModel.getDatetime());
        values.put("date", symbolDetailsModel.getDate());
        values.put("time", symbolDetailsModel.getTime());
        values.put("bid_exchange_rate", symbolDetailsModel.getBidExchangeRate());
        values.put("ask_exchange_rate", symbolDetailsModel.getAskExchangeRate());
        values.put("high", symbolDetailsModel.getHigh());
        values.put("low", symbolDetailsModel.getLow());
        values.put("source", symbolDetailsModel.getSource());
        values.put("order_number", Integer.valueOf(symbolDetailsModel.getOrderNo()));
        database.update(SYMBOL_DETAILS_TABLE, values, "symbol_id = ?", new String[]{String.valueOf(symbolDetailsModel.getSymbolID())});
    }

    /**
     * Changes only the visibility flag of one symbol-details row. That flag is what
     * getMainSymbolDetailsData filters on.
     */
    public void updateVisibleValueInSymbolDetailsTable(String symbolId, String value) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_visible", value);
        database.update(SYMBOL_DETAILS_TABLE, values, "symbol_id = ?", new String[]{symbolId});
    }

    /**
     * Returns an empty SecurityDetailsModel rather than null when the id is absent; when several
     * rows match, the last one read wins.
     */
    public SecurityDetailsModel getSecurityDetailsData(String SID) {
        SecurityDetailsModel securityDetailsModel = new SecurityDetailsModel();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SECURITY_DETAILS_TABLE + " WHERE security_id = ?", new String[]{SID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            securityDetailsModel = new SecurityDetailsModel(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return securityDetailsModel;
    }

    /**
     * data needs at least 7 entries. A new security is always displayed and marked as refreshed
     * for manageOldRecords.
     */
    public void insertSecurityDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("security_id", data[0]);
        values.put("security", data[1]);
        values.put("enable", data[2]);
        values.put("trade", data[3]);
        values.put("minimum_lots", data[4]);
        values.put("maximum_lots", data[5]);
        values.put("step_lot", data[6]);
        values.put("is_display", "true");
        values.put("delete_record", "1");
        database.insert(SECURITY_DETAILS_TABLE, null, values);
    }

    /**
     * Writes the same columns as the insert, matched by security_id. When no row matches, the
     * update touches nothing and nothing is inserted, so the caller must choose between insert and
     * update itself.
     */
    public void updateSecurityDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("security_id", data[0]);
        values.put("security", data[1]);
        values.put("enable", data[2]);
        values.put("trade", data[3]);
        values.put("minimum_lots", data[4]);
        values.put("maximum_lots", data[5]);
        values.put("step_lot", data[6]);
        values.put("is_display", "true");
        values.put("delete_record", "1");
        database.update(SECURITY_DETAILS_TABLE, values, "security_id = ?", new String[]{data[0]});

    }

    /**
     * data needs at least 11 entries, in the order of the column puts below. is_display and
     * delete_record are fixed rather than taken from the array.
     */
    public void insertGroupDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id", data[0]);
        values.put("group_name", data[1]);
        values.put("owner", data[2]);
        values.put("group_status", data[3]);
        values.put("prohibit_hedge_positions ", data[4]);
        values.put("auto_closed_buy_sell", data[5]);
        values.put("margin_call_level", data[6]);
        values.put("stop_out_level", data[7]);
        values.put("level_in", data[8]);
        values.put("open_only", data[9]);
        values.put("premium", data[10]);
        values.put("is_display", "true");
        values.put("delete_record", "1");
        database.insert(GROUP_DETAILS_TABLE, null, values);
    }

    /**
     * Same mapping as insertGroupDetailsData, applied to the row whose group_id equals data[0]. A
     * missing group is not created here.
     */
    public void updateGroupDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id", data[0]);
        values.put("group_name", data[1]);
        values.put("owner", data[2]);
        values.put("group_status", data[3]);
        values.put("prohibit_hedge_positions ", data[4]);
        values.put("auto_closed_buy_sell", data[5]);
        values.put("margin_call_level", data[6]);
        values.put("stop_out_level", data[7]);
        values.put("level_in", data[8]);
        values.put("open_only", data[9]);
        values.put("premium", data[10]);
        values.put("is_display", "true");
        values.put("delete_record", "1");
        database.update(GROUP_DETAILS_TABLE, values, "group_id = ?", new String[]{data[0]});
    }

    public ArrayList<OpenOrderModel> getAllOpenOrderData() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<OpenOrderModel> list = new ArrayList<>();
        // Passing null for every query argument selects all columns of all rows, with no ordering.
        Cursor cursor = database.query(OPEN_ORDER_DETAILS_TABLE, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new OpenOrderModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Sums the margin column of every open order and subtracts the total from the balance stored
     * in the login table. For example, a balance of "1000" and margins "150.5" and "49.5" give
     * 1000 - 200 = 800.0. An empty login table makes getUserColumn return "", so the final
     * Float.parseFloat throws NumberFormatException; a null or non-numeric margin also throws.
     */
    public float calculateFreeMargin() {
        SQLiteDatabase database = this.getWritableDatabase();
        float usedMargin = 0.0f;
        Cursor cursor = database.query(OPEN_ORDER_DETAILS_TABLE, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            usedMargin = usedMargin + Float.parseFloat(cursor.getString(cursor.getColumnIndex("margin")));
            cursor.moveToNext();
        }
        cursor.close();
        String balance = getUserColumn(LOGIN_TABLE, "balance");
        return Float.parseFloat(balance) - usedMargin;
    }


    public ArrayList<OpenOrderModel> getOpenOrderData(String orderID) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<OpenOrderModel> list = new ArrayList<>();
        // Returns every open order except the one with this id; an unknown id returns them all.
        Cursor cursor = database.rawQuery("SELECT * FROM " + OPEN_ORDER_DETAILS_TABLE + " WHERE order_id <> ?", new String[]{orderID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new OpenOrderModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public ArrayList<OpenOrderModel> getAllSomeOrderData(String value1, String value2) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<OpenOrderModel> list = new ArrayList<>();
        // Keeps orders whose trade_type equals either value, newest first. date_time is TEXT, so
        // the sort is lexical, and the order is chronological only when the stored strings sort
        // that way.
        Cursor cursor = database.rawQuery("SELECT * FROM " + OPEN_ORDER_DETAILS_TABLE + " WHERE trade_type = ?  OR  trade_type = ?  ORDER BY  date_time  DESC", new String[]{value1, value2});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new OpenOrderModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * data needs at least 15 entries. The mapping is not sequential: index 9 goes to date_time,
     * and indexes 10 to 14 fill trade_type through pending_limit.
     */
    public void insertOpenOrderDetailsData(String[] data) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", data[0]);
        values.put("login_id", data[1]);
        values.put("deal_no", data[2]);
        values.put("symbol_id", data[3]);
        values.put("symbol_name", data[4]);
        values.put("rate", data[5]);
        values.put("ip", data[6]);
        values.put("mac", data[7]);
        values.put("volume", data[8]);
        values.put("trade_type", data[10]);
        values.put("trade_from", data[11]);
        values.put("is_display", "true");
        values.put("margin", data[12]);
        // P&L and current rate start at "0" and are changed later through updatePL.
        values.put("pandl", "0");
        values.put("current_rate", "0");
        values.put("delete_record", "1");
        values.put("date_time", data[9]);
        values.put("exchange_rate", data[13]);
        values.put("pending_limit", data[14]);
        database.insert(OPEN_ORDER_DETAILS_TABLE, null, values);
    }

    /**
     * Same index mapping as the insert, matched on order_id. pandl and current_rate are not
     * included, so values set through updatePL survive a refresh.
     */
    public void updateOpenOrderDetailsData(String[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", data[0]);
        values.put("login_id", data[1]);
        values.put("deal_no", data[2]);
        values.put("symbol_id", data[3]);
        values.put("symbol_name", data[4]);
        values.put("rate", data[5]);
        values.put("ip", data[6]);
        values.put("mac", data[7]);
        values.put("volume", data[8]);
        values.put("trade_type", data[10]);
        values.put("trade_from", data[11]);
        values.put("is_display", "true");
        values.put("margin", data[12]);
        values.put("date_time", data[9]);
        values.put("exchange_rate", data[13]);
        values.put("pending_limit", data[14]);
        values.put("delete_record", "1");
        database.update(OPEN_ORDER_DETAILS_TABLE, values, "order_id = ?", new String[]{data[0]});
    }

    /**
     * Returns the value of the same column it filters on, so the result is either the stored text
     * equal to SelectedColumn or "" when nothing matches; in effect this is an existence test.
     * Only the value is bound; TableName and column are pasted into the SQL and must be real
     * identifiers.
     */
    public String checkIn(String TableName, String SelectedColumn, String column) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String value, selected_value = "";
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE " + column + " = ?", new String[]{SelectedColumn});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            value = cursor.getString(cursor.getColumnIndex(column));
            selected_value = value;
            cursor.moveToNext();
        }
        cursor.close();
        return selected_value;
    }

    /**
     * Finds rows where column equals SelectedColumn and returns dataColumn from the last matching
     * row, or "" when no row matches.
     */
    public String checkIn(String TableName, String SelectedColumn, String column, String dataColumn) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String selected_value = "";
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE " + column + " = ?", new String[]{SelectedColumn});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            selected_value = cursor.getString(cursor.getColumnIndex(dataColumn));
            cursor.moveToNext();
        }
        cursor.close();
        return selected_value;
    }

    /**
     * Collects dataColumn from every matching row, in cursor order, and returns an empty list when
     * nothing matches.
     */
    public ArrayList<String> getSingleList(String TableName, String SelectedColumn, String column, String dataColumn) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE " + column + " = ?", new String[]{SelectedColumn});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(cursor.getColumnIndex(dataColumn)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Sweeps stale rows in two ordered steps. Every insert or update in the current sync sets
     * delete_record to "1", so rows still at "0" were not rewritten since the last sweep and are
     * deleted. The survivors are then reset to "0" for the next round. If the two steps were
     * swapped, every row would be reset first and then deleted.
     */
    public void manageOldRecords(String tableName) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // The numeric literals are compared against a TEXT column. SQLite applies text affinity to
        // them, so they match the stored "0" and "1".
        sqLiteDatabase.delete(tableName, "delete_record =0", null);
        ContentValues values = new ContentValues();
        values.put("delete_record", "0");
        sqLiteDatabase.update(tableName, values, "delete_record =1", null);
    }

    /**
     * Same lookup as the four-argument checkIn with the parameters in a different order. It
     * filters on SelectedColumn = value and returns column from the last matching row, or "".
     */
    public String getSingleData(String TableName, String SelectedColumn, String value, String column) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String selected_value = "";
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE " + SelectedColumn + " = ?", new String[]{value});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String temp = cursor.getString(cursor.getColumnIndex(column));
            selected_value = temp;
            cursor.moveToNext();
        }
        cursor.close();
        return selected_value;
    }

    /**
     * Empties the login, symbol-details, security-details and open-order tables. The symbol and
     * group tables keep their rows.
     */
    public void clearAllTable() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from " + LOGIN_TABLE);
        sqLiteDatabase.execSQL("delete from " + SYMBOL_DETAILS_TABLE);
        sqLiteDatabase.execSQL("delete from " + SECURITY_DETAILS_TABLE);
        sqLiteDatabase.execSQL("delete from " + OPEN_ORDER_DETAILS_TABLE);
    }

    /**
     * The caller builds the ContentValues, so any columns of the order can change here, typically
     * pandl and current_rate. The table must have an order_id column; a missing order updates
     * nothing.
     */
    public void updatePL(ContentValues values, String orderID, String tableName) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.update(tableName, values, "order_id = ?", new String[]{orderID});
    }

    /**
     * Upserts one symbol. An existing symbol_id is updated in place; otherwise a new row is
     * inserted. delete_record "1" marks the row as seen for manageOldRecords.
     */
    public void addSymbolData(SymbolModel symbolModel) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("symbol_id", symbolModel.getSymbolId());
        values.put("symbol", symbolModel.getSymbol());
        values.put("bid", symbolModel.getBid());
        values.put("ask", symbolModel.getAsk());
        values.put("high", symbolModel.getHigh());
        values.put("low", symbolModel.getLow());
        values.put("premium", symbolModel.getPremium());
        values.put("stock", symbolModel.getStock());
        values.put("status", symbolModel.getStatus());
        values.put("product_type", symbolModel.getProductType());

        values.put("is_display", symbolModel.getIsDisplay());
        values.put("W_display", symbolModel.getW_display());
        values.put("bid_status", symbolModel.getBidStatus());
        values.put("ask_status", symbolModel.getAskStatus());
        values.put("source", symbolModel.getSource());
        values.put("order_number", Integer.valueOf(symbolModel.getOrderNo()));
        values.put("delete_record", "1");
        // hasSymbol and the write that follows are separate statements with no transaction around
        // them.
        if (hasSymbol(symbolModel.getSymbolId())) {
            sqLiteDatabase.update(SYMBOL_TABLE, values, "symbol_id = ?", new String[]{String.valueOf(symbolModel.getSymbolId())});
        } else {
            // is_visible is written only on insert, so an update leaves the visibility stored
            // earlier (for example by updateVisible) unchanged.
            values.put("is_visible", symbolModel.getIsVisible());
            sqLiteDatabase.insert(SYMBOL_TABLE, null, values);
        }
    }
}
