/*
 * Tests the terminal's tabs that are reached from the drawer or the toolbar: the web pages,
 * settings and contact details, each after openTerminal has logged in and synced. The helpers find
 * the Activity behind the current tab, tap a drawer row and wait for its tab, and read the
 * terminal's shared title. The checks rely on static state of MainActivityTerminal, namely tabHost
 * and title_text. They also rely on each tab's Activity staying alive, so a reference to it still
 * works after switching to another tab and back.
 */
package com.melvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.melvenex.bullionPart.MainActivity;
import com.melvenex.terminalPart.MainActivityTerminal;
import com.melvenex.terminalPart.NewsActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The terminal's web pages, settings and contact tabs. */
public class TerminalPagesTest extends ServiceTestBase {

    /** The activity of the terminal's current tab. */
    private static Activity currentTab() {
        // The current tab's view holds the tab Activity's window, and the first child of its
        // content frame is the inflated layout.
        ViewGroup content = MainActivityTerminal.tabHost.getCurrentView().findViewById(android.R.id.content);
        Context context = content.getChildAt(0).getContext();
        // The layout's context may be wrapped, for example by a theme wrapper, so base contexts
        // are unwrapped until the Activity is reached. If no tab Activity is shown, the cast
        // fails.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Taps the drawer row at position, as the user does, and waits for its tab. */
    private static Activity openFromDrawer(MainActivityTerminal terminal, int position) throws InterruptedException {
        ListView menus = terminal.findViewById(R.id.menus);
        // Passing a row view from the adapter makes performItemClick fire the list's item listener
        // as a real tap would. The id passed is simply the position.
        menus.performItemClick(menus.getAdapter().getView(position, null, menus), position, position);
        // These drawer positions equal the tab indices they open, so the current tab matching the
        // position shows that the switch happened.
        assertTrue(waitFor(() -> MainActivityTerminal.tabHost.getCurrentTab() == position));
        return currentTab();
    }

    private static String title() {
        // title_text is static and shared by every tab, so it shows the title of whichever tab
        // opened last.
        return MainActivityTerminal.title_text.getText().toString().trim();
    }

    @Test
    public void drawerOpensNewsAboutAndBankPagesWithTheirTitlesOnceOnline() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the test goes offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // Each row gives the drawer position, the expected title, and the URL the page must load
        // once online.
        String[][] pages = {
                {"3", "News", "http://www.bullion-terminal.example/androidnews.aspx"},
                {"5", "About us", "http://www.bullion-terminal.example/AboutUsAndroid.aspx"},
                {"6", "Bank details", "http://www.bullion-terminal.example/androidBankDetails.aspx"}};
        for (String[] page : pages) {
            NewsActivityNew activity = (NewsActivityNew) openFromDrawer(terminal, Integer.parseInt(page[0]));
            assertEquals(page[1], title());
            WebView web = activity.findViewById(R.id.webview);

            // Offline, a connectivity change loads nothing; once online it loads the tab's page.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // The broadcast reaches the page's connectivity receiver, and idling the looper runs
            // it.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Null means this WebView has loaded nothing at all while offline.
            assertNull(shadowOf(web).getLastLoadedUrl());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The load is waited for because it may follow after further queued steps.
            assertTrue(waitFor(() -> page[2].equals(shadowOf(web).getLastLoadedUrl())));
        }

        // Back on a page returns to the quotes tab.
        currentTab().onBackPressed();
        // Back on a web page switches the terminal to tab 0, not to the tab that was open before.
        assertEquals(0, MainActivityTerminal.tabHost.getCurrentTab());
    }

    @Test
    public void settingsListsLotLimitsAndTheQuoteStyleChangesQuoteRows() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        // The toolbar's settings button opens tab 4 directly, without going through the drawer.
        terminal.findViewById(R.id.btnSetting).performClick();
        Activity settings = currentTab();
        assertEquals(4, MainActivityTerminal.tabHost.getCurrentTab());
        assertEquals("Settings", title());

        // One row per symbol: name, the security's minimum, the symbol's maximum, the security's maximum.
        ListView lots = settings.findViewById(R.id.lv_lots);
        // There are four rows, matching the four symbols openTerminal waits for.
        assertEquals(4, lots.getAdapter().getCount());
        View row = null;
        for (int i = 0; i < lots.getAdapter().getCount(); i++) {
            View candidate = lots.getAdapter().getView(i, null, lots);
            // The row is found by symbol name because the list's order is not fixed. If no row
            // matches, row stays null and the text reads below fail.
            if (text(candidate, R.id.list_header1).equals("GOLD 995 REQ")) {
                row = candidate;
            }
        }
        // For this symbol the seed data gives a security minimum of 1, a symbol maximum of 5 and a
        // security maximum of 10.
        assertEquals("1", text(row, R.id.list_header2));
        assertEquals("5", text(row, R.id.list_header3));
        assertEquals("10", text(row, R.id.list_header4));

        // Compact quote rows hide the advanced line; advanced rows show it again.
        settings.findViewById(R.id.rb_compact).performClick();
        terminal.findViewById(R.id.btnQuotes).performClick();
        RecyclerView rates = currentTab().findViewById(R.id.liverates);
        // Waiting is needed because the list redraws its rows only after its data changes. Compact
        // mode shows product1 and hides isAdvance_lay.
        assertTrue(waitFor(() -> firstRowShows(rates, R.id.product1) && !firstRowShows(rates, R.id.isAdvance_lay)));

        terminal.findViewById(R.id.btnSetting).performClick();
        // The settings Activity reference is still valid after switching tabs, because tab
        // Activities are kept.
        settings.findViewById(R.id.rb_advanced).performClick();
        terminal.findViewById(R.id.btnQuotes).performClick();
        // Advanced mode reverses both: product1 is hidden and the advanced line is shown.
        assertTrue(waitFor(() -> !firstRowShows(rates, R.id.product1) && firstRowShows(rates, R.id.isAdvance_lay)));
    }

    @Test
    public void contactUsShowsTheFetchedContactsAndDialsATappedNumber() throws Exception {
        MainActivityTerminal terminal = openTerminal("5001", "gold123");
        Activity contact = openFromDrawer(terminal, 7);
        assertEquals("Contact us", title());
        // Nothing fetched yet: every card is hidden.
        assertEquals(View.GONE, contact.findViewById(R.id.booking_layout).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.address_layout).getVisibility());

        // The launcher's polling fetches the contact details and refreshes the open screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> contact.findViewById(R.id.booking_layout).getVisibility() == View.VISIBLE));
        View screen = contact.getWindow().getDecorView();
        assertEquals("+91 98000 11111", text(screen, R.id.booking1));
        assertEquals("Shop 4, Soni Bazaar\nRajkot 360001\nGujarat, India", text(screen, R.id.address));

        Application app = RuntimeEnvironment.getApplication();
        // Earlier started screens are cleared, so the next started Intent is the one the tap
        // produces.
        shadowOf(app).clearNextStartedActivities();
        contact.findViewById(R.id.contact2).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is put into the tel: URI with its spaces left as they are.
        assertEquals("tel:+91 98000 44445", dial.getData().toString());
    }

    private static boolean firstRowShows(RecyclerView rates, int id) {
        // Child 0 is the top row on screen. It is null until the list lays out rows, which gives
        // false so that waitFor keeps polling.
        View row = rates.getChildAt(0);
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
