/*
 * Exercises the trading terminal end to end under Robolectric on a 360x800 dp screen. Tests log in
 * with openTerminal, open screens by tapping rows and bottom-bar buttons, and build each started
 * activity from the intent waitForStarted returns. They then check labels, alerts, toasts and the
 * service's own records. Setup steps and checks that bypass the UI go through call and request,
 * which build SOAP requests through the app's Functions helpers. Open orders reach the local
 * DatabaseHelper tables only through the terminal's repeating login sync, which sync() drives by
 * advancing the main looper seven seconds. Most checks poll with waitFor because views and data
 * change after the triggering action returns.
 */
package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.terminalPart.CloseTradeActivity;
import com.melvenex.terminalPart.DeleteTradeActivity;
import com.melvenex.terminalPart.MainActivityTerminal;
import com.melvenex.terminalPart.TradeActivity;
import com.melvenex.terminalPart.TradeConformationActivity;
import com.melvenex.terminalPart.TradeExecutionActivity;
import com.melvenex.terminalPart.UpdateDeleteTradeActivity;
import com.melvenex.utils.Functions;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * A new order from the quotes tab, the trade tab, closing a position,
 * updating or deleting a limit order, deleting a request order, and the history.
 */
@Config(qualifiers = "w360dp-h800dp")
public class OrderTest extends ServiceTestBase {
    // new order

    @Test
    public void marketSellIsSentNoticedConfirmedAndSynced() throws Exception {
        openTerminal("5001", "gold123");
        // openOrder returns an order screen already showing the GOLD 999 symbol with the quantity
        // at 1.
        TradeExecutionActivity order = openOrder("GOLD 999");
        TextView quantity = order.findViewById(R.id.ed_quantity);
        TextView grams = order.findViewById(R.id.Tv_gms);
        assertEquals("1", quantity.getText().toString());
        // Each "+" adds one lot. The gram label is lots times 10 gm for this symbol: 2 lots give
        // 20.0 gm.
        click(order, "+");
        assertEquals("2", quantity.getText().toString());
        assertEquals("(20.0 gm)", grams.getText().toString());
        click(order, "-");
        assertEquals("1", quantity.getText().toString());
        assertEquals("(10.0 gm)", grams.getText().toString());

        // tap asserts the view is enabled, so a disabled sell side fails the test rather than
        // being clicked uselessly.
        tap(order.findViewById(R.id.cvSell));
        Intent shown = waitForStarted(TradeConformationActivity.class);
        // The order screen finishes once the confirmation screen starts.
        assertTrue(order.isFinishing());
        String message = shown.getStringExtra("String_to_show");
        assertTrue(message, message.startsWith("Sell 1 GOLD 999 executed at "));
        // The notice list must contain both the executed message and the login id.
        assertTrue(waitFor(() -> service.notices().contains(message) && service.notices().contains("5001")));

        Activity confirmation = Robolectric.buildActivity(TradeConformationActivity.class, shown).setup().get();
        assertEquals(confirmation.getString(R.string.trade_succesfully), text(confirmation, R.id.title_text));
        assertEquals(message, text(confirmation, R.id.textView1));
        // Advancing the looper four seconds runs the confirmation screen's delayed close.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(confirmation.isFinishing());

        // The next login sync brings the position, sent with the sell side's exchange rate.
        OpenOrderModel sold = sync(orders -> orders.size() == 1).get(0);
        // Trade type "2" is a sell, and the volume is the single lot sold.
        assertEquals("2", sold.getStrTradeType());
        assertEquals("1", sold.getStrVolume());
        JSONObject rates = rates("101");
        // The ask and bid rates must differ, or the next check would pass whichever side's rate
        // was stored.
        assertNotEquals(rates.getString("AskExchangeRate"), rates.getString("BidExchangeRate"));
        // getSingleData reads the exchange_rate column of the stored order row whose order_id
        // matches.
        assertEquals(rates.getString("BidExchangeRate"), ApplicationController.getDBHelperObj().getSingleData(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, "order_id", sold.getStrOrderID(), "exchange_rate"));
    }

