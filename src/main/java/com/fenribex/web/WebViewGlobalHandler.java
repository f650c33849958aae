package com.fenribex.web;

import android.webkit.WebView;

import com.fenribex.MainActivity;

/**
 * Pauses and resumes the timers of all web views of the process (pages, ad banners) with the
 * activity. pauseTimers and resumeTimers act globally, so one web view of its own is enough to
 * call them on.
 */
public class WebViewGlobalHandler {
    private WebView webView;

    public WebViewGlobalHandler(MainActivity activity) {
        webView = new WebView(activity);
    }

    public void pause() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * true resumes the timers (a section showing a web view or a banner), false pauses them.
     */
    public void pauseOrResume(boolean enable) {
        if (enable) {
            resume();
        } else {
            pause();
        }
    }

    /**
     * Later calls do nothing.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
