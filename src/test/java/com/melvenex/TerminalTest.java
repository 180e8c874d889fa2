/*
 * Tests the trading terminal under Robolectric against the SOAP service that ServiceTestBase runs.
 * Each test saves or opens a login, then advances the main looper with idleFor or waits on a
 * condition with waitFor. It then checks the database, the session preferences, alert dialogs and
 * started intents. State is shared through the session field, the application's DatabaseHelper and
 * MainActivityTerminal's static tabHost. restartService reloads the service with extra data lines
 * to change an account, security or market mid-session, and the terminal sees the change only
 * after its 7 s login refresh, hence the idle(7000) calls.
 */
package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenex.adapter.TerminalRateAdapter;
import com.melvenex.bullionPart.MainActivity;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.MainActivityTerminal;
import com.melvenex.terminalPart.SymbolAddActivity;
import com.melvenex.terminalPart.SymbolEditActivity;
import com.melvenex.terminalPart.TradeExecutionActivity;
import com.melvenex.utils.Functions;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Terminal start and sync, quotes, quotes' symbols, log out. */
@Config(qualifiers = "h800dp") // tall enough for every quotes row
public class TerminalTest extends ServiceTestBase {

    /**
     * Built on the application context, so credentials saved here before a terminal is built are
     * the ones it logs in with, and isLoggedIn reflects what the terminal stored.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /** The login repeated every 7 s opens the session; account, group, symbols, orders and P&L follow. */
    @Test
    public void loginEvery7sThenAccountGroupSymbolsOrdersAndPlSync() throws Exception {
        // Places an open buy of 2 lots on symbol 101 directly at the service before any terminal
        // runs, so the later order sync has something to fetch; an answer starting with "1~" is
        // what the test takes as accepted.
        SoapObject buy = new SoapObject("http://tempuri.org/", "InsertOpenOrderDetailWithRegID");
        buy.addProperty("StrLoginID", "5001");
        buy.addProperty("StrSymbolID", "101");
        buy.addProperty("StrVolume", "2");
        buy.addProperty("StrTradeType", "1");
        buy.addProperty("StrTradeFrom", "android");
        assertTrue(Functions.loadServiceTerminal(buy, "InsertOpenOrderDetailWithRegID").startsWith("1~"));

        // The terminal opens while the service is out of reach, so no login answer has come when P&L is
        // first worked out (as over a slow network); the login it repeats 7 s later opens the session.
        String address = System.getProperty("melvenex.service");
        // Pointing the property at an unreachable endpoint makes the first login fail; the real
        // value kept in address is put back once the retry is scheduled.
        System.setProperty("melvenex.service", "http://127.0.0.1:1");
        session.setSavedUser("name", "5001");
        session.setSavedUser("password", "gold123");
        // Taken on the looper's uptime clock, the same clock getLastScheduledTaskTime reports, so
        // opened + 7000 is when the repeated login is due.
        long opened = SystemClock.uptimeMillis();
        Robolectric.buildActivity(MainActivityTerminal.class).setup();
        // The first login has come back (failed) once it has scheduled its repeat, 7 s on.
        assertTrue(waitFor(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() >= opened + 7000));
        System.setProperty("melvenex.service", address);
        // Advances only 5 of the 7 s, so the repeat has not run yet and the session must still be
        // closed; the wait after it shows the repeat, not the first login, opens the session.
        idle(5000);
        assertFalse(session.isLoggedIn());
        assertTrue(waitFor(session::isLoggedIn));

        DatabaseHelper db = ApplicationController.getDBHelperObj();
        // The login row holds the account's name and its balance formatted with two decimals.
        assertEquals("Ravi Kumar", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "name"));
        assertEquals("100000.00", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "balance"));
        // The group and the 4 symbols come from calls made after the login, so they are polled for
        // rather than read at once.
        assertTrue(waitFor(() -> "Retail".equals(db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "group_name"))
                && db.getAllSymbolDetailsData().size() == 4));
        // Security "2"'s lot limit and symbol 102's execution mode show that security and symbol
        // details were copied from the service.
        assertEquals("5", db.getSecurityDetailsData("2").getMaximumLots());
        assertEquals("Request", db.getSymbolDetails("102").getExecution());

        // The open buy arrives and its P&L is worked out at the current bid, again as the rate moves.
        OpenOrderModel[] order = new OpenOrderModel[1];
        assertTrue("P&L computed", waitFor(() -> {
            List<OpenOrderModel> orders = db.getAllOpenOrderData();
            order[0] = orders.isEmpty() ? null : orders.get(0);
            // A current rate of "0" means no P&L has been worked out yet, so the wait ends only
            // after the first rate has been applied.
            return order[0] != null && !order[0].getStrCurrentRate().equals("0");
        }));
        float rate = Float.parseFloat(order[0].getStrRate());
        float current = Float.parseFloat(order[0].getStrCurrentRate());
        assertEquals("GOLD 999", order[0].getStrSymbolName());
        // For the 2-lot buy, P&L is (current − rate) × 2; for example, a rate of 71000 and a
        // current rate of 71100 give 200. The 0.01 tolerance covers float rounding.
        assertEquals((current - rate) * 2, Float.parseFloat(order[0].getStrPandL()), 0.01);
        // Compares against the current rate captured above, so this passes only once a later poll
        // has stored a different one.
        assertTrue("P&L follows the rate", waitFor(() -> !db.getAllOpenOrderData().get(0).getStrCurrentRate()
                .equals(order[0].getStrCurrentRate())));
    }

    /** A login the service refuses, at the start or at a later refresh, logs out with its message. */
    @Test
    public void refusedLoginLogsOutWithTheServiceMessage() throws Exception {
        // 5004 is refused at the first login. The terminal is expected to start MainActivity with
        // the logout flag and the service's message, and to finish itself.
        session.setSavedUser("name", "5004");
        session.setSavedUser("password", "closed000");
        MainActivityTerminal disabled = Robolectric.buildActivity(MainActivityTerminal.class).setup().get();
        Intent logout = waitForStarted(MainActivity.class);
        assertTrue(logout.getBooleanExtra("LogoutUserFromApp", false));
        assertEquals("Your account is disabled. Please contact the admin.", logout.getStringExtra("LogoutUserMSG"));
        assertTrue(disabled.isFinishing());
        assertFalse(session.isLoggedIn());

        // The dealer changes 5001's password during the session: the next refresh is refused.
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        // Reloads the service with a new password for 5001 while the saved one stays as before, so
        // the login repeated within the next 7 s is refused.
        restartService("account.5001.password=changed1");
        idle(7000);
        logout = waitForStarted(MainActivity.class);
        assertEquals("Invalid Login ID or Password.", logout.getStringExtra("LogoutUserMSG"));
        assertTrue(terminal.isFinishing());
        // An empty login_id shows the login row was cleared on the forced logout.
        assertEquals("", ApplicationController.getDBHelperObj().getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
    }

    /** Drawer rows select their tabs; a notification's type opens its tab. */
    @Test
    public void drawerRowsAndNotificationTypeSelectTabs() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        ListView menus = terminal.findViewById(R.id.menus);
        // Nine rows: rows 0 to 7 select tabs and the last row logs out. The loop therefore covers
        // rows 1 to count − 2, and row 0 is checked afterwards to return to the first tab.
        assertEquals(9, menus.getCount());
        TextView title = terminal.findViewById(R.id.title_text);
        for (int row = 1; row < menus.getCount() - 1; row++) {
            clickRow(menus, row);
            // The label is read from a view the adapter builds afresh, so it does not depend on
            // which rows are on screen.
            String name = ((TextView) menus.getAdapter().getView(row, null, menus).findViewById(R.id.text))
                    .getText().toString();
            assertEquals(name, row, MainActivityTerminal.tabHost.getCurrentTab());
            // The title shows the row's name after one leading space.
            assertEquals(" " + name, title.getText().toString());
        }
        clickRow(menus, 0);
        assertEquals(0, MainActivityTerminal.tabHost.getCurrentTab());

        // Each pair maps a notification_type to the tab it must open: trade gives 1, news_update
        // gives 3, and any other type gives 0. tabHost is static, so it reflects the activity
        // built last.
        for (String[] type : new String[][]{{"trade", "1"}, {"news_update", "3"}, {"other", "0"}}) {
            Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivityTerminal.class)
                    .putExtra("notification_type", type[0]);
            Robolectric.buildActivity(MainActivityTerminal.class, push).setup();
            assertEquals(type[0], Integer.parseInt(type[1]), MainActivityTerminal.tabHost.getCurrentTab());
        }
    }

    /** The group's live rates, in advanced rows. */
    @Test
    public void quotesShowTheGroupsMovingRatesInAdvancedRows() throws Exception {
        openTerminal("5001", "gold123");
        // Rows can show before their first rates (symbols stored after a poll's rates).
        assertTrue(waitFor(() -> shownSymbols().size() == 4 && isRate(text(row("GOLD 999"), R.id.bid))));
        assertEquals(Arrays.asList("GOLD 999", "GOLD 995 REQ", "SILVER 999", "SILVER CLOSE ONLY"), shownSymbols());
        View gold = row("GOLD 999");
        String bid = text(gold, R.id.bid);
        // The bid must lie within 0.6 % of 71230, that is ±427.38, which leaves room for the rates
        // moving.
        assertEquals(71230, Double.parseDouble(bid), 71230 * 0.006);
        // Ask minus bid must be 40.
        assertEquals(40, Double.parseDouble(text(gold, R.id.ask)) - Double.parseDouble(bid), 0.01);
        assertEquals(View.VISIBLE, gold.findViewById(R.id.isAdvance_lay).getVisibility());
        assertTrue(text(gold, R.id.spread).matches("Spread : \\d+\\.\\d\\d"));
        assertTrue(text(gold, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue("rates move", waitFor(() -> isRate(text(row("GOLD 999"), R.id.bid))
                && !text(row("GOLD 999"), R.id.bid).equals(bid)));
    }

    /** A row reused for a symbol whose rates are the "--" placeholder shows no spread and even colours. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void placeholderRatesShowNoSpreadAndEvenColours() {
        // Both models share status "up" and a high of 75000, so they differ only in their rates.
        SymbolDetailsModel live = new SymbolDetailsModel(), closed = new SymbolDetailsModel();
        for (SymbolDetailsModel model : Arrays.asList(live, closed)) {
            model.setStatus("up");
            model.setHigh("75000");
        }
        live.setAsk("71270.00");
        live.setBid("71230.00");
        closed.setAsk("--");
        closed.setBid("--");
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView.Adapter adapter = new TerminalRateAdapter(context, Arrays.asList(live, closed));
        // A single holder is bound first to the live row and then to the placeholder row, so the
        // checks show that the second bind replaces what the first set.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Spread : --", text(holder.itemView, R.id.spread));
        assertEquals("High : 75000", text(holder.itemView, R.id.high));
        // Although the status is "up", the ask must be drawn in the blk colour.
        assertEquals(ContextCompat.getColor(context, R.color.blk), ((TextView) holder.itemView.findViewById(R.id.ask)).getCurrentTextColor());
    }

    /** A tap opens the order screen only with the market open, the session open and the security tradable. */
    @Test
    public void tapOpensTheOrderScreenOnlyWhenMarketSessionAndSecurityAllow() throws Exception {
        // Applied before the terminal opens, so the first security sync already carries the
        // disabled trade bit; the test expects SILVER 999 to be refused and GOLD 999 to open.
        restartService("security.2.trade=0");
        openTerminal("5001", "gold123");
        assertTrue(waitFor(() -> shownSymbols().size() == 4 && laidOut(quotes())));
        row("GOLD 999").performClick();
        Intent order = waitForStarted(TradeExecutionActivity.class);
        assertEquals("GOLD 999", order.getStringExtra("title"));
        // The order screen receives the symbol's name as title and its id as symbol_id2.
        assertEquals("101", order.getStringExtra("symbol_id2"));
        assertRefused("SILVER 999", "Security Trade is Disable");

        DatabaseHelper db = ApplicationController.getDBHelperObj();
        // restartService starts from the base data each time, so the earlier security line no
        // longer applies and only the trade bit is changed. The change reaches the app at the next
        // 7 s refresh.
        restartService("account.5001.globalTradeBit=0");
        idle(7000);
        assertTrue(waitFor(() -> "0".equals(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "global_trade_bit"))));
        assertRefused("GOLD 999", "Trade session Closed. Please Contact to admin");

        // Again only this line is added, so the refusal checked next is the market one. The
        // terminal stores the closed state in the is_market_closed preference.
        restartService("market.closed=1");
        idle(7000);
        assertTrue(waitFor(() -> "1".equals(session.getPrefrence("is_market_closed", ""))));
        assertRefused("GOLD 999", "Market is Closed. Please Contact to admin");
    }

    /** The host's edit button hides ticked symbols, its add button shows them again. */
    @Test
    public void symbolsRemovedFromAndAddedBackToTheQuotes() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        assertTrue(waitFor(() -> shownSymbols().size() == 4));

        terminal.findViewById(R.id.edit).performClick();
        // getNextStartedActivity only records the intent, so the edit screen is then built from it
        // by Robolectric.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SymbolEditActivity.class.getName(), intent.getComponent().getClassName());
        SymbolEditActivity edit = Robolectric.buildActivity(SymbolEditActivity.class, intent).setup().get();
        RecyclerView editList = edit.findViewById(R.id.add_edit);
        assertTrue(waitFor(() -> listed(editList, R.id.edit_product).size() == 4));
        // Tapping rlMain ticks the row; the action_remove menu item then removes the ticked
        // symbols.
        rowOf(editList, R.id.edit_product, "SILVER 999").findViewById(R.id.rlMain).performClick();
        idle(100);
        shadowOf(edit).clickMenuItem(R.id.action_remove);
        assertTrue(waitFor(() -> listed(editList, R.id.edit_product).size() == 3));
        assertFalse(listed(editList, R.id.edit_product).contains("SILVER 999"));
        // The remaining quotes keep their order with SILVER 999 taken out.
        assertTrue(waitFor(() -> shownSymbols().equals(Arrays.asList("GOLD 999", "GOLD 995 REQ", "SILVER CLOSE ONLY"))));

        terminal.findViewById(R.id.add).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SymbolAddActivity.class.getName(), intent.getComponent().getClassName());
        SymbolAddActivity add = Robolectric.buildActivity(SymbolAddActivity.class, intent).setup().get();
        RecyclerView addList = add.findViewById(R.id.add_edit);
        // The add screen lists only symbols absent from the quotes, here just the removed one.
        assertTrue(waitFor(() -> listed(addList, R.id.add_product).equals(List.of("SILVER 999"))));
        rowOf(addList, R.id.add_product, "SILVER 999").findViewById(R.id.img_add).performClick();
        // Adding the only listed symbol empties the list, which shows no_data.
        assertTrue(waitFor(() -> add.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        assertTrue(waitFor(() -> shownSymbols().size() == 4 && shownSymbols().contains("SILVER 999")));
    }

    /** The drawer's last row asks first; NO keeps the user, YES logs out at the service. */
    @Test
    public void logoutFromTheDrawerAfterConfirmation() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        ListView menus = terminal.findViewById(R.id.menus);
        // The logout row is always the last one.
        int logoutRow = menus.getCount() - 1;

        clickRow(menus, logoutRow);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(ask).getMessage().toString());
        // NO dismisses the dialog: the terminal stays, the session stays open and no activity is
        // started.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertFalse(terminal.isFinishing());
        assertTrue(session.isLoggedIn());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickRow(menus, logoutRow);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent launcher = waitForStarted(MainActivity.class);
        // Unlike a refused login, a logout chosen by the user starts MainActivity without the
        // LogoutUserFromApp flag.
        assertFalse(launcher.getBooleanExtra("LogoutUserFromApp", false));
        assertTrue(terminal.isFinishing());
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getSavedUser("name"));
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        assertEquals("", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
        // The service knew the account whose logout it was told of (it answers 1).
        assertTrue(waitFor(() -> !ShadowLog.getLogsForTag("respo_token").isEmpty()));
        assertEquals("1", ShadowLog.getLogsForTag("respo_token").get(0).msg);

        // Nothing logs the user in or out again afterwards.
        idle(7000);
        // idle(7000) would run a pending 7 s login, and settle gives background tasks real time to
        // finish, so a login or logout still in flight would show in the checks that follow.
        settle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A fresh stand-in whose data file has the given lines added, in place of the current one. */
    private void restartService(String... lines) throws Exception {
        // The running service is stopped first, so the new one starts with the data written below.
        service.stop();
        Path data = Files.createTempFile("melvenex", ".properties");
        // The data file is the base data plus the given lines, so each call drops the lines given
        // by earlier calls.
        Files.writeString(data, Files.readString(Path.of("stubs/service/data.properties"))
                + "\n" + String.join("\n", lines) + "\n");
        System.setProperty("melvenex.data", data.toString());
        try {
            startService();
        } finally {
            // Done in finally, so the property is cleared and the temp file deleted even when
            // startService throws.
            System.clearProperty("melvenex.data");
            Files.delete(data);
        }
    }

    private static void idle(long ms) {
        // Advances the looper's fake clock and runs the tasks that fall due; no real time passes,
        // so work on other threads may not finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background tasks and the looper run for the given real time. */
    private static void settle(long ms) throws InterruptedException {
        // Uses wall-clock time: waitFor keeps polling until more than ms milliseconds have really
        // passed.
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > ms);
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt indexes only the attached rows, so the first visible position is subtracted;
        // a row scrolled off screen would give null, which is why the tall h800dp screen is
        // configured.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs the tasks the click posted, such as tab changes or dialogs.
        idle(200);
    }

    private void assertRefused(String symbol, String message) throws InterruptedException {
        // Clears earlier dialogs so getLatestAlertDialog can only return the one this tap raises.
        ShadowAlertDialog.reset();
        assertTrue(waitFor(() -> laidOut(quotes())));
        row(symbol).performClick();
        idle(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(symbol + ": " + message, alert);
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // A refused tap must start no activity, in particular not the order screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static RecyclerView quotes() {
        // Searches the current tab's view, so the list is found only while the quotes tab is
        // selected.
        return MainActivityTerminal.tabHost.getCurrentView().findViewById(R.id.liverates);
    }

    /** The names on the quotes tab's rows, whichever of the two name views the row mode shows. */
    private static List<String> shownSymbols() {
        RecyclerView list = quotes();
        List<String> names = new ArrayList<>();
        // A hidden list yields an empty list of names, because the loop condition fails at once.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            names.add(symbolOf(list.getChildAt(i)));
        return names;
    }

    private static String symbolOf(View row) {
        TextView name = row.findViewById(R.id.product);
        // Rows show either product or product1 depending on their mode, so the visible one is
        // read.
        return (name.getVisibility() == View.VISIBLE ? name : (TextView) row.findViewById(R.id.product1))
                .getText().toString();
    }

    private static View row(String symbol) {
        RecyclerView list = quotes();
        for (int i = 0; i < list.getChildCount(); i++)
            if (symbolOf(list.getChildAt(i)).equals(symbol))
                return list.getChildAt(i);
        // Throws AssertionError so a missing row fails the test rather than returning null.
        throw new AssertionError(symbol + " not on the quotes tab");
    }

    private static boolean isRate(String text) {
        // Accepts digits, a dot and more digits, so the "--" placeholder, an empty text or "71230"
        // without decimals is not a rate.
        return text.matches("\\d+\\.\\d+");
    }

    private static List<String> listed(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), nameId));
        return names;
    }

    /**
     * Matches names exactly against the given text view of each attached row.
     */
    private static View rowOf(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), nameId).equals(name))
                return list.getChildAt(i);
        throw new AssertionError(name + " not listed");
    }
}