    @Test
    public void quantityStaysWithinLotsAndOpenVolume() throws Exception {
        openTerminal("5001", "gold123");
        TradeExecutionActivity order = openOrder("SILVER 999");
        EditText quantity = order.findViewById(R.id.ed_quantity);
        // The quantity is already at the one-lot minimum, so "-" alerts instead of going lower.
        click(order, "-");
        assertEquals("You Have Reach To Your Minimum Volume Limit.", latestAlert());
        // SILVER 999 counts 1000 gm per lot: 4 lots show as 4000.0 gm.
        quantity.setText("4");
        assertEquals("(4000.0 gm)", text(order, R.id.Tv_gms));
        tap(order.findViewById(R.id.cvBuy));
        waitForStarted(TradeConformationActivity.class);
        assertEquals("4", sync(orders -> orders.size() == 1).get(0).getStrVolume());

        // 4 of the symbol's 5 lots are open: 1 more is allowed, 2 are not, nor 6 alone.
        order = openOrder("SILVER 999");
        quantity = order.findViewById(R.id.ed_quantity);
        // A newly opened order screen starts again at 1 lot.
        assertEquals("1", quantity.getText().toString());
        // With 4 lots open, "+" to 2 lots would make 6 of the 5 allowed, so it alerts and the
        // quantity stays at 1.
        click(order, "+");
        assertEquals("You Have Reach To Your Maximum Volume Limit.", latestAlert());
        assertEquals("1", quantity.getText().toString());
        // Typing the quantity is checked as well: 2 alerts and disables both sides.
        quantity.setText("2");
        assertEquals("You Have Reach To Your Maximum Volume Limit.", latestAlert());
        assertFalse(order.findViewById(R.id.cvBuy).isEnabled());
        assertFalse(order.findViewById(R.id.cvSell).isEnabled());
        // Six lots exceed the 5-lot limit on their own and get a different message.
        quantity.setText("6");
        assertEquals("You Have Not Enough Volume For Execute This Trade.", latestAlert());
        // A quantity within the limits again enables both sides.
        quantity.setText("1");
        assertTrue(order.findViewById(R.id.cvBuy).isEnabled());
        assertTrue(order.findViewById(R.id.cvSell).isEnabled());
    }

    @Test
    public void orderScreenRatesMoveAgainWhenTheScreenComesBack() throws Exception {
        openTerminal("5001", "gold123");
        TradeExecutionActivity order = openOrder("GOLD 999");
        // Instrumentation drives the lifecycle callbacks directly, pausing and stopping the screen
        // as if it were left.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(order);
        host.callActivityOnStop(order);
        Thread.sleep(1000);
        host.callActivityOnStart(order);
        host.callActivityOnResume(order);
        // The ask shown just after resuming is the baseline; the test passes only if it later
        // changes.
        String ask = text(order, R.id.ask);
        assertTrue(waitFor(() -> !text(order, R.id.ask).equals(ask)));
    }

