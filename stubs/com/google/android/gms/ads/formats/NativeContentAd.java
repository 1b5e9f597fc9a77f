package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' content native ad (not served here).
 */
public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, AdListener listener) {
        super(headline, listener);
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
