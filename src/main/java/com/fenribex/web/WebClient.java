/*
 * Wires a WebView to a BrowserController. initializeWebView sets fixed view and settings flags,
 * then installs a download listener, a view client and a chrome client that share one WebClient
 * instance. Each callback logs and forwards its event to the controller: page start and finish,
 * progress, title, icon, auth requests, downloads and file-chooser requests. Requests whose URL
 * WebFilter.instance blocks are answered locally instead of fetched. Magnet links go to the
 * controller's download path instead of being opened, and the magnetPending flag makes the next
 * finished page report a null URL.
 */
package com.fenribex.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;

import java.io.ByteArrayInputStream;

public class WebClient {
    Context context;
    BrowserController browserController;
    /**
     * Set in shouldOverrideUrlLoading and read and cleared in onPageFinished, both on the UI thread.
     */
    boolean magnetPending = false;

    private DownloadListener downloadListener = new MyDownloadListener(this);

    private WebViewClient webViewClient = new MyWebViewClient(this);

    private WebChromeClient webChromeClient = new MyWebChromeClient(this);

    public WebClient(Context context, BrowserController browserController) {
        this.context = context;
        this.browserController = browserController;
    }

    public static void initializeWebView(WebView webView, Context context, BrowserController browserController) {
        // A new WebClient per view means magnetPending belongs to one web view and is shared only
        // by that view's three callback objects.
        WebClient client = new WebClient(context, browserController);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setAnimationCacheEnabled(false);

        webView.setDrawingCacheEnabled(true);
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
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

        // These settings honor the page's viewport tag and open it zoomed out so its content width
        // fits the screen; pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        SharedPreferences prefs = webView.getContext().getSharedPreferences("WebViewSettings", Context.MODE_PRIVATE);
        // A missing key reads as 1, so the first call writes 0 under "double_tap_toast_count" in
        // the private "WebViewSettings" file. Once the value is 0, later calls skip the write.
        // commit() writes synchronously.
        int doubleTapToastCount = prefs.getInt("double_tap_toast_count", 1);
        if (doubleTapToastCount > 0) {
            prefs.edit().putInt("double_tap_toast_count", 0).commit();
        }

        webView.setWebViewClient(client.webViewClient);
        webView.setWebChromeClient(client.webChromeClient);
        webView.setDownloadListener(client.downloadListener);
    }

    /**
     * A link the web view cannot show (a file, a torrent) goes to the controller's download path
     * with everything the web view knows about it.
     */
    static class MyDownloadListener implements DownloadListener {
        private WebClient webClient;

        public MyDownloadListener(WebClient webClient) {
            this.webClient = webClient;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Logger.i("mg", "onDownloadStart('" + url + "', '" + mimetype + "', " + contentLength + ")");
            // The user agent, content disposition, MIME type and length go to the controller
            // unchanged. Magnet links reach the same controller method from
            // shouldOverrideUrlLoading, with only the URL and a length of 0.
            webClient.browserController.download(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    static class MyWebViewClient extends WebViewClient {
        private WebClient webClient;

        public MyWebViewClient(WebClient webClient) {
            this.webClient = webClient;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i("mg", "onPageFinished('" + url + "')");
            // After a magnet link has been handed off, the next finished page is reported as
            // pageLoaded(null) instead of its URL. Clearing the flag limits this to that one
            // report.
            if (webClient.magnetPending) {
                webClient.magnetPending = false;
                webClient.browserController.pageLoaded(null);
            } else {
                webClient.browserController.pageLoaded(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.i("mg", "onPageStarted('" + url + "')");
            webClient.browserController.pageLoading(url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.i("mg", "onReceivedHttpAuthRequest('" + host + "', '" + realm + "')");
            webClient.browserController.receivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Newer platform versions call this overload with a request object and older ones call
            // the String overload below, so both apply the same WebFilter check. A blocked URL
            // gets a stub text/plain response, so nothing is fetched for it.
            if (WebFilter.instance.shouldBlock(request.getUrl().toString())) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (WebFilter.instance.shouldBlock(url)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i("mg", "shouldOverrideUrlLoading('" + url + "')");
            // The controller sees every URL here, magnet or not, before the decision is made. For
            // a magnet link, returning true keeps the web view from navigating to it. Other URLs
            // get the default WebViewClient answer, false, so the web view loads them itself.
            webClient.browserController.urlLoading(url);
            boolean override = false;
            if (WebUtils.isMagnetLink(url)) {
                webClient.magnetPending = true;
                override = true;
                webClient.browserController.download(url, null, null, null, 0L);
            } else {
                override = super.shouldOverrideUrlLoading(view, url);
            }
            return override;
        }
    }

    static class MyWebChromeClient extends WebChromeClient {
        private WebClient webClient;
        public MyWebChromeClient(WebClient webClient) {
            this.webClient = webClient;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Each call returns a fresh, empty FrameLayout that fills its parent, so nothing
            // visible is shown while a video buffers.
            FrameLayout frameLayout = new FrameLayout(webClient.context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is forwarded unchanged.
            webClient.browserController.updateProgress(newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            Logger.i("mg", "onReceivedIcon()");
            webClient.browserController.iconReceived(icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.i("mg", "onReceivedTitle('" + title + "')");
            webClient.browserController.titleReceived(title);
        }

        /**
         * The one- and two-argument forms pass null for the arguments they lack, so the controller
         * always receives the three-argument shape.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            webClient.browserController.openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            webClient.browserController.openFileChooser(uploadMsg, acceptType, null);
        }

        // Not annotated: the public SDK hides this callback, which the web view still calls.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            webClient.browserController.openFileChooser(uploadMsg, acceptType, capture);
        }
    }
}
