/*
 * Hosts the terminal's screens as tabs in a TabHost, with a bottom button bar, an add/edit pair
 * and a navigation drawer that all switch tabs through setSelection. onCreate starts the group and
 * open-order fetches and a LoginSync call with the saved credentials. It then builds the eight
 * tabs, fills the drawer from resource arrays and picks the first tab from a notification extra.
 * Views and the drawer adapter live in static fields so other screens can call setSelection and
 * setTitle, which therefore work only once onCreate has assigned them. onPostLogin handles a login
 * reply: an account reply is stored and refreshes the fetches, and any other non-empty reply logs
 * the user out and closes the activity.
 */
package com.melvenex.terminalPart;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.adapter.DrawerListAdapter;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.NavigationDrawerItemModel;
import com.melvenex.new_async.GetAccountLoginDetail;
import com.melvenex.new_async.GetGroupDetails;
import com.melvenex.new_async.GetOpenOrderDetails;
import com.melvenex.new_async.LoadPL;
import com.melvenex.new_async.LoginSync;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.view_utils.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTerminal extends TabActivity implements View.OnClickListener, LoginSync.OnPostLoginListener{
    private static final String TAG = "MainActivityTerminal";
    public static TabHost tabHost;
    public static AppCompatButton btnQuotes, btnTrade, btnHistory, btnSetting;
    protected static DrawerLayout mDrawerLayout;
    protected static FrameLayout drawar_layout, frameLayout;
    protected static ImageButton add, edit;
    public static TabHost.TabSpec spec;
    /**
     * View of the tab shown before the latest change; it gets the fade-out animation when another
     * tab appears.
     */
    View previousView = null;
    /**
     * Index recorded on every tab change.
     */
    int currentTab = 0;
    static DrawerListAdapter adapter;
    ArrayList<NavigationDrawerItemModel> menuItems;
    NonScrollListView menus;
    private DatabaseHelper db;
    Context context;
    SessionManager sessionManager;
    public static TextView title_text;
    /**
     * Makes onPostLogin create the session and start LoadPL only on the first account reply this
     * instance receives.
     */
    private boolean isFirstTime = true;

    /**
     * Switches to the tab at position and highlights the matching bottom button, so position 3
     * (news) and positions above 4 leave every button unselected. The add and edit buttons show
     * only on the quotes tab at 0. It dereferences the static views and adapter, so it must not
     * run before onCreate has set them.
     */
    public static void setSelection(int position) {
        tabHost.setCurrentTab(position);
        btnQuotes.setSelected(position == 0);
        btnTrade.setSelected(position == 1);
        btnHistory.setSelected(position == 2);
        btnSetting.setSelected(position == 4);

        if (position == 0) {
            MainActivityTerminal.add.setVisibility(View.VISIBLE);
            MainActivityTerminal.edit.setVisibility(View.VISIBLE);
        } else {
            MainActivityTerminal.add.setVisibility(View.GONE);
            MainActivityTerminal.edit.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True when position is the index of the tab now showing.
     */
    public static boolean getSelection(int position) {
        return tabHost.getCurrentTab() == position;
    }

    /**
     * Does nothing until onCreate has found the title view, and puts a leading space before the
     * text.
     */
    @SuppressLint("SetTextI18n")
    public static void setTitle(String title) {
        if (title_text != null)
            title_text.setText(" " + title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_terminal);
        context = this;
        db = ApplicationController.getDBHelperObj();
        sessionManager = new SessionManager(context);

        // Both fetches start before any view lookup and run in parallel on the thread pool;
        // onPostLogin starts them again after each account reply.
        new GetGroupDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetOpenOrderDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        title_text = (TextView) findViewById(R.id.title_text);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawar_layout = (FrameLayout) findViewById(R.id.container);
        frameLayout = (FrameLayout) findViewById(android.R.id.tabcontent);
        menus = (NonScrollListView) findViewById(R.id.menus);
        add = (ImageButton) findViewById(R.id.add);
        add.setOnClickListener(this);
        edit = (ImageButton) findViewById(R.id.edit);
        edit.setOnClickListener(this);

        // Logs in again on the thread pool with the saved name and password; the two boolean flags
        // are passed to LoginSync as they stand.
        new LoginSync(context, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionManager.getSavedUser("name"), sessionManager.getSavedUser("password"));

        Log.e(TAG, "sendRegistrationToServer: "+sessionManager.getSavedUser("reg_id"));

        // The tabs must exist before the listener below is attached and before setSelection at the
        // end of onCreate uses indexes 0 to 4.
        initTabHost();

        btnQuotes = (AppCompatButton) findViewById(R.id.btnQuotes);
        btnQuotes.setOnClickListener(this);
        btnTrade = (AppCompatButton) findViewById(R.id.btnTrade);
        btnTrade.setOnClickListener(this);
        btnHistory = (AppCompatButton) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);
        btnSetting = (AppCompatButton) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);

        // Seeds previousView so that the first tab change has a view to fade out.
        previousView = getTabHost().getCurrentView();

        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // Each change fades in the new tab's view, fades out the one recorded before, then
                // records the new one for the next change.
                Animation in = AnimationUtils.loadAnimation(context, R.anim.fadein);
                Animation out = AnimationUtils.loadAnimation(context, R.anim.fadeout);

                getTabHost().getCurrentView().setAnimation(in);
                previousView.setAnimation(out);

                currentTab = getTabHost().getCurrentTab();
                previousView = getTabHost().getCurrentView();
            }
        });

        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_title);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        menuItems = new ArrayList<>();

        // The loop runs over the icon count, so the title array needs at least as many entries as
        // the icon array or indexing it throws.
        for (int i = 0; i < navMenuIcons.length(); i++) {
            menuItems.add(new NavigationDrawerItemModel(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
        }
        // The TypedArray is released once its resource ids have been copied into the models.
        navMenuIcons.recycle();

        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The last drawer entry is logout; every other entry selects its tab
                if (position != adapter.getCount() - 1) {

                    // After a 150 ms delay the drawer position is used directly as a tab index, so
                    // the drawer order must match the tab order built in initTabHost.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setSelection(position);
                            mDrawerLayout.closeDrawers();
                            invalidateOptionsMenu();
                        }
                    }, 150);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The logout request reads the saved name and password before
                            // logoutUser clears the session, so it still sends them; finish then
                            // leaves the terminal.
                            mDrawerLayout.closeDrawers();
                            LoginSync.autoAPICallingDisable(false);
                            new GetAccountLoginDetail(context, "Logout").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sessionManager.getSavedUser("name"),sessionManager.getSavedUser("password"));
                            sessionManager.logoutUser(false,"");
                            finish();
                        }
                    });

                    alertDialog.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                // Choosing NO only dismisses the dialog.
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });


                    AlertDialog alert = alertDialog.create();
                    alert.setTitle("Logout!");
                    alert.setMessage("Are you sure you want to logout?");
                    alert.show();
                }
            }
        });

        // The adapter must exist before setSelection below calls notifyDataSetChanged on it.
        adapter = new DrawerListAdapter(context, menuItems);

        menus.setAdapter(adapter);

        // news_update opens tab 3, trade opens tab 1, and any other value or no extra opens tab 0.
        // Example: notification_type set to trade gives setSelection(1), which highlights btnTrade
        // and hides add and edit.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("notification_type")) {
            if (bundle.getString("notification_type").equals("news_update")) {
                setSelection(3);
            } else if (bundle.getString("notification_type").equals("trade")) {
                setSelection(1);
            } else {
                setSelection(0);
            }
        } else {
            setSelection(0);
        }
    }

    /**
     * Opens the drawer anchored on the container frame.
     */
    public void openMenu(View v) {
        mDrawerLayout.openDrawer(drawar_layout);
    }

    /**
     * Builds eight tabs in a fixed order: 0 quotes, 1 trade, 2 history, 3 news, 4 settings, 5
     * about us, 6 bank details, 7 contact us. setSelection, the bottom buttons and the drawer rely
     * on this order. clearAllTabs lets it run on a host that already has tabs. Indicators are
     * empty because switching goes through the custom buttons and the drawer.
     */
    private void initTabHost() {
        tabHost = getTabHost();
        tabHost.clearAllTabs();

        Intent liverates = new Intent().setClass(this, QuotesActivity.class);
        spec = tabHost.newTabSpec("QuotesActivity").setIndicator("").setContent(liverates);
        tabHost.addTab(spec);

        Intent myorders = new Intent().setClass(this, TradeActivity.class);
        spec = tabHost.newTabSpec("TradeActivity").setIndicator("").setContent(myorders);
        tabHost.addTab(spec);

        Intent deals = new Intent().setClass(this, HistoryActivity.class);
        spec = tabHost.newTabSpec("HistoryActivity").setIndicator("").setContent(deals);
        tabHost.addTab(spec);

        // News, about us and bank details all reuse NewsActivityNew and differ only in their url
        // and title extras.
        Intent news = new Intent().setClass(this, NewsActivityNew.class);
        news.putExtra("url", "http://www.bullion-terminal.example/androidnews.aspx");
        news.putExtra("title", "News");
        spec = tabHost.newTabSpec("NewsActivity").setIndicator("").setContent(news);
        tabHost.addTab(spec);

        Intent settings = new Intent().setClass(this, SettingsActivity.class);
        spec = tabHost.newTabSpec("SettingsActivity").setIndicator("").setContent(settings);
        tabHost.addTab(spec);

            Intent aboutUs = new Intent().setClass(this, NewsActivityNew.class);
            aboutUs.putExtra("url", "http://www.bullion-terminal.example/AboutUsAndroid.aspx");
            aboutUs.putExtra("title", "About us");
            spec = tabHost.newTabSpec("AboutUsActivity").setIndicator("").setContent(aboutUs);
            tabHost.addTab(spec);

            Intent bankDetails = new Intent().setClass(this, NewsActivityNew.class);
        bankDetails.putExtra("url", "http://www.bullion-terminal.example/androidBankDetails.aspx");
        bankDetails.putExtra("title", "Bank details");
            spec = tabHost.newTabSpec("BankDetailsActivity").setIndicator("").setContent(bankDetails);
            tabHost.addTab(spec);

        Intent contactUs = new Intent().setClass(this, ContactUsNewActivity.class);
        spec = tabHost.newTabSpec("ContactUsNewActivity").setIndicator("").setContent(contactUs);
        tabHost.addTab(spec);
    }

    @Override
    public void onClick(View view) {
        // The bottom buttons map to tabs 0, 1, 2 and 4. Add and edit open the symbol screens over
        // the tabs, with the push-up transition applied right after startActivity.
        switch (view.getId()) {
            case R.id.btnQuotes:
                setSelection(0);
                break;
            case R.id.btnTrade:
                setSelection(1);
                break;
            case R.id.btnHistory:
                setSelection(2);
                break;
            case R.id.btnSetting:
                setSelection(4);
                break;
            case R.id.add:
                startActivity(new Intent(context, SymbolAddActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.stable);
                break;
            case R.id.edit:
                startActivity(new Intent(context, SymbolEditActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.stable);
                break;
        }
    }

    @Override
    public void onPostLogin(String response) {
        try {
            // An empty reply is ignored. For an account reply, accountData[1] goes into the
            // session and accountData[22] becomes the market-closed flag, so a reply with fewer
            // than 23 fields throws and the rest is skipped.
            if (!response.isEmpty()) {
                if (response.contains("AccountID")) {
                    // Account fields follow the '^' separator and are '~'-delimited
                    String data[] = response.split("\\^");
                    final String accountData[] = data[1].split("~");
                    db.insertLoginData(accountData);
                    sessionManager.setPrefrences("is_market_closed", accountData[22]);

                    // Only the first account reply creates the session; later ones just rewrite
                    // the stored login data and re-run the fetches.
                    if (isFirstTime) {
                        sessionManager.createLoginSession(accountData[1], sessionManager.getSavedUser("name"), sessionManager.getSavedUser("password"));
                        isFirstTime = false;
                        // LoadPL repeats only while logged in, so it starts once the session exists.
                        new LoadPL(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    new GetGroupDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetOpenOrderDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // A non-empty reply without AccountID stops the automatic calls and logs out,
                    // passing the reply minus its first character as the message, then closes the
                    // activity.
                    LoginSync.autoAPICallingDisable(false);
                    sessionManager.logoutUser(true , response.substring(1));
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null or short reply, is only printed, so the
            // session and activity stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * True when any running task's base activity has the given class's canonical name, compared
     * ignoring case; activities above the base of a task are not matched.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
