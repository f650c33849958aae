/*
 * A hidden web view that counts nested loads and calls onPageCompleted once per finished load. The
 * call happens on the first invalidate after the count returns to zero and the page has a content
 * height. Subclasses override onPageCompleted to act on the rendered page.
 */
package com.fenribex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.util.Logger;

public class SeparateScreenShotWebView extends WebView {
    int loadCount = 0;
    boolean captureReady = false;

    public SeparateScreenShotWebView(Context context) {
        super(context);

        setScrollContainer(false);
        setVisibility(View.INVISIBLE);

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Example: a load starts (count 1), a link is rerouted through
                // shouldOverrideUrlLoading (2), and two onPageFinished calls bring the count back
                // to 0, which arms the capture.
                if (--loadCount == 0) {
                    Logger.i(getClass().getSimpleName(), "onPageFinished()");
                    captureReady = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadCount = Math.max(loadCount, 1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadCount++;
                loadUrl(url);
                return true;
            }

        };

        setWebViewClient(client);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        if (captureReady && getContentHeight() > 0) {
            Logger.i(getClass().getSimpleName(), "invalidate()");
            // The flag is cleared before the callback, so further invalidations of the same load
            // do not call onPageCompleted again.
            captureReady = false;
            onPageCompleted();
        }
    }

    protected void onPageCompleted() {
        Logger.i(getClass().getSimpleName(), "onPageCompleted()");
    }
}
