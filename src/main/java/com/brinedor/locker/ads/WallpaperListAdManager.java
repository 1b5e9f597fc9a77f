/*
 * Keeps one Facebook NativeAd for the wallpaper list under the same load and refresh rules as the
 * theme list manager, but always uses a fixed literal placement id. loadAds requests a new ad only
 * with a network connection, and only when the LIST_FB_AD_TIME timestamp is stale, the ad is
 * missing or unloaded, or needsRefresh is set. Loading runs on a LockerApplication executor thread
 * with its own Looper, while state changes and Callback calls are posted to the main thread. The
 * theme list manager writes the same timestamp key, so a load in either one refreshes the cache
 * check of both.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.LockConfigInfo;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;

public class WallpaperListAdManager {
    /**
     * Created lazily by getInstance; its ad, listener and flag are shared by all callers.
     */
    private static WallpaperListAdManager instance = null;

    /**
     * The native Ad.
     */
    private NativeAd nativeAd;

    /**
     * Read on the main thread at delivery, so whichever listener is set then is called.
     */
    private Callback listener;

    private final String placementName    = "WallpaperListAd_FB";

    /**
     * Set by an error or a click and cleared by a load of the current ad; only posts to the main
     * thread write it.
     */
    private boolean needsRefresh = false;

    public WallpaperListAdManager() {

    }

    /**
     * The second null test inside the lock keeps racing threads from each building an instance.
     */
    public static WallpaperListAdManager getInstance() {
        if (instance == null) {
            synchronized (WallpaperListAdManager.class) {
                if (instance == null) {
                    instance = new WallpaperListAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Uses the context directly. Remote config supplies only the cache time here, taken from the
     * theme cache time; without config it is 30.
     */
    public void loadAds(Context context) {
        if (context == null) {
            return;
        }

        try {
            Fabric.with(context, new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (TCommUtil.checkNetWorkConnection(context)) {
            LockConfigInfo remoteConfigInfo = ThemeManager.getInstance().getLockConfigInfo();

            int cacheTime = 30;

            if (remoteConfigInfo != null) {
                cacheTime = remoteConfigInfo.getaThemeCacheTime();
            }


            // Example: after ThemeListAdManager stamps LIST_FB_AD_TIME, this check counts as fresh
            // even if this manager never loaded; a null or unloaded ad still forces a request.
            boolean isCache = CacheUtils.isWithinCacheTime(PrefKeys.LIST_FB_AD_TIME, cacheTime, context);

            if (!isCache || nativeAd == null || !nativeAd.isAdLoaded() || needsRefresh) {
                requestAd(context);
            }
        }
    }

    private void requestAd(Context context) {
        // The id never comes from remote config. Field and final local are set before the worker
        // starts, so the identity check in onAdLoaded can spot a superseded request.
        final NativeAd loadingAd = nativeAd = new NativeAd(context, "YOUR_FB_LIST_PLACEMENT_ID");

        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(placementName, map);
                    EventLogger.logEvent(placementName, map);

                    loadingAd.setAdListener(new AdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Quit first so the executor thread is freed; the failure report runs
                            // later on the main thread.
                            looper.quitSafely();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (listener != null) {
                                            listener.onFailed();
                                        }
                                        // Makes the next loadAds request again; the timestamp
                                        // stays as it was.
                                        needsRefresh = true;

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("value", "Event_Failed");
                                        FlurryAgent.logEvent(placementName, map);
                                        EventLogger.logEvent(placementName, map);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // A stale ad from a replaced request is only logged. It neither stamps
                            // the time nor clears needsRefresh.
                            if (ad != nativeAd) {
                                FlurryAgent.logEvent("WallpaperListNativeAdDif_广告对象不一致");
                                EventLogger.logEvent("WallpaperListNativeAdDif_广告对象不一致");
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PrefHelper.putLong(PrefKeys.LIST_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                                            needsRefresh = false;

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("value", "Event_Loaded");
                                            FlurryAgent.logEvent(placementName, map);
                                            EventLogger.logEvent(placementName, map);

                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Set before the listener runs, so an immediate loadAds
                                        // from onClicked requests a new ad. Clicks do not quit the
                                        // looper.
                                        needsRefresh = true;

                                        if (listener != null) {
                                            listener.onClicked();
                                        }

                                        FlurryAgent.logEvent("WallpaperListAdClick_壁纸列表点击广告");
                                        EventLogger.logEvent("WallpaperListAdClick_壁纸列表点击广告");
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    });

                    loadingAd.loadAd();
                    // Must follow setAdListener and loadAd(). It blocks this executor thread while
                    // servicing its looper, until the load answers and the listener quits it.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only one listener is kept, and setting another replaces it. Null turns delivery off.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * May be unloaded while a request is in flight.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * True from a failure or click until the next good load.
     */
    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Both methods run on the main thread via a Handler on the context's main looper.
     */
    public interface Callback {
        void onFailed();
        void onClicked();
    }
}
