package com.fenribex.web;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.fenribex.download.core.WebHistory;
import com.fenribex.util.BooleanHolder;

public class MainWebView extends WebView {
    private BooleanHolder readyForScreenShot = new BooleanHolder();
    private WebHistory webHistory;

    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BooleanHolder getReadyForScreenShot() {
        return readyForScreenShot;
    }

    public WebHistory getWebHistory() {
        return webHistory;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // notify() must run while holding the holder's monitor, or it throws
        // IllegalMonitorStateException. A thread waiting on the holder is woken after each draw
        // once readyForScreenShot is true.
        synchronized (getReadyForScreenShot()) {
            if (getReadyForScreenShot().readyForScreenShot) {
                getReadyForScreenShot().notify();
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // GONE pauses the page and VISIBLE resumes it. INVISIBLE changes neither.
        if (visibility == View.GONE) {
            onPause();
        } else if (visibility == View.VISIBLE) {
            onResume();
        }
    }

    /**
     * Stores the history entry before setting readyForScreenShot, so the next onDraw can wake a waiting thread.
     */
    public void readyForScreenShot(WebHistory webHistory) {
        setWebHistory(webHistory);
        getReadyForScreenShot().readyForScreenShot = true;
    }

    /**
     * Threads still waiting on the replaced holder are no longer notified by onDraw.
     */
    public void setReadyForScreenShot(BooleanHolder readyForScreenShot) {
        this.readyForScreenShot = readyForScreenShot;
    }

    public void setWebHistory(WebHistory webHistory) {
        this.webHistory = webHistory;
    }
}
