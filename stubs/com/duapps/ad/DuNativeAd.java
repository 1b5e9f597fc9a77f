package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the DU ad SDK's native ad (not served here), no ad service: load() answers, on the
 * loading thread's Looper (the main one where the thread has none), that the ad loaded;
 * isAdLoaded() tells whether a loaded ad is held.
 */
public class DuNativeAd {
    private DuAdListener listener;
    private volatile boolean loaded = false;

    public DuNativeAd(Context context, int placementId) {
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
