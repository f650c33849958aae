package com.fenribex.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds the three web view callbacks. They share this instance's context, controller and
 * magnetPending.
 */
public class WebClient {
    Context context;
    BrowserController browserController;
    /**
     * Set in shouldOverrideUrlLoading and read and cleared in onPageFinished. volatile makes each
     * write visible to whichever thread runs the next callback.
     */
    volatile boolean magnetPending = false;

    private DownloadListener downloadListener = new MyDownloadListener(this);

    private WebViewClient webViewClient = new MyWebViewClient(this);

    private WebChromeClient webChromeClient = new MyWebChromeClient(this);

    public WebClient(Context context, BrowserController browserController) {
        this.context = context;
        this.browserController = browserController;
    }

    public static void initializeWebView(WebView webView, Context context, BrowserController browserController) {
        // A new WebClient is made per web view, so magnetPending is tracked per view.
        WebClient client = new WebClient(context, browserController);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setAnimationCacheEnabled(false);

        webView.setDrawingCacheEnabled(true);
        // Transparent cache background: ARGB with alpha 0.
        webView.setDrawingCacheBackgroundColor(0x00000000);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setWillNotCacheDrawing(false);

        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // With overview mode and a wide viewport, pages lay out at their own viewport width and
        // open zoomed out to fit.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        SharedPreferences prefs = webView.getContext().getSharedPreferences("WebViewSettings", Context.MODE_PRIVATE);
        // A missing key reads as 1, so the first run writes 0. Later runs read 0 and skip the
        // write. commit() writes synchronously.
        int doubleTapToastCount = prefs.getInt("double_tap_toast_count", 1);
        if (doubleTapToastCount > 0) {
            prefs.edit().putInt("double_tap_toast_count", 0).commit();
        }

        // Callbacks are attached only after all settings are applied.
        webView.setWebViewClient(client.webViewClient);
        webView.setWebChromeClient(client.webChromeClient);
        webView.setDownloadListener(client.downloadListener);
    }
}
