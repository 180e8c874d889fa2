/*
 * Shows the page named by the "url" intent extra in a WebView, with a loading spinner. The page is
 * loaded from a connectivity broadcast receiver, which is registered in onResume and unregistered
 * in onPause, and only when Functions.isOnline reports a connection. Page start and finish
 * callbacks show and hide the spinner, and long presses are swallowed. Back only asks MainActivity
 * to select index 0.
 */
package com.melvenex.bullionPart;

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

public class WebPages extends AppCompatActivity {

    WebView webview;
    Context context;
    AVLoadingIndicatorView progress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = WebPages.this;

        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);

        webview = (WebView) findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(true);
        // Passing true also drops cached files on disk, so content is fetched again.
        webview.clearCache(true);


        // Used together with wide viewport, this zooms the page out to fit the screen width.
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
                // Returning false lets this WebView load clicked links itself instead of handing
                // them to another app.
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

        // Turns off the vibration that would otherwise come with the swallowed long press.
        webview.setHapticFeedbackEnabled(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(noInternet, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; that exception is caught
        // and logged here.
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
                // Each delivery while online calls loadUrl again, so every connectivity change
                // reloads the page.
                webview.loadUrl(getIntent().getStringExtra("url"));
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // There is no super call, so pressing back does not finish this activity.
        MainActivity.setSelection(0);
    }
}
