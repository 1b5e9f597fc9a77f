package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served here): what a load or a shown ad reports.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
