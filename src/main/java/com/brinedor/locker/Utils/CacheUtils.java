/*
 * Decides whether a stored ad load time is still inside its cache window, and whether the network
 * allows ad work. All three network checks give the same answer from TCommUtil.
 */
package com.brinedor.locker.Utils;

import android.content.Context;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.prefs.PrefHelper;

/**
 * The checks the ad managers make before they load or reuse an ad.
 */
public class CacheUtils {

    /**
     * True when the time stored under key (ms) lies less than minutes minutes before now; false
     * when none is stored. The context is not needed.
     */
    public static boolean isWithinCacheTime(String key, int minutes, Context context) {
        long loadTime = PrefHelper.getLong(key, 0);
        // Example: with minutes 30 the window is 1,800,000 ms, so a time stored 29 minutes ago
        // passes and one stored 30 minutes ago fails. The 1000L makes the last multiplication a
        // long. With minutes 0, any time at or before now fails.
        return loadTime > 0 && System.currentTimeMillis() - loadTime < minutes * 60 * 1000L;
    }

    public static boolean canLoadAd(Context context) {
        return TCommUtil.checkNetWorkConnection(context);
    }

    public static boolean canShowAds(Context context) {
        return TCommUtil.checkNetWorkConnection(context);
    }

    public static boolean canLoadAdStrategy(Context context) {
        return TCommUtil.checkNetWorkConnection(context);
    }
}
