package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (no ads service here): the callbacks an ad makes,
 * each doing nothing unless overridden.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
