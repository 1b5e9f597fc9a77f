package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK (not served here), no ad service: a load answers
 * on the loading thread's Looper (the main one where the thread has none) that the ad loaded, or,
 * while a test has set the no-fill switch, with AdError.NO_FILL.
 */
abstract class LoadableAd implements Ad {
    private static volatile boolean noFill = false;

    protected AdListener listener;
    private volatile boolean loaded = false;

    /**
     * Set only by a test's own call: loads then answer with an error.
     */
    public static void setNoFill(boolean noFill) {
        LoadableAd.noFill = noFill;
    }

    public void loadAd() {
        final boolean fill = !noFill;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Here destroy only drops the listener and the loaded flag; the SDK's destroy also frees the
     * ad's resources.
     */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
