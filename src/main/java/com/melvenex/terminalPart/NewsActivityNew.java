package com.melvenex.terminalPart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvenex.R;
import com.melvenex.utils.Functions;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The terminal's web page tabs (news, about us, bank details): shows the page named by the "url"
 * extra and puts the "title" extra in the host's title bar.
 */
public class NewsActivityNew extends AppCompatActivity {

    WebView webview;
    Context context;
    AVLoadingIndicatorView progress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = NewsActivityNew.this;

        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.clearCache(true);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowContentAccess(true);

        webview.setScrollbarFadingEnabled(false);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay inside this WebView.
                return false;
            }
        });

        // Long presses are consumed so no text selection or context menu appears
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webview.setHapticFeedbackEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three tabs share this class, so the title comes from the tab's intent.
        MainActivityTerminal.setTitle(getIntent().getStringExtra("title"));
        registerReceiver(noInternet, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(noInternet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the page once connectivity is available
    public BroadcastReceiver noInternet = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Functions.isOnline(context)) {
                webview.loadUrl(getIntent().getStringExtra("url"));
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, otherwise it returns to the quotes tab.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout))
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else
            MainActivityTerminal.setSelection(0);
    }
}
