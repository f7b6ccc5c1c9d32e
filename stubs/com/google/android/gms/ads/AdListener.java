/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (the ad service is not rebuilt, so none of
 * these is ever called).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
