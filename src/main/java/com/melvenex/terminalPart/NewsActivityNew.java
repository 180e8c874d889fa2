package com.melvenex.terminalPart;

import com.melvenex.bullionPart.WebPages;

/**
 * The terminal's web page tabs (news, about us, bank details): the page named by the "url" extra,
 * as the bullion part shows it, with the "title" extra in the host's title bar.
 */
public class NewsActivityNew extends WebPages {

    @Override
    protected void onResume() {
        super.onResume();
        // Three tabs share this class, so the title comes from the tab's intent.
        MainActivityTerminal.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, otherwise it returns to the quotes tab.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout))
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else
            MainActivityTerminal.setSelection(0);
    }
}
