package com.fenribex.web;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;

import java.io.ByteArrayInputStream;

/**
 * Reports page lifecycle to the browser controller, blocks filtered requests and diverts magnet
 * links to the downloader.
 */
class MyWebViewClient extends WebViewClient {
    private WebClient webClient;

    public MyWebViewClient(WebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.i("mg", "onPageFinished('" + url + "')");
        // After a magnet link, the next finished page is reported with a null URL. The flag is
        // cleared, so only that one report changes.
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
        // A blocked URL receives a stub text/plain response instead of a network load. Both
        // overloads apply the same filter, covering the request-object and plain-string callbacks.
        if (WebFilter.INSTANCE.shouldBlock(request.getUrl().toString())) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (WebFilter.INSTANCE.shouldBlock(url)) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.i("mg", "shouldOverrideUrlLoading('" + url + "')");
        // The controller hears about every URL, magnet or not, before the check.
        webClient.browserController.urlLoading(url);
        boolean override = false;
        // Magnet links start a download with only the URL, nulls and 0L. Returning true keeps the
        // web view from navigating to them.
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
