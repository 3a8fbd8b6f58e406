/*
 * Hosts one WebView as the whole screen. onCreate sets the title, enables JavaScript, installs the
 * client from getWebViewClient() and only then calls load(); onDestroy destroys the WebView.
 * Subclasses can override either hook: getWebViewClient to change link handling, load to change
 * what is loaded.
 */
package com.belravel.nba.mobile.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Shows a web page (EXTRA_URL) titled EXTRA_TITLE. Links of the app's own scheme that the page
 * opens are resolved to the app's screens.
 */
public class WebActivity extends YinzMenuActivity {
    public static final String EXTRA_URL = "web activity url";
    public static final String EXTRA_TITLE = "web activity title";

    protected WebView webView;

    public static Intent buildIntent(Context context, String url, String title) {
        // Both extras may be null: a null title keeps the activity's default title, and a null URL
        // loads nothing.
        return new Intent(context, WebActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before load() so that the first page already goes through it.
        webView.setWebViewClient(getWebViewClient());
        setContentView(webView);
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    protected WebViewClient getWebViewClient() {
        return new YinzWebViewClient();
    }

    /** Loads EXTRA_URL. */
    protected void load() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Shows the spinner while a page loads and hands the app's own links to YCUrlResolver. */
    public class YinzWebViewClient extends WebViewClient {
        /**
         * Inner, not static, so it can show the activity's spinner and pass the activity to the
         * resolver.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            YCUrl ycUrl = new YCUrl(url);
            // Returning true stops the WebView from loading the link. That happens only when the
            // link has the app's own form and the resolver reports it handled. Any other link, or
            // an app link the resolver declines, loads in the page as usual, and the resolver is
            // never consulted for other links.
            return ycUrl.isYCLink() && YCUrlResolver.get().resolveUrl(ycUrl, WebActivity.this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showSpinner();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideSpinner();
        }
    }
}
