package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the DU ad SDK's native ad (not served here), no ad service: c() loads, answering
 * on the loading thread's Looper (the main one where the thread has none) that the ad loaded;
 * a() tells whether a loaded ad is held.
 */
public class e {
    private c_2 listener;
    private volatile boolean loaded = false;

    public e(Context context, int placementId) {
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.a(this);
            }
        });
    }

    public boolean a() {
        return loaded;
    }
}
