/*
 * Collects the preference key strings used by the ad managers, the tests and ThemeManager.
 */
package com.brinedor.locker.prefs;

/**
 * Preference keys: the load times (ms) that the ad managers' cache windows measure from, and the
 * lock config that ThemeManager reads.
 */
public class PrefKeys {
    /**
     * Each *_TIME key holds a System.currentTimeMillis value. CacheUtils.isWithinCacheTime treats
     * 0 or a missing value as no load.
     */
    public static final String CHARGE_BD_AD_LOAD_TIME = "charge_bd_ad_load_time";
    public static final String CHARGE_FB_AD_LOAD_TIME = "charge_fb_ad_load_time";
    public static final String BD_DRAG_WALL_LOAD_TIME = "bd_drag_wall_load_time";
    public static final String FB_DRAG_WALL_LOAD_TIME = "fb_drag_wall_load_time";
    public static final String MAIN_WALL_BD_AD_TIME = "main_wall_bd_ad_time";
    public static final String MAIN_WALL_FB_AD_TIME = "main_wall_fb_ad_time";
    public static final String AD_STRATEGY_TIME = "ad_strategy_time";
    /**
     * One key for both the theme and wallpaper list managers; the tests wait on it for either one.
     */
    public static final String LIST_FB_AD_TIME = "list_fb_ad_time";
    /**
     * Holds JSON text, not a time.
     */
    public static final String LOCK_CONFIG_INFO = "lock_config_info";
}
