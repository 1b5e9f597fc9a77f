/*
 * Keeps one Facebook NativeAd for the theme list and decides on each loadAds call whether to
 * request a new one. A request happens only with a network connection, and only when the
 * LIST_FB_AD_TIME timestamp is stale, the ad is missing or unloaded, or needsRefresh is set. The
 * load runs on a LockerApplication executor thread with its own Looper, while each state change
 * and Callback call is posted to the main thread through a Handler. Success is not reported
 * through Callback: callers read getNativeAd and getNeedsRefresh, and hear only of failures and
 * clicks.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class ThemeListAdManager {
    /**
     * Created lazily by getInstance; it holds the ad, listener and flag that all callers share.
     */
    private static ThemeListAdManager instance = null;

    /**
     * The native Ad.
     */
    private NativeAd nativeAd;

    /**
     * Read on the main thread when a failure or click is delivered, so whichever listener is set
     * at that moment receives it.
     */
    private Callback listener;

    private final String placementName    = "ThemeListAd_FB";

    /**
     * Set by a load error or a click and cleared only by a successful load of the current ad;
     * written on the main thread and read by loadAds.
     */
    private boolean needsRefresh = false;

    public ThemeListAdManager() {

    }

    /**
     * The second null test inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static ThemeListAdManager getInstance() {
        if (instance == null) {
            synchronized (ThemeListAdManager.class) {
                if (instance == null) {
                    instance = new ThemeListAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing for a null context or without a network. Example: with no remote config the id
     * is the fixed literal and the cache time is 30. A loaded, fresh ad that was clicked still
     * reloads, because needsRefresh is true.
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

        if (TCommUtil.checkNetWorkConnection(weakContext.get())) {

            LockConfigInfo remoteConfigInfo = ThemeManager.getInstance().getLockConfigInfo();
            String adId;

            if (remoteConfigInfo == null) {
                adId = "YOUR_FB_LIST_PLACEMENT_ID";
            } else {
                adId = remoteConfigInfo.getaThemeListADID();
            }

            int cacheTime = 30;

            if (remoteConfigInfo != null) {
                cacheTime = remoteConfigInfo.getaThemeCacheTime();
            }


            // LIST_FB_AD_TIME is also written by WallpaperListAdManager, so a load in either
            // manager refreshes this timestamp.
            boolean isCache = CacheUtils.isWithinCacheTime(PrefKeys.LIST_FB_AD_TIME, cacheTime, weakContext.get());

            if (!isCache || nativeAd == null || !nativeAd.isAdLoaded() || needsRefresh) {
                requestAd(weakContext.get(), adId);
            }
        }
    }

    private void requestAd(Context context, String adId) {
        // Covers a remote config whose theme list id is null or empty.
        if (TextUtils.isEmpty(adId)) {
            adId = "YOUR_FB_LIST_PLACEMENT_ID";
        }

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("value", adId);
            EventLogger.logEvent("ThemeListViewFBAd", map);
        } catch (Throwable e) {

        }

        // Replaced before the worker starts. The worker works on this ad, and the identity check
        // reads the field.
        final NativeAd loadingAd = nativeAd = new NativeAd(context, adId);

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
                            // Quit before posting so the executor thread is released whatever
                            // happens on the main thread.
                            looper.quitSafely();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (listener != null) {
                                            listener.onFailed();
                                        }
                                        // Marks the ad for reload on the next loadAds call; the
                                        // timestamp is left as it was.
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
                            // A load for a request that has since been replaced only logs a
                            // mismatch event. It neither stamps the time nor clears needsRefresh.
                            if (ad != nativeAd) {
                                FlurryAgent.logEvent("ThemeListNativeAdDif_广告对象不一致");
                                EventLogger.logEvent("ThemeListNativeAdDif_广告对象不一致");
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Stamp and clear run on the main thread; no Callback
                                            // method reports this success.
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
                            // Clicks do not quit the looper. The flag is set before the listener
                            // runs, so a listener that calls loadAds at once gets a new ad.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        needsRefresh = true;

                                        if (listener != null) {
                                            listener.onClicked();
                                        }

                                        FlurryAgent.logEvent("ThemeListAdClick_主题列表点击广告");
                                        EventLogger.logEvent("ThemeListAdClick_主题列表点击广告");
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
     * Replaced as soon as a request starts, so it may be unloaded; check isAdLoaded before showing
     * it.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * True after a failure or click until the next successful load.
     */
    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Both methods run on the main thread, posted through a Handler on the context's main looper.
     */
    public interface Callback {
        void onFailed();
        void onClicked();
    }
}
