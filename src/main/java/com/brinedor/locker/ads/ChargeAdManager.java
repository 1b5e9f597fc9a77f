/*
 * Loads and caches the ads for the charging screen: one DU native ad and one Facebook native ad,
 * with a second Facebook ad fetched in the background to replace the first. init is the entry
 * point; once ads are allowed and the lock-view count is above 5, it runs loadBdAd and
 * loadBatteryAd. Each either reuses a cached ad still inside its time window or starts a new
 * request on an executor thread with its own Looper. Load times stored through PrefHelper,
 * together with the flags bdLoading, batteryClicked and assetLoaded, decide between reuse and
 * reload on the next call. Callers learn of ready ads and clicks through AdEvent posts on EventBus
 * and read the ad objects through the getters.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.LockConfigInfo;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps the charging-screen ads: one DU native ad plus Facebook native ads, where assetAd
 * is a background replacement for batteryAd. Readiness is announced as AdEvent objects passed to
 * EventBus, and each stage is logged to Flurry and EventLogger.
 */
public class ChargeAdManager {
    /**
     * The current DU ad. Each fresh request in loadBdAd replaces it, so it can hold an ad that has
     * not finished loading.
     */
    private DuNativeAd bdAd;
    /**
     * The Facebook ad for the charging view. loadBatteryAdFb sets it, or loadBatteryAd sets it by
     * swapping in assetAd, and getBatteryAd reads it.
     */
    private NativeAd batteryAd;
    /**
     * Facebook ad preloaded in the background by loadAssetAd. After it loads, it becomes batteryAd
     * on the next loadBatteryAd call.
     */
    private NativeAd assetAd;

    /**
     * Created lazily by getInstance.
     */
    private static ChargeAdManager instance = null;
    /**
     * The ...ViewEventTag values name Flurry and EventLogger events. The ...WallEventTag values
     * and unlockEventTag are set as AdEvent.tag on EventBus posts.
     */
    private final String fbViewEventTag = "ChargeViewAd_FB";
    private final String bdViewEventTag = "ChargeViewAd_BD";
    private final String assetViewEventTag = "ChargeViewAd_Asset_FB";
    private final String fbWallEventTag = "ChargeWallAd_FB";
    private final String bdWallEventTag = "ChargeWallAd_BDU";
    private final String unlockEventTag = "unLockViewForCharge";
    /**
     * Set by the onClick callback and cleared by the callback that logs Event_Loaded; while true
     * the cached bd ad is not reused.
     */
    private volatile boolean bdLoading = false;
    /**
     * Set when the battery ad is clicked and cleared only when loadBatteryAdFb finishes loading a
     * new ad. While it is true, loadBatteryAd never reuses the cached ad. Volatile, so a write
     * from an ad callback is seen by the thread that next calls loadBatteryAd.
     */
    private volatile boolean batteryClicked = false;
    /**
     * Set once assetAd has loaded and cleared when loadBatteryAd moves it into batteryAd, so each
     * preloaded ad is swapped in at most once.
     */
    private volatile boolean assetLoaded = false;

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static ChargeAdManager getInstance() {
        if (instance == null) {
            synchronized (ChargeAdManager.class) {
                if (instance == null)
                    instance = new ChargeAdManager();
            }
        }
        return instance;
    }

    /**
     * Public, so an instance built here keeps its own ads and flags apart from the one getInstance
     * returns.
     */
    public ChargeAdManager() {
    }