    @Test
    public void limitAndRequestOrdersStayPending() throws Exception {
        openTerminal("5001", "gold123");
        TradeExecutionActivity order = openOrder("GOLD 999");
        // Choosing limit shows the price row that the limit checks depend on.
        order.findViewById(R.id.limit).performClick();
        assertEquals(View.VISIBLE, order.findViewById(R.id.price_lay).getVisibility());
        EditText price = order.findViewById(R.id.ed_prize);
        // The screen shows the stored ask, blank until a quotes poll has stored one.
        TextView shownAsk = order.findViewById(R.id.ask);
        // The regex accepts only digits, a point and digits, so parseFloat below never sees blank
        // text.
        assertTrue(waitFor(() -> shownAsk.getText().toString().matches("\\d+\\.\\d+")));
        float ask = Float.parseFloat(shownAsk.getText().toString());
        // A buy limit must sit the freeze level (5) below ask, a sell limit as far above bid.
        price.setText(String.format(Locale.US, "%.2f", ask + 1000));
        assertFalse(order.findViewById(R.id.cvBuy).isEnabled());
        assertTrue(order.findViewById(R.id.cvSell).isEnabled());
        // A price 1000 below ask clears the buy side's 5-point margin and disables the sell side.
        String limit = String.format(Locale.US, "%.2f", ask - 1000);
        price.setText(limit);
        assertFalse(order.findViewById(R.id.cvSell).isEnabled());
        tap(order.findViewById(R.id.cvBuy));
        String placed = waitForStarted(TradeConformationActivity.class).getStringExtra("String_to_show");
        // The price is formatted with Locale.US to two decimals so it matches the placed-order
        // message.
        assertTrue(placed, placed.startsWith("Buy Limit 1 GOLD 999 placed at " + limit));

        // A request symbol takes only request orders, at the typed price.
        order = openOrder("GOLD 995 REQ");
        assertEquals(View.GONE, order.findViewById(R.id.cvMarket).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.cvRequest).getVisibility());
        tap(order.findViewById(R.id.cvSell));
        // Without a price, the sell tap only shows a toast; nothing is placed.
        assertEquals("Enter Prise", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.ed_prize)).setText("70000.00");
        tap(order.findViewById(R.id.cvSell));
        placed = waitForStarted(TradeConformationActivity.class).getStringExtra("String_to_show");
        assertTrue(placed, placed.startsWith("Sell Request 1 GOLD 995 REQ placed at 70000.00"));

        List<OpenOrderModel> pending = sync(orders -> orders.size() == 2);
        // Type 3, a buy limit, keeps its price in the pending limit; type 6, a sell request, keeps
        // it in the rate. This matches how place splits StrLimit and StrRate.
        assertEquals(limit, pendingOf(pending, "3").getPendingLimit());
        assertEquals("70000.00", pendingOf(pending, "6").getStrRate());
    }

    @Test
    public void buyOnlyAccountIsGatedAndMarginChecked() throws Exception {
        openTerminal("5002", "silver456");
        TradeExecutionActivity order = openOrder("GOLD 999");
        // Account 5002 is buy only: a sell tap alerts, then the sell side stays disabled.
        tap(order.findViewById(R.id.cvSell));
        assertEquals("Buy Only", latestAlert());
        assertFalse(order.findViewById(R.id.cvSell).isEnabled());
        // One gold lot needs 5000 * 100 / 50 = 10000 of margin; the balance is 8000.
        tap(order.findViewById(R.id.cvBuy));
        assertEquals("You Have Not Enough Margin For Execute This Trade.", latestAlert());

        // This symbol refuses trading for the account, so the buy tap alerts and disables buy.
        order = openOrder("SILVER CLOSE ONLY");
        tap(order.findViewById(R.id.cvBuy));
        assertEquals("Trade Activity is Disable for this Symbol.", latestAlert());
        assertFalse(order.findViewById(R.id.cvBuy).isEnabled());
        // No screen started, and the service reports "---" for 5002's open orders, so no order was
        // placed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("---", call("GetOpenOrderDetail", "StrLoginID", "5002"));
    }

    @Test
    public void readOnlyPasswordMayNotTrade() throws Exception {
        // Login 5003 uses a read-only password: a buy tap alerts and disables both sides.
        openTerminal("5003", "watch789");
        TradeExecutionActivity order = openOrder("GOLD 999");
        tap(order.findViewById(R.id.cvBuy));
        assertEquals("Read Only Password", latestAlert());
        assertFalse(order.findViewById(R.id.cvBuy).isEnabled());
        assertFalse(order.findViewById(R.id.cvSell).isEnabled());
    }

    // trade tab

    @Test
    public void tradeTabShowsTotalsNetAndExpandableLists() throws Exception {
        // Orders are placed before login so the first sync brings them. Type 1 buys 2 lots of 101;
        // type 2 sells 1 lot of 103; type 3 is a buy limit 1000 below ask; type 5 is a buy request
        // at 70000.00.
        place("101", "1", "2", null);
        place("103", "2", "1", null);
        place("101", "3", "1", below("101", 1000));
        place("102", "5", "1", "70000.00");
        openTerminal("5001", "gold123");
        AppCompatActivity trade = tab(R.id.btnTrade);

        // Margins 2 * 5000 + 6000 + 5000 + 5000 at a 100% setting.
        assertTrue(waitFor(() -> text(trade, R.id.margin_d).equals("26000.00")));
        assertEquals("100000.00", text(trade, R.id.balance_d));
        // Free margin is the balance less the margin: 100000 - 26000 = 74000.
        assertEquals("74000.00", text(trade, R.id.free_margin_d));
        // P&L: the positions' own, once the app has priced them.
        assertTrue(waitFor(() -> !text(trade, R.id.pl_d).equals("0.00")
                && text(trade, R.id.pl_d).equals(String.format("%.2f", totalPandL()))));

        // Page 0 is the net list, one row per symbol held: gold and silver.
        RecyclerView net = list(trade, 0, 2);
        View gold = rowWith(net, R.id.tv_name, "GOLD 999"), silver = rowWith(net, R.id.tv_name, "SILVER 999");
        assertEquals("2", text(gold, R.id.total_buy));
        // Two gold lots at 10 gm each make 20gm. The single silver sell counts as -1000gm.
        assertEquals("20gm", text(gold, R.id.buy_gram));
        assertEquals("(2)", text(gold, R.id.net_volume));
        assertEquals("1", text(silver, R.id.total_sell));
        assertEquals("(-1000gm)", text(silver, R.id.net_gram));

        // Page 1 lists the two positions.
        list(trade, 1, 2);
        assertTrue(text(list(trade, 3, 1).getChildAt(0), R.id.tv_buy_rates).startsWith("Buy Request 1 : 70000.00"));
        RecyclerView limits = list(trade, 2, 1);
        assertTrue(text(limits.getChildAt(0), R.id.tv_buy_rates).startsWith("Buy Limit 1 : "));
        // The deal number stays hidden until a row is tapped; each tap toggles it.
        assertEquals(View.GONE, limits.getChildAt(0).findViewById(R.id.tv_orderid).getVisibility());
        limits.getChildAt(0).findViewById(R.id.main).performClick();
        // laidOut is awaited too, because the tap rebinds the row and the second tap needs a
        // laid-out row.
        assertTrue(waitFor(() -> dealShown(limits) == View.VISIBLE && laidOut(limits)));
        assertTrue(text(limits.getChildAt(0), R.id.tv_orderid).startsWith("Deal No: "));
        limits.getChildAt(0).findViewById(R.id.main).performClick();
        assertTrue(waitFor(() -> dealShown(limits) == View.GONE));
    }

    @Test
    public void tradeTabRunsOneRefreshLoopPerScreenAndPage() throws Exception {
        place("101", "1", "1", null);
        openTerminal("5001", "gold123");
        // New threads get larger ids, so only threads started from here on are counted as loops.
        long before = Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
        AppCompatActivity trade = tab(R.id.btnTrade);
        // A quick pause and resume leaves one totals loop.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(trade);
        host.callActivityOnResume(trade);
        // The sleep gives a loop stopped by the pause time to end before the count.
        Thread.sleep(1500);
        assertEquals(1, totalsLoops(before));

        // A page whose view is rebuilt runs one list loop, which its removal stops.
        FragmentManager pages = trade.getSupportFragmentManager();
        list(trade, 0, 1);
        list(trade, 1, 1);
        // The fragment list is copied because the detach, attach and remove transactions change
        // the manager's list.
        List<Fragment> shown = new ArrayList<>(pages.getFragments());
        // Detaching and attaching each page destroys and rebuilds its view, which must not leave a
        // second list loop.
        for (Fragment page : shown) {
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        // The lists are fetched again after the rebuild; the old views are gone.
        RecyclerView net = list(trade, 0, 1), positions = list(trade, 1, 1);
        for (Fragment page : shown)
            pages.beginTransaction().remove(page).commitNow();
        // No account and no orders stored (as after a logout): the totals loop goes on.
        ApplicationController.getDBHelperObj().clearAllTable();
        // Twenty rounds of 100 ms looper time plus 50 ms real sleep give the loops about two
        // seconds to run against the empty tables.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Each removed page's list keeps its one row, so its stopped loop did not refresh from the
        // cleared tables.
        assertEquals(1, net.getAdapter().getItemCount());
        assertEquals(1, positions.getAdapter().getItemCount());
        assertEquals(1, totalsLoops(before));
    }

    // close a position

    @Test
    public void closingAPositionMovesItToHistoryAndChangesBalance() throws Exception {
        place("101", "1", "1", null);
        openTerminal("5001", "gold123");
        AppCompatActivity trade = tab(R.id.btnTrade);
        // The row's action button on the positions page opens the close screen for that position.
        list(trade, 1, 1).getChildAt(0).findViewById(R.id.add_edit_delete).performClick();
        CloseTradeActivity close = Robolectric.buildActivity(CloseTradeActivity.class,
                waitForStarted(CloseTradeActivity.class)).setup().get();
        assertEquals("GOLD 999", text(close, R.id.product_name));
        assertEquals("1", text(close, R.id.product_lot));
        confirmed(close, R.id.b_close, "Your Order is Closed Successfully");

        SoapObject closed = (SoapObject) history(today(), today()).getProperty(0);
        assertEquals("true", closed.getProperty("IsClose").toString());
        assertEquals("Buy", closed.getProperty("TradeType").toString());
        // The expected balance is the opening 100000.00 plus the service's P_L, so a P_L of -12.50
        // gives 99987.50.
        String balance = new BigDecimal("100000.00").add(new BigDecimal(closed.getProperty("P_L").toString())).toString();
        // The position leaves the app's table only after the next sync, which also refreshes the
        // balance.
        sync(orders -> orders.size() == 0);
        assertTrue(waitFor(() -> text(trade, R.id.balance_d).equals(balance)));
        list(trade, 1, 0);
    }

    // update or delete a limit order

    @Test
    public void limitOrderIsUpdatedOrRefusedThenDeleted() throws Exception {
        place("101", "3", "1", below("101", 1000));
        openTerminal("5001", "gold123");
        AppCompatActivity trade = tab(R.id.btnTrade);
        UpdateDeleteTradeActivity popup = openLimit(trade);
        EditText limit = popup.findViewById(R.id.product_rate);
        // A negative amount puts the new limit 1000 above ask. The service refuses it and the
        // popup stays open.
        limit.setText(below("101", -1000));
        tap(popup.findViewById(R.id.b_close));
        confirm();
        assertTrue(latestAlert().startsWith("Invalid limit price: at most "));
        assertFalse(popup.isFinishing());

        // A price 1500 below ask is valid, so the update goes through.
        String lower = below("101", 1500);
        limit.setText(lower);
        confirmed(popup, R.id.b_close, "Your Order is Updated Successfully");
        // The sync is awaited until the stored limit shows the new price, not just until one order
        // remains.
        sync(orders -> orders.size() == 1 && orders.get(0).getPendingLimit().equals(lower));

        popup = openLimit(trade);
        confirmed(popup, R.id.b_delete, "Your Order is Deleted Successfully");
        sync(orders -> orders.size() == 0);
        list(trade, 2, 0);
    }

    // delete a request order

    @Test
    public void requestOrderIsDeleted() throws Exception {
        place("102", "5", "1", "70000.00");
        openTerminal("5001", "gold123");
        AppCompatActivity trade = tab(R.id.btnTrade);
        // Page 3 holds the request orders; its row's button opens the delete screen.
        list(trade, 3, 1).getChildAt(0).findViewById(R.id.add_edit_delete).performClick();
        DeleteTradeActivity popup = Robolectric.buildActivity(DeleteTradeActivity.class,
                waitForStarted(DeleteTradeActivity.class)).setup().get();
        assertEquals("GOLD 995 REQ", text(popup, R.id.product_name));
        assertEquals("70000.00", text(popup, R.id.product_rate));
        confirmed(popup, R.id.b_delete, "Your Order is Deleted Successfully");
        sync(orders -> orders.size() == 0);
        list(trade, 3, 0);
    }

    // history

    @Test
    public void historyShowsClosedAndDeletedOrdersAndTotalsForTheRange() throws Exception {
        String position = place("101", "1", "1", null);
        // The position is closed through the service directly, with rate "0", so today's history
        // gains a closed buy.
        call("CloseOpenOrderDetail", "StrOpenOrderID", position, "StrLoginID", "5001", "StrSymbolID", "101",
                "StrRate", "0", "StrVolume", "1");
        String pending = place("101", "3", "1", below("101", 1000));
        call("DeleteOpenOrderDetail", "StrOpenOrderID", pending, "StrLoginID", "5001");
        // The closed buy's P_L is read from the service so the tab's profit can be compared in the
        // app's number format.
        String profit = ((SoapObject) history(today(), today()).getProperty(0)).getProperty("P_L").toString();
        openTerminal("5001", "gold123");
        AppCompatActivity history = tab(R.id.btnHistory);

        // Today only: the closed buy and the deleted limit, no deposit or withdrawal.
        assertTrue(waitFor(() -> text(history, R.id.profit_d).equals(Functions.getBigNumber(Float.parseFloat(profit)))));
        assertEquals("0.0", text(history, R.id.deposite_d));
        assertEquals("0.0", text(history, R.id.withdrawal_d));
        assertTrue(text(list(history, 0, 1).getChildAt(0), R.id.tv_buy_rates).startsWith("Buy 1 "));
        assertTrue(text(list(history, 1, 1).getChildAt(0), R.id.tv_buy_rates).startsWith("Buy Limit 1 "));

        // From the account's opening: its deposit and withdrawal too.
        history.findViewById(R.id.s_date_P).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 selects April.
        picker.updateDate(2024, 3, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper delivers the picker's callback that writes the start date.
        shadowOf(getMainLooper()).idle();
        assertEquals("2024/04/01", text(history, R.id.s_date_P));
        history.findViewById(R.id.search).performClick();
        // Widening the range to the account's opening adds its deposit of 105000 and withdrawal of
        // -5000.
        assertTrue(waitFor(() -> text(history, R.id.deposite_d).equals("105000.0")));
        assertEquals("-5000.0", text(history, R.id.withdrawal_d));
        list(history, 0, 3);
    }

    // helpers

    /** Places an order at the service as the order screen sends it; a limit or request price. */
    private static String place(String symbolId, String type, String volume, String price) throws Exception {
        // The limit price is sent only for types 3 and 4 and the request price only for 5 and 6;
        // other fields get "0". For example, type 5 at 70000.00 sends StrLimit "0" and StrRate
        // "70000.00".
        String answer = call("InsertOpenOrderDetailWithRegID", "StrLoginID", "5001", "StrSymbolID", symbolId,
                "StrVolume", volume, "StrTradeType", type, "StrLimit", type.matches("[34]") ? price : "0",
                "StrRate", type.matches("[56]") ? price : "0", "StrExchange", "1");
        // The answer's first "~" field is the new order id; "-1" means refused, and the full
        // answer becomes the failure message.
        assertNotEquals(answer, "-1", answer.split("~")[0]);
        return answer.split("~")[0];
    }

    /** The symbol's ask less that amount, as a price. */
    private static String below(String symbolId, float amount) throws Exception {
        // A negative amount gives a price above ask.
        return String.format(Locale.US, "%.2f", Float.parseFloat(rates(symbolId).getString("Ask")) - amount);
    }

    /** Opens a tab from the terminal's bottom bar and returns its activity. */
    private static AppCompatActivity tab(int button) {
        MainActivityTerminal.tabHost.getRootView().findViewById(button).performClick();
        // The tab's view context is unwrapped until the hosting AppCompatActivity appears, as
        // LoginTest does for the login tab.
        Context context = MainActivityTerminal.tabHost.getCurrentView().findViewById(R.id.viewPager).getContext();
        while (!(context instanceof AppCompatActivity))
            context = ((ContextWrapper) context).getBaseContext();
        return (AppCompatActivity) context;
    }

    /** The list on the screen's page at that position, once it shows that many rows (and can be tapped). */
    private static RecyclerView list(AppCompatActivity screen, int position, int rows) throws InterruptedException {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("page " + position + " rows " + rows, waitFor(() -> {
            // The pager's adapter is asked for the page at that position, so the fragment the
            // pager shows is the one checked.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
            list[0] = page.getView() == null ? null : page.getView().findViewById(R.id.rvHistory);
            // The adapter count, the child count and layout must all agree, so the rows exist as
            // views that can be tapped.
            return list[0] != null && list[0].getAdapter().getItemCount() == rows && list[0].getChildCount() == rows
                    && laidOut(list[0]);
        }));
        // The one-element array carries the list out of the lambda, which cannot assign a local
        // variable.
        return list[0];
    }

    /** The trade tab's totals loops on threads started after the given thread id. */
    private static long totalsLoops(long after) {
        // A thread counts only if its current stack has a frame of a nested or anonymous
        // TradeActivity class, so only loops running at this moment are found.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getId() > after && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(TradeActivity.class.getName() + "$"))).count();
    }

    /** The deal number's visibility on the list's one row (rows are rebound when tapped). */
    private static int dealShown(RecyclerView list) {
        // It returns -1 while the list briefly has no row or more than one row during rebinding,
        // so the wait keeps polling.
        return list.getChildCount() == 1 ? list.getChildAt(0).findViewById(R.id.tv_orderid).getVisibility() : -1;
    }

    private static UpdateDeleteTradeActivity openLimit(AppCompatActivity trade) throws InterruptedException {
        // Page 2 holds the limit orders.
        list(trade, 2, 1).getChildAt(0).findViewById(R.id.add_edit_delete).performClick();
        return Robolectric.buildActivity(UpdateDeleteTradeActivity.class,
                waitForStarted(UpdateDeleteTradeActivity.class)).setup().get();
    }

    private static OpenOrderModel pendingOf(List<OpenOrderModel> orders, String type) {
        // The first order of that trade type is returned; a missing type fails with the type as
        // message.
        for (OpenOrderModel order : orders)
            if (order.getStrTradeType().equals(type))
                return order;
        throw new AssertionError(type);
    }

    private static float totalPandL() {
        float total = 0;
        // The stored P&L strings are summed as floats, the way the tab's total is compared at two
        // decimals.
        for (OpenOrderModel order : ApplicationController.getDBHelperObj().getAllOpenOrderData())
            total += Float.parseFloat(order.getStrPandL());
        return total;
    }

    /** Taps the popup's button and confirms; the popup closes with the toast. */
    private static void confirmed(Activity popup, int button, String toast) throws InterruptedException {
        tap(popup.findViewById(button));
        confirm();
        // The toast is read only after the popup finishes, by which time the result toast has been
        // shown.
        assertTrue(waitFor(popup::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Presses the positive button of the confirmation dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The service's history rows (NewDataSet) for the range. */
    private static SoapObject history(String from, String to) throws Exception {
        // The same method name selects the SOAP action and names the result read by
        // loadServiceObject.
        String method = "GetAccountHistoryDetailbyLoginID";
        return (SoapObject) Functions.loadServiceObject(request(method, "StrLoginID", "5001", "StrFromDate", from,
                "StrToDate", to), method).getProperty("NewDataSet");
    }

    private static String today() {
        // Dates are written year/month/day with Locale.US, the format the history range uses.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    /** Taps the symbol's row on the quotes tab and builds the order screen that it starts. */
    private static TradeExecutionActivity openOrder(String symbol) throws InterruptedException {
        // The quotes tab must be current, since the rows are looked up in its liverates list.
        MainActivityTerminal.btnQuotes.performClick();
        RecyclerView list = MainActivityTerminal.tabHost.getCurrentView().findViewById(R.id.liverates);
        View[] row = new View[1];
        // The row is assigned inside the condition so the found view can be clicked after the
        // wait.
        assertTrue(symbol, waitFor(() -> (row[0] = rowWith(list, R.id.product, symbol)) != null && laidOut(list)));
        row[0].findViewById(R.id.main).performClick();
        Intent intent = waitForStarted(TradeExecutionActivity.class);
        TradeExecutionActivity order = Robolectric.buildActivity(TradeExecutionActivity.class, intent).setup().get();
        View scroll = order.findViewById(R.id.scroll);
        // The scroll area becomes visible once the screen has loaded its symbol.
        assertTrue(waitFor(() -> scroll.getVisibility() == View.VISIBLE));
        assertEquals(symbol, text(order, R.id.symbol));
        return order;
    }

    /** The list's row whose view of that id shows the name, if laid out. */
    private static View rowWith(RecyclerView list, int id, String name) {
        // Only laid-out children are searched, so a row scrolled out of view returns null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), id).equals(name))
                return list.getChildAt(i);
        return null;
    }

    /** A user can only tap an enabled view. */
    private static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Clicks the layout's button with that text (the order screen's "+" and "-"). */
    private static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case. The first
        // in tree order is tapped, and finding none throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String latestAlert() throws InterruptedException {
        // The one-element array carries the dialog out of the lambda.
        android.app.AlertDialog[] alert = new android.app.AlertDialog[1];
        // A new alert: the one read before was dismissed.
        assertTrue("alert", waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && alert[0].isShowing() && !(alert[0] instanceof ProgressDialog)));
        String message = shadowOf(alert[0]).getMessage().toString();
        // Dismissing the alert means the next call can only succeed on a newer one.
        alert[0].dismiss();
        return message;
    }

    /** Lets the terminal's next login sync run (every 7 s) until the app's open orders pass the check. */
    private static List<OpenOrderModel> sync(Predicate<List<OpenOrderModel>> check) throws InterruptedException {
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        // Advancing the main looper seven seconds lets the next scheduled login sync run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The check is applied to fresh reads until it passes, since the sync's writes may land
        // later.
        assertTrue(waitFor(() -> check.test(db.getAllOpenOrderData())));
        return db.getAllOpenOrderData();
    }

    /** A call to the terminal service as the app makes it (to set up orders and read answers). */
    private static String call(String method, String... params) throws Exception {
        return Functions.loadServiceTerminal(request(method, params), method);
    }

    private static SoapObject request(String method, String... params) {
        // Every request uses this namespace with the method name as the SOAP action.
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        // Parameters come as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
            request.addProperty(params[i], params[i + 1]);
        return request;
    }

    private static JSONObject rates(String symbolId) throws Exception {
        // The live rates for group 1 arrive as a JSON array, and the first entry with that
        // SymbolId is returned.
        JSONArray all = new JSONArray(call("GetGroupLiveRates", "GroupID", "1"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("SymbolId").equals(symbolId))
                return all.getJSONObject(i);
        throw new AssertionError(symbolId);
    }
}
