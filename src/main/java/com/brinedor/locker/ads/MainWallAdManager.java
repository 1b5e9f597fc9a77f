/*
 * Loads and caches one DuNativeAd and one Facebook NativeAd for the main wall, and runs an ad
 * strategy step, announcing each outcome as an AdEvent on the default EventBus. loadAds is the
 * entry point: with a live network it checks the DuNativeAd, then the Facebook ad, then the
 * strategy, in that order. Each enabled ad path does one of two things. It posts a type 0 event at
 * once for a fresh cached ad, or it replaces its field with a new ad and loads it on a
 * LockerApplication executor thread that runs its own Looper until the ad listener quits it.
 * Freshness is kept as PrefHelper timestamps, and the volatile adClicked and bdLoading flags block
 * reuse of an ad after a click.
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
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.LockConfigInfo;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps one ad per network for the main wall and reports through EventBus AdEvents. Type 0
 * is posted whenever a cached or newly loaded ad can be shown, and 3 or 4 come from the strategy
 * step.
 */
public class MainWallAdManager {
    /**
     * Shared instance created on the first getInstance call; the cached ads and flags live on it,
     * so callers go through getInstance to see them.
     */
    private static MainWallAdManager instance = null;

    /**
     * Current Facebook ad. It is replaced as soon as a request starts, so it may be unloaded until
     * its onAdLoaded runs; that callback compares the loaded ad against this field.
     */
    private NativeAd nativeAd;

    /**
     * Current DuNativeAd, likewise replaced when a new request starts, before the load has
     * answered.
     */
    private DuNativeAd bdAd;

    /**
     * fbPlacementName and fbEventName hold the same text, one as the analytics event name and the
     * other as the AdEvent tag; changing one alone makes them differ.
     */
    private final String fbPlacementName         = "MainWallAd_FB";
    private final String bdPlacementName         = "MainWallAd_BD";
    /**
     * Tag on DuNativeAd AdEvents, kept apart from bdPlacementName, which only names analytics
     * events.
     */
    private final String bdUnionPlacementName    = "MainWallAd_BDU";
    private final String fbEventName             = "MainWallAd_FB";
    /**
     * Tag for the strategy events of type 3 and 4.
     */
    private final String placementName           = "MainWallAd";

    /**
     * Set by either Facebook listener's click callback and cleared when a new Facebook ad loads;
     * volatile so a write from an SDK callback is seen by a later loadAds on another thread.
     */
    private volatile boolean adClicked      = false;
    /**
     * Set true by a DuNativeAd click and false by a DuNativeAd load; while true, loadBaiduAd skips
     * the cache and requests anew.
     */
    private volatile boolean bdLoading      = false;

