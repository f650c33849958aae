/*
 * Controls a banner ad view and two interstitial ads, one for app start and one for restart, and
 * keeps the interstitials from overlapping or showing too often. Asking to show an interstitial
 * only starts a load; the ad's listener shows it once it has loaded and then drops the field. Both
 * interstitials share the loading, showing and last-closed state that canShowInterstitial reads.
 * The constructor creates the start interstitial. The restart one exists only after
 * initializeInterstitialOnRestart, and the banner only after setBannerView, which must come before
 * setBannerVisibility.
 */
package com.fenribex.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mdm.R;

import java.util.Date;

public class AdsManager {

    private Context context;

    AdView bannerView;
    /**
     * Set on the first successful banner load; while it is false, making the banner visible
     * requests a new load.
     */
    boolean bannerLoaded;
    /**
     * The visibility last asked for, applied again when a load finishes later.
     */
    boolean bannerVisible;
    InterstitialAd interstitialOnStart;
    InterstitialAd interstitialOnRestart;
    /**
     * True from a load request until that load succeeds or fails; while it is true, further
     * requests and display are refused.
     */
    boolean interstitialLoading;
    boolean interstitialShowing;
    /**
     * Wall-clock milliseconds of the last interstitial close; 0 means none has closed yet.
     */
    long lastInterstitialClosedTime;

    public AdsManager(Context context) {
        this.context = context;
        initializeInterstitialOnStartImpl(context);
    }

    private boolean canShowInterstitial() {
        if (interstitialLoading) {
            return false;
        }
        if (interstitialShowing) {
            return false;
        }
        // Enforces a 3-minute gap (180000 ms) after any interstitial closes. For example, with a
        // close at 1,000,000, a check at 1,120,000 gives 120000 and refuses, while one at
        // 1,200,000 gives 200000 and allows. Math.abs also counts a clock set back by that much as
        // elapsed time.
        return (lastInterstitialClosedTime == 0 || Math.abs(new Date().getTime() - lastInterstitialClosedTime) > 180000L);
    }

    private InterstitialAd createInterstitial(Context context, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        return interstitialAd;
    }

    /**
     * Requires a loaded ad as well as the gap check, because the onAdLoaded callbacks call it with
     * whatever the field holds.
     */
    final void displayInterstitial(InterstitialAd interstitialAd) {
        if (canShowInterstitial() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void initializeBannerViewImpl(AdView bannerView) {
        this.bannerView = bannerView;
        this.bannerView.setAdListener(new AdListener() {
            private AdsManager manager = AdsManager.this;
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed banner load hides the view without setting bannerLoaded, so the next
                // setBannerVisibility(true) tries again.
                manager.bannerView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                manager.bannerLoaded = true;
                // Applies the latest requested visibility, since setBannerVisibility may have been
                // called while the load was running.
                manager.bannerView.setVisibility(manager.bannerVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initializeInterstitialOnRestartImpl(Context context) {
        interstitialOnRestart = createInterstitial(context, context.getString(R.string.interstitial_on_restart_ad_unit_id));
        interstitialOnRestart.setAdListener(new AdListener() {
            private AdsManager manager = AdsManager.this;
            // Captures the instance this listener is attached to, for the identity check in
            // onAdLoaded.
            private InterstitialAd ad = manager.interstitialOnRestart;
            @Override
            public void onAdClosed() {
                manager.interstitialShowing = false;
                // Both interstitials write the same close time, so the 3-minute gap applies across
                // them.
                manager.lastInterstitialClosedTime = new Date().getTime();
                manager.onInterstitialAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                manager.interstitialLoading = false;
            }
            @Override
            public void onAdLoaded() {
                // Clear the loading flag before displayInterstitial, or canShowInterstitial would
                // reject this very ad. Nulling the field afterwards, while it still holds this
                // instance, makes each instance show at most once. Call
                // initializeInterstitialOnRestart again for another.
                manager.interstitialLoading = false;
                manager.displayInterstitial(manager.interstitialOnRestart);
                if (manager.interstitialOnRestart == ad)
                    manager.interstitialOnRestart = null;
            }
            @Override
            public void onAdOpened() {
                manager.interstitialShowing = true;
                manager.onInterstitialAdOpened();
            }
        });
    }

    private void initializeInterstitialOnStartImpl(Context context) {
        interstitialOnStart = createInterstitial(context, context.getString(R.string.interstitial_on_start_ad_unit_id));
        interstitialOnStart.setAdListener(new AdListener() {
            private AdsManager manager = AdsManager.this;
            @Override
            public void onAdClosed() {
                manager.interstitialShowing = false;
                manager.lastInterstitialClosedTime = new Date().getTime();
                manager.onInterstitialAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                manager.interstitialLoading = false;
            }
            @Override
            public void onAdLoaded() {
                manager.interstitialLoading = false;
                manager.displayInterstitial(manager.interstitialOnStart);
                // Unlike the restart ad, this field is cleared unconditionally and never
                // recreated, so the start interstitial loads and shows at most once per manager.
                manager.interstitialOnStart = null;
            }
            @Override
            public void onAdOpened() {
                manager.interstitialShowing = true;
                manager.onInterstitialAdOpened();
            }
        });
    }

    private void setBannerVisibilityImpl(boolean visible) {
        this.bannerVisible = visible;
        bannerView.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        // Loads only when becoming visible with no ad loaded yet; hiding the banner does not
        // cancel a load, and after a success later visible calls reuse the loaded ad.
        if (bannerVisible && !bannerLoaded) {
            bannerView.loadAd(AdmobUnit.createAdRequest(context, false));
        }
    }

    /**
     * Does nothing until initializeInterstitialOnRestart has created the ad, and again once that
     * ad has loaded or been reset.
     */
    private void showInterstitialOnRestartImpl() {
        if (canShowInterstitial() && interstitialOnRestart != null) {
            interstitialLoading = true;
            interstitialOnRestart.loadAd(AdmobUnit.createAdRequest(context, false));
        }
    }

    private void showInterstitialOnStartImpl() {
        if (canShowInterstitial() && interstitialOnStart != null) {
            interstitialLoading = true;
            interstitialOnStart.loadAd(AdmobUnit.createAdRequest(context, false));
        }
    }

    /**
     * Detaches the banner from its parent, destroys it and nulls the field, so pause and resume do
     * nothing afterwards; the interstitials are left as they are.
     */
    public void destroy() {
        if (bannerView != null) {
            ViewGroup parentView = (ViewGroup) bannerView.getParent();
            if (parentView != null) {
                parentView.removeView(bannerView);
            }
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void initializeInterstitialOnRestart() {
        initializeInterstitialOnRestartImpl(context);
    }

    protected void onInterstitialAdClosed() {
        // override this method at higher then this class level to make additional actions after interstitial ad was closed
    }

    protected void onInterstitialAdOpened() {
        // override this method at higher then this class level to make additional actions after interstitial ad was opened
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    /**
     * With the field null, showInterstitialOnRestart skips the load, and a load still pending on
     * the old instance shows nothing, because onAdLoaded displays whatever the field holds.
     */
    public void resetInterstitialOnRestart() {
        this.interstitialOnRestart = null;
    }

    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void setBannerView(AdView adView) {
        initializeBannerViewImpl(adView);
    }

    public void setBannerVisibility(boolean visible) {
        setBannerVisibilityImpl(visible);
    }

    public void showInterstitialOnRestart() {
        showInterstitialOnRestartImpl();
    }

    public void showInterstitialOnStart() {
        showInterstitialOnStartImpl();
    }

}
