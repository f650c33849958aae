package com.fenribex.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenribex.util.Logger;

/**
 * Forwards progress, icon, title and file-chooser requests to the browser controller.
 */
class MyWebChromeClient extends WebChromeClient {
    private WebClient webClient;
    public MyWebChromeClient(WebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The placeholder shown while a video loads is an empty FrameLayout filling its parent.
        FrameLayout frameLayout = new FrameLayout(webClient.context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is passed on unchanged, 0 to 100.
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
     * The shorter overloads pass null for the accept type and capture they lack, so the controller
     * always receives the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        webClient.browserController.openFileChooser(uploadMsg, null, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        webClient.browserController.openFileChooser(uploadMsg, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        webClient.browserController.openFileChooser(uploadMsg, acceptType, capture);
    }
}