    public MainWallAdManager() {

    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static MainWallAdManager getInstance() {
        if (instance == null) {
            synchronized (MainWallAdManager.class) {
                if (instance == null) {
                    instance = new MainWallAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing for a null context or without a network connection, so no AdEvent is posted in
     * those cases. Fabric failures are logged and do not stop the loads.
     */
    public void loadAds(Context context) {
        if (context == null) {
            return;
        }

        WeakReference<Context> weakContext = new WeakReference<>(context);

        if (weakContext == null) {
            return;
        }

        if (weakContext.get() == null) {
            return;
        }

        try {
            Fabric.with(weakContext.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // This order fixes the order of the synchronous events: a fresh DuNativeAd posts type 0
        // before a fresh Facebook ad, and the strategy event comes last. Events from new loads
        // arrive later, from the worker threads.
        if (TCommUtil.checkNetWorkConnection(weakContext.get())) {
            loadBaiduAd(weakContext.get());

            loadFacebookAd(weakContext.get());

            loadStrategyAds(weakContext.get());
        }
    }

    /**
     * Skipped entirely when LockerApplication.duAdEnabled is false. A fresh ad gives an immediate
     * type 0 post on the caller thread; otherwise a new ad loads in the background, and type 0
     * follows only on success.
     */
    private void loadBaiduAd(Context context) {
        if (LockerApplication.duAdEnabled) {
            // Reuses the current ad only if four things hold: MAIN_WALL_BD_AD_TIME is within the
            // span of 30, the object exists, bdAd.isAdLoaded() returns true, and bdLoading is false.
            // If any fails, the ad is dropped and a new one is requested.
            if (CacheUtils.isWithinCacheTime(PrefKeys.MAIN_WALL_BD_AD_TIME, 30, context) && bdAd != null && bdAd.isAdLoaded() && !bdLoading) {
                AdEvent adEvent = new AdEvent();
                adEvent.tag = bdUnionPlacementName;
                adEvent.type = 0;
                EventBus.getDefault().post(adEvent);

                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Value", "Event_Cache");
                    FlurryAgent.logEvent(bdPlacementName, map);
                    EventLogger.logEvent(bdPlacementName, map);
                } catch (Exception e) {

                }

            } else {
                if (bdAd != null) {
                    bdAd = null;
                }

                // Assigned to both the field and a final local. The worker and its listener use
                // the local, so a later request that replaces bdAd does not change which ad this
                // thread loads. The id is parsed from a string literal.
                final DuNativeAd loadingAd = bdAd = new DuNativeAd(context, Integer.valueOf("00000").intValue());
                // Runs off the caller thread, and the task keeps its executor thread until the
                // load answers.
                LockerApplication.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The ad SDK needs a looper on this worker thread
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Value", "Event_Request");
                            FlurryAgent.logEvent(bdPlacementName, map);
                            EventLogger.logEvent(bdPlacementName, map);
                            loadingAd.setMobulaAdListener(new DuAdListener() {
                                // Past the quit, the two-argument callback only logs. It leaves
                                // bdLoading and the stored timestamp as they were, so the next
                                // call requests again.
                                @Override
                                public void onError(DuNativeAd ad, com.duapps.ad.AdError err) {
                                    // Quit first so the executor thread is released even if the
                                    // logging below throws.
                                    looper.quitSafely();
                                    try {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("Value", "Event_Failed");
                                        FlurryAgent.logEvent(bdPlacementName, map);
                                        EventLogger.logEvent(bdPlacementName, map);
                                    } catch (Throwable e) {

                                    }
                                }

                                @Override
                                public void onAdLoaded(DuNativeAd ad) {
                                    // The looper is released before anything else. The rest sits
                                    // in a try that swallows any Throwable, so a failed post
                                    // cannot keep the loop running.
                                    looper.quitSafely();

                                    try {
                                        AdEvent adEvent = new AdEvent();
                                        adEvent.tag = bdUnionPlacementName;
                                        adEvent.type = 0;
                                        EventBus.getDefault().post(adEvent);

                                        bdLoading = false;

                                        // This timestamp starts the span of 30 that loadBaiduAd
                                        // checks; an error never writes it.
                                        PrefHelper.putLong(PrefKeys.MAIN_WALL_BD_AD_TIME, Calendar.getInstance().getTimeInMillis());

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("Value", "Event_Loaded");
                                        FlurryAgent.logEvent(bdPlacementName, map);
                                        EventLogger.logEvent(bdPlacementName, map);
                                    } catch (Throwable e) {

                                    }

                                }

                                @Override
                                public void onClick(DuNativeAd ad) {
                                    // A click makes the cached ad ineligible for reuse until the
                                    // next successful load clears the flag.
                                    bdLoading = true;
                                }
                            });
                            loadingAd.load();
                            // Must come after the listener is set and load() is called. It blocks
                            // this executor thread while servicing its looper, until the load
                            // answers and the listener quits it.
                            Looper.loop();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Public, so it can run without the network check in loadAds. Each call posts one event: 4
     * when strategy info is present and its timestamp is fresh, else 3. Example: with no remote
     * config cacheTime is 30, so non-empty getMadWallInfo with AD_STRATEGY_TIME inside 30 gives 4,
     * while empty info gives 3 however recent the timestamp.
     */
    public void loadStrategyAds(Context context) {
        LockConfigInfo remoteConfigInfo = ThemeManager.getInstance().getLockConfigInfo();

        int cacheTime = 30;
        if (remoteConfigInfo != null) {
            // With remote config present, its home cache time replaces 30 unchanged.
            cacheTime = remoteConfigInfo.getaHomeCacheTime();
        }

        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && CacheUtils.isWithinCacheTime(PrefKeys.AD_STRATEGY_TIME, cacheTime, null)) {
            AdEvent startAppadEvent = new AdEvent();
            startAppadEvent.type = 4;
            startAppadEvent.tag = placementName;
            EventBus.getDefault().post(startAppadEvent);

        } else {
            // The timestamp is written when the strategy request is made, not when it returns, so
            // the freshness window counts from the request; canLoadAdStrategy decides whether a
            // request is made at all.
            if (CacheUtils.canLoadAdStrategy(context)) {
                FotoAdStrategy. loadStrategyOnceOnStartRemoved(context);
                PrefHelper.putLong(PrefKeys.AD_STRATEGY_TIME, Calendar.getInstance().getTimeInMillis());
            }

            // Type 3 is posted whether or not a request was made above.
            AdEvent startAppadEvent = new AdEvent();
            startAppadEvent.type = 3;
            startAppadEvent.tag = placementName;
            EventBus.getDefault().post(startAppadEvent);
        }
    }

    //FaceBook Ad
    private void loadFacebookAd(Context context) {
        // A null context skips everything. Reuse needs all of these: MAIN_WALL_FB_AD_TIME within
        // 30, an ad object, isAdLoaded, and no click since it loaded. If any one fails, a new ad
        // is requested.
        if (context != null) {
            boolean isCache = CacheUtils.isWithinCacheTime(PrefKeys.MAIN_WALL_FB_AD_TIME, 30, context);

            if (isCache && nativeAd != null && nativeAd.isAdLoaded() && !adClicked) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Event_Cache");
                    FlurryAgent.logEvent(fbPlacementName, map);
                    EventLogger.logEvent(fbPlacementName, map);
                } catch (Exception e) {

                }

                // Reuse posts type 0 synchronously, before the strategy event from loadAds.
                showCachedFacebookAd(context);
            } else {
                requestFacebookAd(context);
            }
        }
    }

    private void requestFacebookAd(Context context) {
        if (nativeAd != null) {
            nativeAd = null;
        }

        // The id falls back to the fixed literal when there is no remote config, or when its main
        // activity id is null or empty. The chosen id is logged before loading.
        LockConfigInfo remoteConfigInfo = ThemeManager.getInstance().getLockConfigInfo();
        String adId;

        if (remoteConfigInfo == null) {
            adId = "YOUR_FB_MAIN_WALL_PLACEMENT_ID";
        } else {
            adId = remoteConfigInfo.getaMainActivityADID();
        }

        if (TextUtils.isEmpty(adId)) {
            adId = "YOUR_FB_MAIN_WALL_PLACEMENT_ID";
        }

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("value", adId);
            EventLogger.logEvent("MainWallViewFBAD", map);
        } catch (Throwable e) {

        }

        // Field and final local as in loadBaiduAd. Here, though, the listener checks the loaded ad
        // against the field.
        final NativeAd loadingAd = nativeAd = new NativeAd(context, adId);

        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(fbPlacementName, map);
                    EventLogger.logEvent(fbPlacementName, map);

                    loadingAd.setAdListener(new AdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // An error only logs and quits. adClicked and the timestamp stay, so
                            // the next loadFacebookAd finds the field's ad unloaded and requests
                            // again.
                            looper.quitSafely();
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("value", "Event_Failed");
                                FlurryAgent.logEvent(fbPlacementName, map);
                                EventLogger.logEvent(fbPlacementName, map);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the newest request counts. If another requestFacebookAd
                            // replaced the field meanwhile, this stale load posts nothing and
                            // leaves the timestamp alone. Example: with calls A then B, an A load
                            // is ignored; B's load then stamps and posts.
                            if (ad == nativeAd) {
                                try {
                                    // A fresh ad starts unclicked, which allows reuse again.
                                    adClicked = false;
                                    PrefHelper.putLong(PrefKeys.MAIN_WALL_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());

                                    AdEvent adEvent = new AdEvent();
                                    adEvent.tag = fbEventName;
                                    adEvent.type = 0;
                                    EventBus.getDefault().post(adEvent);

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("value", "Event_Loaded");
                                    FlurryAgent.logEvent(fbPlacementName, map);
                                    EventLogger.logEvent(fbPlacementName, map);

                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Blocks reuse of this ad by loadFacebookAd until a new one loads.
                            adClicked = true;
                        }
                    });

                    loadingAd.loadAd();
                    // Blocks this executor thread until a listener quits the looper; until then
                    // the thread stays occupied.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Precondition: nativeAd is non-null and loaded, as loadFacebookAd checks. The new listener
     * replaces the one set at request time, whose looper has already quit, and keeps only click
     * tracking so a click still blocks further reuse.
     */
    private void showCachedFacebookAd(Context context) {
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                adClicked = true;
            }
        });

        AdEvent adEvent = new AdEvent();
        adEvent.tag = fbEventName;
        adEvent.type = 0;
        // Posted synchronously on the caller thread with the same tag and type as a fresh load, so
        // subscribers cannot tell the two apart.
        EventBus.getDefault().post(adEvent);
    }

    /**
     * May return an ad that is still loading or has failed, since the field is replaced when a
     * request starts. A type 0 event tagged fbEventName marks it ready.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Same caveat as getNativeAd; readiness is marked by a type 0 event tagged
     * bdUnionPlacementName.
     */
    public DuNativeAd getBaiduAd() {
        return bdAd;
    }
}
