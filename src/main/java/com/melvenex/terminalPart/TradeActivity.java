/*
 * Shows the trade screen: a four-tab pager of order fragments above a summary of balance, margin,
 * profit and loss and free margin. onCreate builds the tabs and pager and keeps tab and page
 * selection in step. onResume starts a background loop that reads the stored balance and open
 * orders through the database helper and posts the totals to the summary views. onPause or a back
 * press clears the flag that ends that loop, and the back key goes to the static drawer and
 * selection of MainActivityTerminal instead of closing this screen.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.fragments.NetFragment;
import com.melvenex.fragments.TradeFragment;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.utils.Functions;

import java.util.ArrayList;

public class TradeActivity extends AppCompatActivity {
    Context context;
    private DatabaseHelper db;
    PagerAdapter pg;
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView tv_balance, tv_margin, tv_freemargin, tv_pandl, bal, margin, pl, freemargin;
    SessionManager utils;
    ArrayList<OpenOrderModel> arrayList;
    private Handler handler;
    private Runnable runnable;
    /**
     * Loop guard read by the background thread; onResume sets it, and onPause and onBackPressed
     * clear it.
     */
    private boolean isUpdateUI = true;
    /**
     * Volatile so an older loop sees that a later updateUI call has replaced it and stops.
     */
    private volatile Thread updateThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        context = this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);
        initViews();

        tabLayout.addTab(tabLayout.newTab().setText("NET"));
        tabLayout.addTab(tabLayout.newTab().setText("POSITION"));
        tabLayout.addTab(tabLayout.newTab().setText("LIMIT"));
        tabLayout.addTab(tabLayout.newTab().setText("REQUEST"));

        // The page count comes from the four tabs added above, so adapter positions 0 to 3 match
        // the tab order.
        pg = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pg);
        viewPager.setPageMargin(10);
        // Page swipes move the tab indicator, and the tab listener below turns tab taps into page
        // changes, so both stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With the limit equal to the page count, all four fragments stay created instead of being
        // dropped when off screen.
        viewPager.setOffscreenPageLimit(pg.getCount());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The update loop checks this at the top of each pass, so it stops within about one 700 ms
        // sleep after the screen pauses.
        isUpdateUI = false;
    }

    private void initViews() {
        tv_balance = (TextView) findViewById(R.id.balance_d);
        tv_margin = (TextView) findViewById(R.id.margin_d);
        tv_freemargin = (TextView) findViewById(R.id.free_margin_d);
        tv_pandl = (TextView) findViewById(R.id.pl_d);
        bal = (TextView) findViewById(R.id.balance_s);
        margin = (TextView) findViewById(R.id.margin_s);
        pl = (TextView) findViewById(R.id.free_margin_s);
        freemargin = (TextView) findViewById(R.id.pl_s);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    // Recomputes balance, margin, P&L and free margin every 700 ms while the screen is active
    public void updateUI() {
        updateThread = new Thread(new Runnable() {
            // Kept as fields of the runnable so the UI runnable posted below can read the totals
            // computed in the same pass.
            String login_balance;
            float f_margin = 0.0f, f_pandl = 0.0f, f_freemargin = 0.0f;

            @Override
            public void run() {

                // Each call to updateUI starts a new thread, and onResume calls it every time; the
                // flag stops the loop, and a loop that a newer one replaced stops too.
                while (isUpdateUI && updateThread == Thread.currentThread()) {
                    f_margin = 0.0f;
                    f_pandl = 0.0f;
                    f_freemargin = 0.0f;
                    login_balance = null;

                    login_balance = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "balance");
                    // An empty stored balance counts as missing: the balance view keeps its last
                    // text and its color, and free margin stays 0.
                    if (Functions.checkForEmpty(login_balance))
                        login_balance = null;

                    arrayList = new ArrayList<>();
                    arrayList.addAll(db.getAllOpenOrderData());
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Margin and P&L are stored as strings on each order and summed here as
                        // floats.
                        f_margin += Float.parseFloat(arrayList.get(i).getStrMargin());
                        f_pandl += Float.parseFloat(arrayList.get(i).getStrPandL());
                    }

                    if (null != login_balance)
                        f_freemargin = Float.parseFloat(login_balance) - Float.parseFloat(Float.toString(f_margin).replace("-", ""));

                    // Views may only be changed on the main thread, so the totals are handed over
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != login_balance) {
                                tv_balance.setText(login_balance);
                            }
                            // Totals are shown with two decimals, so 749.5 becomes 749.50.
                            tv_margin.setText(String.format("%.2f", f_margin));
                            tv_pandl.setText(String.format("%.2f", f_pandl));
                            tv_freemargin.setText(String.format("%.2f", f_freemargin));

                            if (null != login_balance) {
                                // Each value gets the first color when above zero and the second
                                // when zero or below, so a zero balance, margin or P&L takes the
                                // second color.
                                if (Float.parseFloat(login_balance) > 0.0)
                                    tv_balance.setTextColor(Color.parseColor("#1f4a7a"));
                                else
                                    tv_balance.setTextColor(Color.parseColor("#FF0000"));
                            }
                            if (f_margin > 0.0)
                                tv_margin.setTextColor(Color.parseColor("#1f4a7a"));
                            else
                                tv_margin.setTextColor(Color.parseColor("#FF0000"));

                            if (f_pandl > 0.0)
                                tv_pandl.setTextColor(Color.parseColor("#1f4a7a"));
                            else
                                tv_pandl.setTextColor(Color.parseColor("#FF0000"));

                            if (f_freemargin > 0.0)
                                tv_freemargin.setTextColor(Color.parseColor("#1f4a7a"));
                            else
                                tv_freemargin.setTextColor(Color.parseColor("#FF0000"));
                        }
                    });

                    try {
                        // Sets the refresh interval; an interrupt is only logged and the loop goes
                        // on while the flag and thread checks still hold.
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        updateThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    //onBackPressed
    @Override
    public void onBackPressed() {
        // Back never finishes this activity: it closes the MainActivityTerminal drawer if it is
        // open, and otherwise calls setSelection(0) there and stops the update loop.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout))
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else {
            MainActivityTerminal.setSelection(0);
            isUpdateUI=false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        MainActivityTerminal.setTitle("Trade");
        // The flag has to be set before updateUI, because a thread started while it is still false
        // would exit on its first check.
        isUpdateUI = true;
        updateUI();
    }

    /**
     * Builds pages by position: 0 is a NetFragment, and 1 to 3 are TradeFragments whose arguments
     * carry the position as "type" plus a BUY and SELL code pair.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        private PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Created on every call but returned only for positions 1 to 3; for position 0 it is
            // discarded.
            Fragment fragment = new TradeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", position);
            switch (position) {
                case 0:
                    return new NetFragment();

                case 1:
                    bundle.putString("BUY", "1");
                    bundle.putString("SELL", "2");
                    fragment.setArguments(bundle);
                    return fragment;

                case 2:
                    bundle.putString("BUY", "3");
                    bundle.putString("SELL", "4");
                    fragment.setArguments(bundle);
                    return fragment;

                case 3:
                    bundle.putString("BUY", "5");
                    bundle.putString("SELL", "6");
                    fragment.setArguments(bundle);
                    return fragment;

                default:
                    // Only reached for positions above 3, which the count of four never lets the
                    // pager request.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so a data-set change makes the pager
            // recreate all fragments.
            return POSITION_NONE;
        }
    }
}
