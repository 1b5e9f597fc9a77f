package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' app-install native ad (not served here); it has no icon.
 */
public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(CharSequence headline, AdListener listener) {
        super(headline, listener);
    }

    public Image getIcon() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
