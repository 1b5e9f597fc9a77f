package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not served here): what a load or a tap reports.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