    /**
     * A null context returns at once. Crashlytics is started through Fabric, and any exception
     * from that is logged to it. No ad is requested when CacheUtils.canShowAds says no.
     */
    public void init(Context context) {
        if (context == null) return;

        WeakReference<Context> tempContext = new WeakReference<Context>(context);
        if (tempContext == null || tempContext.get() == null) return;

        try{
            Fabric.with(tempContext.get(),new Crashlytics());
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        if (!CacheUtils.canShowAds(tempContext.get()))
            return;
        // Ads are requested only after the OpenTLockView count read from prefs passes 5. A count
        // of 6 requests both ads; a count of 5, or the default 0, requests neither.
        int lockNumber = PrefHelper.getInt("OpenTLockView", 0);
        if (lockNumber > 5) {
            // The DU ad is started first, but the two loads use separate fields and pref keys, so
            // their order does not change the outcome.
            loadBdAd(tempContext.get());
            loadBatteryAd(tempContext.get());
        }
    }

    /**
     * Reuses the cached bd ad when it is inside the cache window, bdAd.isAdLoaded() is true and
     * bdLoading is false; then only the AdEvent is raised and nothing is requested. Otherwise a new ad
     * replaces bdAd and is loaded on an executor thread. Does nothing when
     * LockerApplication.duAdEnabled is false.
     */
    private void loadBdAd(Context context) {
        if (!LockerApplication.duAdEnabled) return;
        LockConfigInfo data = ThemeManager.getInstance().getLockConfigInfo();
        // Without a theme config the cache window falls back to 30. The chosen value is logged
        // under ChargeBDCacheTime before the cache check.
        int bdCacheTimeoutTimeForCharge = null == data ? 30 : data.getaDuCacheTimeForCharge();
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("value", String.valueOf(bdCacheTimeoutTimeForCharge));
            FlurryAgent.logEvent("ChargeBDCacheTime", eventMap);
            EventLogger.logEvent("ChargeBDCacheTime", eventMap);
        } catch (Throwable t) {
        }
        // CHARGE_BD_AD_LOAD_TIME is written only when a DU ad finishes loading, so the window runs
        // from the last successful load, not the last request.
        if (CacheUtils.isWithinCacheTime(PrefKeys.CHARGE_BD_AD_LOAD_TIME, bdCacheTimeoutTimeForCharge, context) && bdAd != null && bdAd.isAdLoaded() && !bdLoading) {
            AdEvent bdAdEvent = new AdEvent();
            bdAdEvent.tag = bdWallEventTag;
            // Every ready-ad post in this class uses type 0, while click posts leave type unset.
            bdAdEvent.type = 0;
            EventBus.getDefault().post(bdAdEvent);
            try {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("Value", "Event_Cache");
                FlurryAgent.logEvent(bdViewEventTag, eventMap);
                EventLogger.logEvent(bdViewEventTag, eventMap);
            } catch (Exception e) {
            }
        } else {
            // The old ad is dropped first, so getBdAd returns the new, still-loading ad until its
            // onAdLoaded fires.
            if (bdAd != null) bdAd = null;
            int adID = Integer.valueOf("00000");
            // The runnable captures loadingAd, so it loads and listens on this exact ad even if a
            // later call has replaced bdAd by then.
            final DuNativeAd loadingAd = bdAd = new DuNativeAd(context, adID);
            // The request runs on an executor thread given its own Looper so the SDK callbacks are
            // delivered there; Looper.loop() keeps that thread inside this task until the load
            // answers.
            LockerApplication.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();
                        try {
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Value", "Event_Request");
                            FlurryAgent.logEvent(bdViewEventTag, eventMap);
                            EventLogger.logEvent(bdViewEventTag, eventMap);
                        } catch (Throwable t) {
                        }
                        loadingAd.setMobulaAdListener(new DuAdListener() {
                            @Override
                            public void onError(DuNativeAd bdAdData, com.duapps.ad.AdError error) {
                                // Quitting the looper lets Looper.loop return and the executor
                                // task finish, and the rest of this callback still runs. A failed
                                // load leaves bdAd unloaded and the load time unchanged, so the
                                // next loadBdAd call requests again.
                                looper.quitSafely();
                                try {
                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("Value", "Event_Failed");
                                    FlurryAgent.logEvent(bdViewEventTag, eventMap);
                                    EventLogger.logEvent(bdViewEventTag, eventMap);
                                } catch (Throwable t) {
                                }
                            }

                            @Override
                            public void onAdLoaded(DuNativeAd bdAdData) {
                                // Same looper handling as onError. Here the ad has loaded, so it
                                // becomes reusable.
                                looper.quitSafely();
                                try {
                                    AdEvent bdAdEvent = new AdEvent();
                                    bdAdEvent.tag = bdWallEventTag;
                                    bdAdEvent.type = 0;
                                    EventBus.getDefault().post(bdAdEvent);
                                    // Clearing bdLoading and stamping the load time together let
                                    // the next loadBdAd call inside the cache window reuse this
                                    // ad.
                                    bdLoading = false;
                                    PrefHelper.putLong(PrefKeys.CHARGE_BD_AD_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("Value", "Event_Loaded");
                                    FlurryAgent.logEvent(bdViewEventTag, eventMap);
                                    EventLogger.logEvent(bdViewEventTag, eventMap);
                                } catch (Throwable t) {
                                }
                            }

                            @Override
                            public void onClick(DuNativeAd bdAdData) {
                                try {
                                    // Marks the clicked ad as spent, so the next loadBdAd call
                                    // requests a new one instead of reusing it. The flag stays
                                    // true until a newly requested ad reaches onAdLoaded. The
                                    // unlock post leaves type unset.
                                    bdLoading = true;
                                    AdEvent bdAdEvent = new AdEvent();
                                    bdAdEvent.tag = unlockEventTag;
                                    EventBus.getDefault().post(bdAdEvent);
                                } catch (Throwable t) {
                                }
                            }
                        });
                        loadingAd.load();
                        // Blocks this executor thread until onError or onAdLoaded calls
                        // quitSafely. onClick does not quit it.
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Example with a cache time of 30: a loaded, unclicked ad whose stored load time is 10 old is
     * shown. One that is 100 old is shown and a replacement is preloaded. One that is 200 old, or
     * any clicked or unloaded ad, is dropped and requested anew. Ages are in whatever unit
     * CacheUtils.isWithinCacheTime uses.
     */
    private void loadBatteryAd(Context context) {
        // A loaded asset becomes the battery ad before the checks. loadAssetAd stamped
        // CHARGE_FB_AD_LOAD_TIME when the asset loaded, so the swapped-in ad is judged by its own
        // load time. If batteryClicked is still true from the previous ad, the swapped-in ad is
        // dropped too and a fresh load starts.
        if (assetLoaded) {

            batteryAd = assetAd;
            assetLoaded = false;
        }
        LockConfigInfo data = ThemeManager.getInstance().getLockConfigInfo();
        // Without a theme config, the default placement name and a cache time of 30 are used. If
        // the config gives an empty id, loadBatteryAdFb and loadAssetAd substitute the default
        // placement.
        String id = null == data ? "FB_CHARGE_PLACEMENT_ID" : data.getaChargingViewADID();
        int cacheTime = null == data ? 30 : data.getaChargeCacheTime();
        // Fresh cached ad: show it; older but within 180: show it and preload a replacement; else load anew
        if (CacheUtils.isWithinCacheTime(PrefKeys.CHARGE_FB_AD_LOAD_TIME, cacheTime, null) && !batteryClicked && batteryAd != null && batteryAd.isAdLoaded()) {
            showCachedBatteryAd();
        } else if (CacheUtils.isWithinCacheTime(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 180, null) && !batteryClicked && batteryAd != null && batteryAd.isAdLoaded()) {
            showCachedBatteryAd();
            loadAssetAd(context, id);
        } else {
            loadBatteryAdFb(context, id);
        }

        // Logs the cache time and the id as read from config. An empty id is logged as it is, even
        // though the request used the default placement.
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("value", String.valueOf(cacheTime));
            FlurryAgent.logEvent("BatteryCacheTime", eventMap);
            EventLogger.logEvent("BatteryCacheTime", eventMap);

            HashMap<String, String> mapNum = new HashMap<>();
            mapNum.put("value", id);
            EventLogger.logEvent("ChargeViewFBAd", mapNum);
        } catch (Throwable t) {
        }
    }

    /**
     * Requests a background replacement into assetAd without touching batteryAd, so the ad already
     * on screen stays usable while it loads. Nothing is posted to EventBus when it loads; it takes
     * effect only when a later loadBatteryAd swaps it in.
     */
    private void loadAssetAd(final Context context, String id) {
        final String fbId = TextUtils.isEmpty(id) ? "FB_CHARGE_PLACEMENT_ID" : id;
        final NativeAd loadingAd = assetAd = new NativeAd(context, fbId);
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(assetViewEventTag, map);
                    EventLogger.logEvent(assetViewEventTag, map);
                    loadingAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            looper.quitSafely();
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("value", "Event_Failed");
                                FlurryAgent.logEvent(assetViewEventTag, map);
                                EventLogger.logEvent(assetViewEventTag, map);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the ad still held in assetAd counts. A result from an ad
                            // replaced by a later loadAssetAd call is ignored, apart from quitting
                            // its looper.
                            if (ad == assetAd)
                                try {
                                    assetLoaded = true;
                                    // Stamping the shared Facebook load time here restarts the
                                    // cache window for the ad that loadBatteryAd will swap in
                                    // next.
                                    PrefHelper.putLong(PrefKeys.CHARGE_FB_AD_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("value", "Event_Loaded");
                                    FlurryAgent.logEvent(assetViewEventTag, map);
                                    EventLogger.logEvent(assetViewEventTag, map);
                                } catch (Exception e) {
                                }
                        }

                        // Clicks are handled only after the ad is swapped in and shown through
                        // showCachedBatteryAd, which sets its own listener.
                        @Override
                        public void onAdClicked(Ad ad) {
                        }
                    });
                    loadingAd.loadAd();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Announces the already loaded batteryAd as ready without a new request. batteryAd must be
     * non-null; both calls in loadBatteryAd check that and isAdLoaded first. A new listener is set
     * so that clicks on a reused or swapped-in ad still post the unlock event and set
     * batteryClicked.
     */
    public void showCachedBatteryAd() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("value", "Event_Cache");
            FlurryAgent.logEvent(fbViewEventTag, map);
            EventLogger.logEvent(fbViewEventTag, map);
        } catch (Throwable t) {
        }
        // onError and onAdLoaded stay empty because no load is started here.
        batteryAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    AdEvent batteryAdEvent = new AdEvent();
                    batteryAdEvent.tag = unlockEventTag;
                    EventBus.getDefault().post(batteryAdEvent);
                    // Marks the ad as spent, so the next loadBatteryAd call requests a fresh one.
                    batteryClicked = true;
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("lockNumber", String.valueOf(PrefHelper.getInt("OpenTLockView", 0)));
                    // The lock-view count at click time goes to Flurry only. EventLogger gets the
                    // event name without the map.
                    FlurryAgent.logEvent("AD_Battery_onAdClicked_\u70b9\u51fb\u5e7f\u544a", eventMap);
                    EventLogger.logEvent("AD_Battery_onAdClicked_\u70b9\u51fb\u5e7f\u544a");
                } catch (Throwable t) {
                }
            }

        });
        try {
            // Posted after the listener is set, with the same tag and type 0 as a fresh load, so
            // subscribers handle cached and new ads alike.
            AdEvent batteryAdEvent = new AdEvent();
            batteryAdEvent.tag = fbWallEventTag;
            batteryAdEvent.type = 0;
            EventBus.getDefault().post(batteryAdEvent);
        } catch (Throwable t) {
        }
    }

    /**
     * Drops the current batteryAd and requests a new one for id, or for the default placement when
     * id is empty. The runnable works on the ad made by this call, even when a later call has
     * replaced the field.
     */
    public void loadBatteryAdFb(final Context context, String id) {
        if (batteryAd != null) batteryAd = null;
        String fbId = TextUtils.isEmpty(id) ? "FB_CHARGE_PLACEMENT_ID" : id;
        final NativeAd loadingAd = batteryAd = new NativeAd(context, fbId);
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();

                    FlurryAgent.logEvent("AD_Battery_\u8bf7\u6c42\u5e7f\u544a");
                    EventLogger.logEvent("AD_Battery_\u8bf7\u6c42\u5e7f\u544a");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(fbViewEventTag, map);
                    EventLogger.logEvent(fbViewEventTag, map);
                    loadingAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            looper.quitSafely();
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("value", "Event_Failed");
                                FlurryAgent.logEvent(fbViewEventTag, map);
                                EventLogger.logEvent(fbViewEventTag, map);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the ad still held in batteryAd posts the ready event, clears
                            // batteryClicked and stamps the load time. A result for an ad replaced
                            // since only logs the mismatch event.
                            if (ad == batteryAd) {
                                try {
                                    AdEvent batteryAdEvent = new AdEvent();
                                    batteryAdEvent.tag = fbWallEventTag;
                                    batteryAdEvent.type = 0;
                                    EventBus.getDefault().post(batteryAdEvent);
                                    batteryClicked = false;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("value", "Event_Loaded");
                                    FlurryAgent.logEvent(fbViewEventTag, map);
                                    EventLogger.logEvent(fbViewEventTag, map);
                                    PrefHelper.putLong(PrefKeys.CHARGE_FB_AD_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                } catch (Exception e) {
                                }
                            } else {
                                FlurryAgent.logEvent("AD_BatteryViewDif_\u5e7f\u544a\u5bf9\u8c61\u4e0d\u4e00\u81f4");
                                EventLogger.logEvent("AD_BatteryViewDif_\u5e7f\u544a\u5bf9\u8c61\u4e0d\u4e00\u81f4");
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            try {
                                AdEvent batteryAdEvent = new AdEvent();
                                batteryAdEvent.tag = unlockEventTag;
                                EventBus.getDefault().post(batteryAdEvent);
                                // Same click handling as the listener in showCachedBatteryAd, so
                                // the ad counts as spent whichever path showed it.
                                batteryClicked = true;
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("lockNumber", String.valueOf(PrefHelper.getInt("OpenTLockView", 0)));
                                FlurryAgent.logEvent("AD_Battery_onAdClicked_\u70b9\u51fb\u5e7f\u544a", eventMap);
                                EventLogger.logEvent("AD_Battery_onAdClicked_\u70b9\u51fb\u5e7f\u544a");
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Blocks this task until onError or onAdLoaded quits the looper. A click does
                    // not quit it.
                    loadingAd.loadAd();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null before any load, or an ad that is still loading right after loadBatteryAdFb has
     * replaced the field.
     */
    public NativeAd getBatteryAd() {
        return batteryAd;
    }

    /**
     * Like getBatteryAd: null before the first DU request, and possibly not yet loaded, which
     * callers can tell through isAdLoaded.
     */
    public DuNativeAd getBdAd() {
        return bdAd;
    }
}
