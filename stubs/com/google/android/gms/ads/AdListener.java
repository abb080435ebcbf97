/*
 * Stand-in for Google Mobile Ads (not served, an ad service): the listener the interstitial
 * stand-in calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
