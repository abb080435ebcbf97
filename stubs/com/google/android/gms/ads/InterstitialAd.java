/*
 * Stand-in for Google Mobile Ads (not served, an ad service): no ad is fetched or drawn. A load
 * succeeds at once, and show() opens and closes the ad at once, calling the listener each time,
 * so the code that runs after an ad runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ignores the request and succeeds at once, whereas the real load is asynchronous.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void show() {
        // A shown ad is used up: the next one has to be loaded again.
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
