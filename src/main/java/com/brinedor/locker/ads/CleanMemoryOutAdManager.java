/*
 * Requests one Facebook native ad for the screen shown after memory cleaning, with its placement
 * taken from the theme config. init works out the id, logs it, and starts the request on an
 * executor thread with its own Looper. When the ad still held in cleanMemoryOutAd loads, an
 * AdEvent tagged CleanMemoryOut_FB is posted on EventBus, and callers read it through getAd.
 * Clicks raise no event.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.LockConfigInfo;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class CleanMemoryOutAdManager {
    private NativeAd cleanMemoryOutAd;

    private static CleanMemoryOutAdManager instance = null;
    /**
     * cleanMemoryOutFbTag names the Flurry and EventLogger events. cleanMemoryOutEventTag, spelled
     * differently, is the AdEvent.tag that subscribers receive.
     */
    private final String cleanMemoryOutFbTag = "CLeanMemoryOut_FB";
    private final String cleanMemoryOutEventTag = "CleanMemoryOut_FB";

    /**
     * Lazily creates one shared instance, with a second null check inside the lock against two
     * racing first calls.
     */
    public static CleanMemoryOutAdManager getInstance() {
        if (instance == null) {
            synchronized (CleanMemoryOutAdManager.class) {
                if (instance == null)
                    instance = new CleanMemoryOutAdManager();
            }
        }
        return instance;
    }

    public CleanMemoryOutAdManager() {
    }

    public void init(Context context) {
        if (context == null) return;

        if (!CacheUtils.canShowAds(context))
            return;
        // The default placement is used both when there is no config and when TextUtils.isEmpty
        // reports the configured id empty, null included.
        LockConfigInfo data=ThemeManager.getInstance().getLockConfigInfo();
        String aCleanMemoryOutADID=data ==null ?"FB_CLEAN_MEMORY_OUT_PLACEMENT_ID":data.getaCleanMemoryOutADID();
        if (TextUtils.isEmpty(aCleanMemoryOutADID)){
            aCleanMemoryOutADID="FB_CLEAN_MEMORY_OUT_PLACEMENT_ID";
        }
        // Starting Crashlytics and logging the id share one try. If Fabric.with throws, the id is
        // not logged, but the ad is still requested.
        try{
            Fabric.with(context,new Crashlytics());
            HashMap<String, String> mapNum=new HashMap<>();
            mapNum.put("value",aCleanMemoryOutADID);
            EventLogger.logEvent("CleanMemoryViewFBAD",mapNum);
        }catch (Exception e){}

        // Each call replaces cleanMemoryOutAd. The runnable captures loadingAd, so it works on
        // this ad even after a later init replaces the field.
        final NativeAd loadingAd = cleanMemoryOutAd = new NativeAd(context, aCleanMemoryOutADID);
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();
                    HashMap<String, String> map =new HashMap<>();
                    map.put("value","Event_Request");
                    FlurryAgent.logEvent(cleanMemoryOutFbTag,map);
                    EventLogger.logEvent(cleanMemoryOutFbTag,map);
                    loadingAd.setAdListener(new AdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            looper.quitSafely();
                            try{HashMap<String, String> map =new HashMap<>();
                                map.put("value","Event_Failed");
                                FlurryAgent.logEvent(cleanMemoryOutFbTag,map);
                                EventLogger.logEvent(cleanMemoryOutFbTag,map);}catch (Exception e){}
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the ad still in cleanMemoryOutAd posts the ready event with
                            // type 0. A result for a replaced ad is dropped after its looper
                            // quits.
                            if (ad == cleanMemoryOutAd)
                                try{AdEvent adEvent = new AdEvent();
                                adEvent.tag = cleanMemoryOutEventTag;
                                adEvent.type = 0;
                                EventBus.getDefault().post(adEvent);
                                HashMap<String, String> map =new HashMap<>();
                                map.put("value","Event_Loaded");
                                FlurryAgent.logEvent(cleanMemoryOutFbTag,map);
                                EventLogger.logEvent(cleanMemoryOutFbTag,map);}catch (Exception e){}
                        }

                        // Left empty, so unlike CleanMemoryAdManager no unlock event is posted on
                        // click.
                        @Override
                        public void onAdClicked(Ad ad) {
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
     * Null before the first init that passes its checks. Afterwards it can still be loading,
     * because init replaces it before the request starts.
     */
    public NativeAd getAd() {
        return cleanMemoryOutAd;
    }
}
