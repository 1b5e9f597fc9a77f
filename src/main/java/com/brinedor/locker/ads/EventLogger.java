/*
 * Logs ad events at info level under one tag, appending the parameter map in its toString form.
 */
package com.brinedor.locker.ads;

import android.util.Log;

import java.util.Map;

/**
 * Writes the ad events and their parameters to the Android log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        // Tests match this exact text, for example "ThemebackAd_Admob {value=onAdOpened}".
        Log.i(TAG, event + " " + params);
    }
}
