/*
 * Runs MainActivity and the symbol screens under Robolectric against a ServiceStandIn service and
 * checks rates, contact details, symbol edits, web pages and tab switching. Tests start the
 * activity, whose background calls fill the views later, so they wait with waitFor or by idling
 * the main looper in small steps. Helpers read the current tab through the static
 * MainActivity.tabHost on every call, because switching tabs changes it. restartService swaps the
 * running service for one started with a system property and re-points the app's service and
 * socket addresses, which the app reads at each call.
 */
package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenex.bullionPart.MainActivity;
import com.melvenex.bullionPart.SymbolAdd;
import com.melvenex.bullionPart.SymbolEdit;
import com.melvenex.models.SymbolModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import servicestub.ServiceStandIn;

/** The bullion part: launcher, live rates, contact details, symbols, pages and tabs. */
public class BullionPartTest extends ServiceTestBase {

    /**
     * The launcher test waits until marquee_txt shows exactly this text, which comes from the
     * service.
     */
    private static final String MARQUEE = "Welcome to the dealer's live rates. Booking open 10:00 to 23:30.";

    /**
     * Waits for the two main rates, gold and silver, so each test starts with data on screen.
     */
    private MainActivity launch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("rates shown", waitFor(() -> mainList().getAdapter().getCount() == 2));
        return main;
    }

    private static View tab() {
        return MainActivity.tabHost.getCurrentView();
    }

    private static ListView mainList() {
        return tab().findViewById(R.id.main_list);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached, because a tab's views may carry
     * a wrapped context; a context that is neither would fail the cast.
     */
    private static Activity activityOf(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    /** Restarts the service with a system property set at its start, and points the app at it. */
    private void restartService(String key, String value) throws Exception {
        // The old service stops before the property is set so that only the new one reads it at
        // its start; clearing it in finally keeps it out of later tests, even when the start
        // throws.
        service.stop();
        System.setProperty(key, value);
        try {
            service = ServiceStandIn.start(0, 0);
        } finally {
            System.clearProperty(key);
        }
        // The ports are read back from the new service, so the app's addresses follow whatever
        // ports it holds.
        System.setProperty("melvenex.service", "http://127.0.0.1:" + service.httpPort());
        System.setProperty("melvenex.socket", "ws://127.0.0.1:" + service.wsPort());
    }

    @Test
    public void launcherOpensOnLiveRatesWithMarqueeAndBookingBar() throws Exception {
        MainActivity main = launch();
        // Polled, since the marquee text arrives from the service after setup.
        assertTrue(waitFor(() -> text(main.getWindow().getDecorView(), R.id.marquee_txt).equals(MARQUEE)));

        // Liverate is the first tab's tag; the booking bar shows on this tab and is hidden on the
        // second.
        assertEquals("Liverate", MainActivity.tabHost.getCurrentTabTag());
        assertTrue(main.findViewById(R.id.firstButton).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.booking_layout).getVisibility());
        // The three booking numbers come from the service's contact details.
        assertEquals("+91 98000 11111", text(main.getWindow().getDecorView(), R.id.bn1));
        assertEquals("+91 98000 22222", text(main.getWindow().getDecorView(), R.id.bn2));
        assertEquals("+91 98000 33333", text(main.getWindow().getDecorView(), R.id.bn3));
        // The service's version equals the app's: the check says nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerServiceVersionIsAnnounced() throws Exception {
        // A service version of 140 differs from the app's, so the version check must raise the
        // update alert.
        restartService("melvenex.version", "140");
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("A new version of the app is available. Please update it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Lets exactly one 700 ms poll run, and waits until the main list shows its rates. */
    private static SymbolModel poll(SymbolModel before) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            ListView list = mainList();
            // Compares by identity, so a new poll is seen even when its values match the last
            // ones.
            if (list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != before) {
                return (SymbolModel) list.getAdapter().getItem(0);
            }
            // The sleep lets the background call finish before the looper is idled again; after 10
            // s the test fails.
            Thread.sleep(20);
        }
        throw new AssertionError("no poll");
    }

    @Test
    public void liveRatesListedWithStatusInFourLists() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The last bid seen per symbol id across polls, used to predict each row's status and
        // colours.
        Map<String, Double> seen = new HashMap<>();
        SymbolModel first = null;
        boolean moved = false;
        // Four polls with 260 ms pauses give the service's 250 ms rate moves time to change at
        // least one bid.
        for (int step = 0; step < 4; step++) {
            first = poll(first);
            ListView list = mainList();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                SymbolModel m = (SymbolModel) list.getAdapter().getItem(i);
                View row = list.getAdapter().getView(i, null, list);
                TextView buy = row.findViewById(R.id.buy);
                assertEquals(m.getBid(), buy.getText().toString());
                // put returns the previous bid, or null on the symbol's first poll.
                Double before = seen.put(m.getSymbolId(), Double.valueOf(m.getBid()));
                // A new symbol is "eq"; then the bid's move since the last poll colours the cell.
                int move = before == null ? 0 : Double.compare(Double.parseDouble(m.getBid()), before);
                moved |= move != 0;
                assertEquals(move > 0 ? "up" : move < 0 ? "down" : "eq", m.getBidStatus());
                // Example: a bid moving from 1000 to 1005 gives move 1, status "up" and white text
                // on green_back; an unchanged bid gives black text and no background, counted as
                // 0.
                assertEquals(move == 0 ? Color.BLACK : Color.WHITE, buy.getCurrentTextColor());
                assertEquals(move > 0 ? R.drawable.green_back : move < 0 ? R.drawable.red_back : 0,
                        buy.getBackground() == null ? 0 : shadowOf(buy.getBackground()).getCreatedFromResId());
            }
            Thread.sleep(260); // the service's rates move every 250 ms
        }
        // Without one move, the up and down branches above would never have been checked.
        assertTrue("rates moved", moved);

        View tab = tab();
        ListView main = tab.findViewById(R.id.main_list);
        assertEquals("GOLD 999 (10 GM)", ((SymbolModel) main.getAdapter().getItem(0)).getSymbol());
        assertEquals("SILVER 999 (1 KG)", ((SymbolModel) main.getAdapter().getItem(1)).getSymbol());
        // The future, next and spot lists show 2, 1 and 3 symbols from the service's data.
        assertEquals(2, ((AdapterView<?>) tab.findViewById(R.id.future_list)).getAdapter().getCount());
        assertEquals(1, ((AdapterView<?>) tab.findViewById(R.id.next_list)).getAdapter().getCount());
        assertEquals(3, ((ListView) tab.findViewById(R.id.spot_list)).getAdapter().getCount());
        assertEquals("GOLD NEXT",
                ((SymbolModel) ((AdapterView<?>) tab.findViewById(R.id.next_list)).getAdapter().getItem(0)).getSymbol());
        // The header comes from the contact details.
        assertEquals("PRODUCT", text(tab, R.id.main_title));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.buy_head).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.stock_head).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void displaySwitchedOffShowsItsMessageInsteadOfMainRates() throws Exception {
        // Copies the service's data file with Display switched off and starts the service on the
        // copy; deleteOnExit removes the copy when the JVM ends.
        Path data = Files.createTempFile("data", ".properties");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(Path.of("stubs/service/data.properties"))
                .replace("contact.Display=true", "contact.Display=false"));
        restartService("melvenex.data", data.toString());
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(waitFor(() -> text(tab(), R.id.textRateNA).equals("Rates are not available right now.")));
        assertEquals(View.VISIBLE, tab().findViewById(R.id.textRateNA).getVisibility());
        // Only the main rates section is hidden; the future list still shows.
        assertEquals(View.GONE, tab().findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, tab().findViewById(R.id.future_list).getVisibility());
    }

    @Test
    public void serviceGoneShowsWaitingBannerAndPlaceholders() throws Exception {
        launch();
        // Stopping the service after rates were shown makes the following polls fail.
        service.stop();

        assertTrue(waitFor(() -> tab().findViewById(R.id.no_internet).getVisibility() == View.VISIBLE));
        assertEquals("Waiting for network...", text(tab(), R.id.NoInternet));
        ListView list = mainList();
        // The rows stay listed but show 0000 in place of their bids.
        assertEquals("0000", text(list.getAdapter().getView(0, null, list), R.id.buy));
        AdapterView<?> next = tab().findViewById(R.id.next_list);
        assertEquals("0000", text(next.getAdapter().getView(0, null, next), R.id.buy));
    }

    @Test
    public void contactDetailsFillContactScreenAndNumbersDial() throws Exception {
        MainActivity main = launch();
        // Waits for bn1 to be filled first, since the dial intent is built from its text.
        assertTrue(waitFor(() -> text(main.getWindow().getDecorView(), R.id.bn1).length() > 0));
        main.findViewById(R.id.bn1).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled as shown, spaces included, after the tel: prefix.
        assertEquals("tel:+91 98000 11111", dial.getData().toString());

        // The fourth button opens the contact tab, filled from the same contact details.
        main.findViewById(R.id.fourthButton).performClick();
        View contact = tab();
        assertEquals("+91 98000 11111", text(contact, R.id.booking1));
        assertEquals("+91 98000 44444", text(contact, R.id.contact1));
        assertEquals("+91 98000 22223", text(contact, R.id.delivery2));
        assertEquals("+91 281 2221111", text(contact, R.id.general1));
        assertEquals("+91 98000 33334", text(contact, R.id.account2));
        assertEquals("+91 281 2220000", text(contact, R.id.call_us));
        assertEquals("Shop 4, Soni Bazaar\nRajkot 360001\nGujarat, India", text(contact, R.id.address));
        assertEquals("info@dealer.example", text(contact, R.id.email));
        assertEquals("http://www.dealer.example", text(contact, R.id.web));

        // Each contact entry dials its own number; contact2 gives +91 98000 44445.
        contact.findViewById(R.id.contact2).performClick();
        dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 98000 44445", dial.getData().toString());
    }

    /** Lays the list out and returns the row that shows the text. */
    private static View row(RecyclerView list, int textId, String text) {
        // A 480 x 2000 px layout makes the RecyclerView create its rows; without it the list has
        // no children to search, and a row lying below 2000 px would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), textId).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void symbolsRemovedAndAddedBackOnRatesList() throws Exception {
        MainActivity main = launch();

        // Robolectric only records the started intent, so the test builds SymbolEdit from it
        // itself.
        main.findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SymbolEdit.class.getName(), intent.getComponent().getClassName());
        SymbolEdit edit = Robolectric.buildActivity(SymbolEdit.class, intent).setup().get();
        RecyclerView editList = edit.findViewById(R.id.add_edit);
        // Eight symbols across the lists; selecting two and removing them leaves six.
        assertEquals(8, editList.getAdapter().getItemCount());
        row(editList, R.id.edit_product, "GOLD 999 (10 GM)").performClick();
        row(editList, R.id.edit_product, "GOLD ($)").performClick();
        shadowOf(edit).clickMenuItem(R.id.action_remove);
        assertEquals(6, editList.getAdapter().getItemCount());

        // The next poll's list leaves it out, and so does the one after.
        assertTrue(waitFor(() -> mainList().getAdapter().getCount() == 1));
        // Keeps the item shown after the removal, so the next wait can tell when a later poll has
        // replaced it and still leaves the symbol out.
        Object shown = mainList().getAdapter().getItem(0);
        assertTrue(waitFor(() -> mainList().getAdapter().getItem(0) != shown));
        assertEquals(1, mainList().getAdapter().getCount());
        assertEquals("SILVER 999 (1 KG)", ((SymbolModel) mainList().getAdapter().getItem(0)).getSymbol());

        main.findViewById(R.id.add).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SymbolAdd.class.getName(), intent.getComponent().getClassName());
        SymbolAdd add = Robolectric.buildActivity(SymbolAdd.class, intent).setup().get();
        RecyclerView addList = add.findViewById(R.id.add_edit);
        // Only the two removed symbols are offered for adding back.
        assertTrue(waitFor(() -> addList.getAdapter().getItemCount() == 2));
        // The GOLD ($) row is taken before the first tap, so the second tap hits this old view
        // after the list has reloaded.
        View dollar = row(addList, R.id.add_product, "GOLD ($)");
        row(addList, R.id.add_product, "GOLD 999 (10 GM)").findViewById(R.id.img_add).performClick();
        // A quick second tap lands once the list has reloaded, before its rows are laid out again:
        // it is dropped, and nothing crashes.
        Throwable[] crash = new Throwable[1];
        // The default handler is swapped so an exception from any thread during the late tap is
        // recorded rather than lost; the old handler is restored afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time until the list drops to one item, so the tap below
        // lands right after the reload, before another layout pass.
        while (addList.getAdapter().getItemCount() == 2 && System.currentTimeMillis() < end) {
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        // The late tap on the old view; the 500 ms sleep gives any work it starts time to fail or
        // finish.
        dollar.findViewById(R.id.img_add).performClick();
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        // A fresh lookup finds the row as laid out now; adding it empties the list and shows the
        // no-data message.
        row(addList, R.id.add_product, "GOLD ($)").findViewById(R.id.img_add).performClick();
        assertTrue(waitFor(() -> add.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        assertEquals("No Symbols to Add..", text(add.getWindow().getDecorView(), R.id.no_data));

        // Both symbols are back on the main rates list.
        assertTrue(waitFor(() -> mainList().getAdapter().getCount() == 2));
    }

    /** The horizontal offset the view's slide animation starts from, in px of a 100 px wide view. */
    private static float slideStart(View view) {
        // Sizes of 100 px for the view and its parent turn relative translations into pixels.
        Animation animation = view.getAnimation();
        animation.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        // getStartTime may be negative when the animation has not started, so the time is raised
        // to 0 to sample its first frame.
        animation.getTransformation(Math.max(animation.getStartTime(), 0), t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // A positive MTRANS_X means the view starts to the right of its place, a negative one to
        // the left.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void pagesLoadTheirUrlsTabsSlideAndBackReturnsToRates() throws Exception {
        MainActivity main = launch();

        // The second tab hides the booking bar and slides in from the right.
        main.findViewById(R.id.secondButton).performClick();
        View updates = tab();
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
        assertEquals(View.GONE, main.findViewById(R.id.booking_layout).getVisibility());
        assertTrue("slides in from the right", slideStart(updates) > 0);
        // A shown page loads once connectivity is seen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers of the connectivity broadcast, which load the shown tab's
        // page.
        shadowOf(getMainLooper()).idle();
        assertEquals("http://www.ratesdesk.example/androidnews.aspx",
                shadowOf((WebView) updates.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.thirdButton).performClick();
        View bank = tab();
        assertEquals(2, MainActivity.tabHost.getCurrentTab());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("http://www.ratesdesk.example/androidBankDetails.aspx",
                shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl());

        // Back goes to the activity hosting the page, found through the webview's context; it
        // returns to tab 0, selects the first button and slides the rates in from the left.
        activityOf(bank.findViewById(R.id.webview)).onBackPressed();
        assertEquals(0, MainActivity.tabHost.getCurrentTab());
        assertTrue(main.findViewById(R.id.firstButton).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.booking_layout).getVisibility());
        assertTrue("slides in from the left", slideStart(tab()) < 0);
    }
}
