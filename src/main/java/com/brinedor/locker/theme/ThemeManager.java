/*
 * Lazily creates one shared ThemeManager. It parses the stored lock config JSON into a new
 * LockConfigInfo on every call, so a change to the preference shows at the next call.
 */
package com.brinedor.locker.theme;

import android.text.TextUtils;

import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.brinedor.locker.theme.views.model.LockConfigInfo;
import com.google.gson.Gson;

/**
 * Gives the lock config that the app keeps as JSON under PrefKeys.LOCK_CONFIG_INFO.
 */
public class ThemeManager {
    private static ThemeManager instance = null;

    public static ThemeManager getInstance() {
        // The lock is taken only while the instance is still null; later calls return without
        // synchronizing.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no config is stored.
     */
    public LockConfigInfo getLockConfigInfo() {
        String json = PrefHelper.getString(PrefKeys.LOCK_CONFIG_INFO, null);
        // Covers both a missing key (null default) and an empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Fields missing from the JSON keep their Java defaults: null for ids and 0 for times.
        return new Gson().fromJson(json, LockConfigInfo.class);
    }
}
