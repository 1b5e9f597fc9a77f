/*
 * Holds the lock config as Gson fills it from JSON. Field names must match the JSON keys exactly,
 * for example aWallCacheTime. The getters expose the values read-only, with the lower-case a kept
 * after get.
 */
package com.brinedor.locker.theme.views.model;

/**
 * The lock config: ad placement ids and cache times (minutes) for each ad slot.
 */
public class LockConfigInfo {
    /**
     * Ids are null when the JSON leaves them out. CleanMemoryAdManagersTest shows an empty id also
     * falls back to the default placement.
     */
    private String aChargingViewADID;
    /**
     * Times are in minutes and 0 when absent. ListAdManagersTest sets aThemeCacheTime to 10 and,
     * after 11 minutes, expects a new theme list ad.
     */
    private int aChargeCacheTime;
    private int aDuCacheTimeForCharge;
    private String aCleanMemoryOutADID;
    private String aDragWallViewADID;
    private int aWallCacheTime;
    private int aWallBaiDuCacheTime;
    private String aMainActivityADID;
    private int aHomeCacheTime;
    private String aThemeListADID;
    private int aThemeCacheTime;

    public String getaChargingViewADID() {
        return aChargingViewADID;
    }

    public int getaChargeCacheTime() {
        return aChargeCacheTime;
    }

    public int getaDuCacheTimeForCharge() {
        return aDuCacheTimeForCharge;
    }

    public String getaCleanMemoryOutADID() {
        return aCleanMemoryOutADID;
    }

    public String getaDragWallViewADID() {
        return aDragWallViewADID;
    }

    public int getaWallCacheTime() {
        return aWallCacheTime;
    }

    public int getaWallBaiDuCacheTime() {
        return aWallBaiDuCacheTime;
    }

    public String getaMainActivityADID() {
        return aMainActivityADID;
    }

    public int getaHomeCacheTime() {
        return aHomeCacheTime;
    }

    public String getaThemeListADID() {
        return aThemeListADID;
    }

    public int getaThemeCacheTime() {
        return aThemeCacheTime;
    }
}
