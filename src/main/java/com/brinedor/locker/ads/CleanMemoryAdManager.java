/*
 * Requests one Facebook native ad for the clean-memory screen with a fixed placement and hands it
 * to callers. init starts the request on an executor thread with its own Looper. When the ad still
 * held in cleanMemoryAd loads, an AdEvent tagged CleanMemory_FB is posted on EventBus, and callers
 * then read the ad through getAd. A click posts an unLockViewForCleanMemory event.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.applock.model.AdEvent;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class CleanMemoryAdManager {
    private NativeAd cleanMemoryAd;

    private static CleanMemoryAdManager instance = null;
    /**
     * cleanMemoryFbTag names the Flurry and EventLogger events. cleanMemoryEventTag, spelled
     * differently, is the AdEvent.tag that subscribers receive.
     */
    private final String cleanMemoryFbTag = "CLeanMemory_FB";
    private final String cleanMemoryEventTag = "CleanMemory_FB";

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two racing
     * first calls from each creating one.
     */
    public static CleanMemoryAdManager getInstance() {
        if (instance == null) {
            synchronized (CleanMemoryAdManager.class) {
                if (instance == null)
                    instance = new CleanMemoryAdManager();
            }
        }
        return instance;
    }

    public CleanMemoryAdManager() {
    }

    /**
     * Each call that passes both checks replaces cleanMemoryAd with a new request, so a second
     * call drops the previous ad even if it had loaded.
     */
    public void init(Context context) {
        if (context == null) return;

        if (!CacheUtils.canShowAds(context))
            return;

        try{
        // Any exception from starting Crashlytics is ignored, and the ad load still goes ahead.
        Fabric.with(context,new Crashlytics());}catch (Exception e){}

        // The runnable captures loadingAd, so it works on this ad even if a later init has
        // replaced the field.
        final NativeAd loadingAd = cleanMemoryAd = new NativeAd(context, "FB_CLEAN_MEMORY_PLACEMENT_ID");
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The executor thread gets its own Looper for the ad callbacks, and loop()
                    // keeps the thread in this task until the load answers.
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    HashMap<String, String> map =new HashMap<>();
                    map.put("value","Event_Request");
                    FlurryAgent.logEvent(cleanMemoryFbTag,map);
                    EventLogger.logEvent(cleanMemoryFbTag,map);
                    loadingAd.setAdListener(new AdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            looper.quitSafely();
                            try{HashMap<String, String> map =new HashMap<>();
                                map.put("value","Event_Failed");
                                FlurryAgent.logEvent(cleanMemoryFbTag,map);
                                EventLogger.logEvent(cleanMemoryFbTag,map);}catch (Exception e){}

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the ad still in cleanMemoryAd posts the ready event with type
                            // 0. Results for replaced ads are dropped after their looper quits.
                            if (ad == cleanMemoryAd)
                                try{AdEvent adEvent = new AdEvent();
                                    adEvent.tag = cleanMemoryEventTag;
                                    adEvent.type = 0;
                                    EventBus.getDefault().post(adEvent);
                                    HashMap<String, String> map =new HashMap<>();
                                    map.put("value","Event_Loaded");
                                    FlurryAgent.logEvent(cleanMemoryFbTag,map);
                                    EventLogger.logEvent(cleanMemoryFbTag,map);}catch (Exception e){}
                        }

                        // Posts the unlock event with type left unset. A click does not quit the
                        // looper.
                        @Override
                        public void onAdClicked(Ad ad) {
                            AdEvent adEvent = new AdEvent();
                            adEvent.tag = "unLockViewForCleanMemory";
                            EventBus.getDefault().post(adEvent);
                        }

                    });

                    loadingAd.loadAd();
                    // Blocks the executor thread until onError or onAdLoaded quits the looper.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null before the first init that passes its checks. After that it can still be loading, since
     * each init replaces it at once.
     */
    public NativeAd getAd() {
        return cleanMemoryAd;
    }
}
