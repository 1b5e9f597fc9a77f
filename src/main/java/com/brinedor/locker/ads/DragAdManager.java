/*
 * Loads drag-wall ads from three sources in parallel: a DuNativeAd, a Facebook NativeAd and an
 * AdMob native ad. Each ready ad is announced by posting an AdEvent on the default EventBus,
 * tagged dragWallBduKey, dragWallFbKey or dragWallAdmobKey, and subscribers then read it through
 * the getters. The Du and Facebook paths first try to reuse a loaded ad whose load time, stored
 * through PrefHelper, is still inside a window taken from LockConfigInfo, or 180 when there is no
 * config. Du and Facebook loads run on executor threads that each prepare a Looper and loop until
 * the load answers. Du and Facebook clicks post an unlockKey AdEvent and mark the ad as used, so
 * the next init loads a fresh one.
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
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.LockConfigInfo;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class DragAdManager {

    /**
     * Names used for Flurry and EventLogger logs. Of these, only the three dragWall keys and
     * unlockKey also serve as AdEvent tags.
     */
    private final String viewFbKey="ADviewAd_FB";
    private final String viewBdKey="ADviewAd_BD";
    private final String dragAssetFbKey="DragViewAd_Asset_FB";
    private final String dragAssetAdmobKey="DragViewAd_Admob";
    private final String dragWallFbKey="DragWallAd_FB";
    private final String dragWallBduKey="DragWallAd_BDU";
    private final String dragWallAdmobKey="DragWallAd_ADMOB";

    private final String unlockKey="unLockViewForDragView";

    private static DragAdManager instance = null;

    /**
     * bdAd and viewAd hold the ads that subscribers display. pendingAd holds a Facebook
     * replacement that is preloaded while viewAd stays in use.
     */
    private DuNativeAd bdAd;
    private NativeAd viewAd;
    private NativeAd pendingAd;

    private NativeAppInstallAd admobAppInstallAd;
    private NativeContentAd admobContentAd;

    /**
     * bdLoading becomes true when the Du ad is clicked and false when a Du load succeeds. While it
     * is true, loadBdAd will not reuse bdAd.
     */
    private volatile boolean bdLoading=false;
    /**
     * adClicked is set by either Facebook click listener and cleared only by a successful
     * loadViewAd. While it is true, loadDragWallAd skips both reuse branches.
     */
    private volatile boolean  adClicked=false;
    private boolean cacheReady=false;
    /**
     * Set from the preload's callback thread once pendingAd has loaded. The next loadDragWallAd
     * then moves pendingAd into viewAd and clears the flag.
     */
    private volatile boolean pendingSwap=false;
    private boolean wallReady=false;

    /**
     * Created lazily on first call, with a second null check inside the class lock.
     */
    public static DragAdManager getInstance() {
        if (instance == null) {
            synchronized (DragAdManager.class) {
                if (instance == null) {
                    instance = new DragAdManager();
                }
            }
        }
        return instance;
    }

    public  void  init(Context context)
    {
        // Nothing loads when the context is null or CacheUtils.canLoadAd refuses. Otherwise the
        // bdAd, Facebook and AdMob loads start together and run independently.
        if(context==null)return;
        WeakReference<Context> wcontext = new WeakReference<>(context);
        if (wcontext == null || wcontext.get() == null) return;

        if(CacheUtils.canLoadAd(wcontext.get())){
            try {
                // A failure to start Crashlytics is reported through Crashlytics and does not stop
                // the loads.
                Fabric.with(wcontext.get(), new Crashlytics());
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }

            loadBdAd(wcontext.get());
            loadDragWallAd(wcontext.get());
            loadAdmobAd(wcontext.get());
        }
    }

    /**
     *  load baidu dragwall ad
     */
    private  void  loadBdAd(Context context)
    {
        // While LockerApplication.duAdEnabled is false, Du loads are skipped entirely and bdAd
        // keeps whatever it held.
        if (!LockerApplication.duAdEnabled) return;
        LockConfigInfo lockConfigInfo= ThemeManager.getInstance().getLockConfigInfo();
        // The reuse window is the config's aWallBaiDuCacheTime, or 180 when ThemeManager has no
        // LockConfigInfo. It is checked against PrefKeys.BD_DRAG_WALL_LOAD_TIME and logged on
        // every call.
        int time=0;
        if(lockConfigInfo==null)
        {
            time=180;
        }
        else {
            time =lockConfigInfo.getaWallBaiDuCacheTime();
        }

        try {
            HashMap<String,String> params=new HashMap<>();
            params.put("value",String.valueOf(time));
            FlurryAgent.logEvent("DragWallBDCacheTime",params);
            EventLogger.logEvent("DragWallBDCacheTime",params);
        }
        catch ( Throwable e){}
        // Reuse needs all four conditions: the last stamped load is within the window, bdAd
        // exists, bdAd.isAdLoaded() is true, and bdLoading is false. Reuse sends the same
        // dragWallBduKey event with type 0 as a fresh load, so subscribers treat both paths alike.
        if (CacheUtils.isWithinCacheTime(PrefKeys.BD_DRAG_WALL_LOAD_TIME,time , context) && bdAd != null && bdAd.isAdLoaded() && !this.bdLoading) {
            AdEvent event = new AdEvent();
            event.tag = dragWallBduKey;
            event.type = 0;
            EventBus.getDefault().post(event);

            try {
                HashMap<String,String> param=new HashMap<>();
                param.put("Value","Event_Cache");
                FlurryAgent.logEvent(viewBdKey,param);
                EventLogger.logEvent(viewBdKey,param);
            }
            catch ( Exception e){}
        }
        else {
            if (this.bdAd != null) {
                this.bdAd = null;
            }
            // bdAd points at the new, unloaded ad at once, so getBdAd returns it before any
            // dragWallBduKey event for it is posted.
            final DuNativeAd loadingAd = this.bdAd = new DuNativeAd(context, Integer.valueOf("0"));
            LockerApplication.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // the ad callbacks need a looper on this worker thread, quit once the load
                        // has answered so that this task ends
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();
                        try {
                            HashMap<String,String> param=new HashMap<>();
                            param.put("Value","Event_Request");
                            FlurryAgent.logEvent(viewBdKey,param);
                            EventLogger.logEvent(viewBdKey,param);
                        }
                        catch ( Throwable e){}
                        // The listener is attached before bdAd.load(), so no callback can arrive
                        // before it is registered.
                        loadingAd.setMobulaAdListener(new DuAdListener() {
                            @Override
                            public void onError(DuNativeAd ad, com.duapps.ad.AdError error) {
                                looper.quitSafely();
                                // Past the quit, this callback only counts the failure. It
                                // leaves bdLoading and the stored load time unchanged.
                                try {
                                    HashMap<String,String> param=new HashMap<>();
                                    param.put("Value","Event_Failed");
                                    FlurryAgent.logEvent(viewBdKey,param);
                                    EventLogger.logEvent(viewBdKey,param);
                                }
                                catch ( Throwable e){}
                            }

                            @Override
                            public void onAdLoaded(DuNativeAd ad) {
                                looper.quitSafely();
                                try {
                                    AdEvent event = new AdEvent();
                                    event.tag = dragWallBduKey;
                                    event.type = 0;
                                    EventBus.getDefault().post(event);
                                    // Clearing bdLoading and stamping BD_DRAG_WALL_LOAD_TIME opens
                                    // the reuse window that the next loadBdAd checks. The event is
                                    // posted before the stamp is written.
                                    bdLoading=false;
                                    PrefHelper.putLong(PrefKeys.BD_DRAG_WALL_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                    HashMap<String,String> param=new HashMap<>();
                                    param.put("Value","Event_Loaded");
                                    FlurryAgent.logEvent(viewBdKey,param);
                                    EventLogger.logEvent(viewBdKey,param);
                                }
                                catch ( Throwable e){}
                            }
                            @Override
                            public void onClick(DuNativeAd ad) {
                                try {
                                    // A click makes the next loadBdAd load a fresh ad instead of
                                    // reusing this one. It also posts an unlockKey event whose
                                    // type is not set.
                                    bdLoading=true;
                                    AdEvent event = new AdEvent();
                                    event.tag = unlockKey;
                                    EventBus.getDefault().post(event);
                                }
                                catch ( Throwable e){}
                            }
                        });

                        loadingAd.load();
                        // Blocks the executor thread until onError or onAdLoaded quits the looper;
                        // onClick never quits it.
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     *   load facebook dragwall ad
     */
    private  void  loadDragWallAd(Context context)
    {
        // A replacement preloaded by loadDragAssetAd is promoted first, so the cache checks below
        // look at the newer ad. Its load time was already stamped when it loaded.
        if(pendingSwap)
        {
            viewAd=pendingAd;
            pendingSwap=false;
        }

        LockConfigInfo lockConfigInfo= ThemeManager.getInstance().getLockConfigInfo();
        String loadId="";
        // The placement id comes from LockConfigInfo. An empty configured id is replaced inside
        // loadViewAd or loadDragAssetAd.
        if(lockConfigInfo==null)loadId ="FB_DRAG_WALL_PLACEMENT_ID";
        else{
            loadId=lockConfigInfo.getaDragWallViewADID();
        }
        int time=0;
        if(lockConfigInfo==null)
        {
            time=180;
        }
        else {
            time =lockConfigInfo.getaWallCacheTime();
        }
        // load  dragwall  ad
        if(viewAd!=null && viewAd.isAdLoaded() && !adClicked && CacheUtils.isWithinCacheTime(PrefKeys.FB_DRAG_WALL_LOAD_TIME, time, context)){
            try {
                FlurryAgent.logEvent("ADViewLoadFromCache_获取缓存广告");
                EventLogger.logEvent("ADViewLoadFromCache_获取缓存广告");
                HashMap<String,String> param=new HashMap<>();
                param.put("value","Event_Cache");
                FlurryAgent.logEvent(viewFbKey,param);
                EventLogger.logEvent(viewFbKey,param);
            }
            catch ( Exception e){}
            useCachedAd(context);

        }
        else if(viewAd!=null && viewAd.isAdLoaded() && !adClicked && CacheUtils.isWithinCacheTime(PrefKeys.FB_DRAG_WALL_LOAD_TIME, 180, context)){
            useCachedAd(context);
            loadDragAssetAd(context,loadId);
        }
        else{
            // loadViewAd discards viewAd, so nothing is announced until the new ad loads.
            loadViewAd(context,loadId);
        }
        // Logged on every call, whichever branch ran: the window in use and the placement id.
        try {
            HashMap<String,String> params=new HashMap<>();
            params.put("value",String.valueOf(time));
            FlurryAgent.logEvent("ADViewCacheTime",params);
            EventLogger.logEvent("ADViewCacheTime",params);

            HashMap<String,String> idParams=new HashMap<>();
            idParams.put("value",loadId);
            EventLogger.logEvent("DragWallViewFBAD",idParams);
        }
        catch ( Throwable e){}
    }

    /**
     * Preloads a Facebook ad into pendingAd without touching viewAd and without posting any event.
     * Success only raises pendingSwap and restamps FB_DRAG_WALL_LOAD_TIME; the swap itself waits
     * for the next loadDragWallAd.
     */
    private  void  loadDragAssetAd(Context context,String adId){
        if(TextUtils.isEmpty(adId)){
            adId="FB_DRAG_WALL_PLACEMENT_ID";
        }
        final NativeAd loadingAd = pendingAd = new NativeAd(context, adId);
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();
                    HashMap<String,String> params=new HashMap<>();
                    params.put("value","Event_Request");
                    FlurryAgent.logEvent(dragAssetFbKey,params);
                    EventLogger.logEvent(dragAssetFbKey,params);
                    loadingAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            looper.quitSafely();
                            try {
                                HashMap<String,String> params=new HashMap<>();
                                params.put("value","Event_Failed");
                                FlurryAgent.logEvent(dragAssetFbKey,params);
                                EventLogger.logEvent(dragAssetFbKey,params);
                            }
                            catch ( Exception e){}
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // Only the newest preload counts. An older one whose pendingAd was
                            // replaced by a later call is ignored.
                            if (ad == pendingAd) {
                                try {
                                    pendingSwap=true;
                                    PrefHelper.putLong(PrefKeys.FB_DRAG_WALL_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                    HashMap<String,String> param=new HashMap<>();
                                    param.put("value","Event_Loaded");
                                    FlurryAgent.logEvent(dragAssetFbKey,param);
                                    EventLogger.logEvent(dragAssetFbKey,param);
                                }
                                catch ( Exception e){}
                            }
                        }

                        // Clicks on a preloaded ad are not handled here. useCachedAd installs a
                        // click listener once a later loadDragWallAd reuses the ad.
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
     * Starts a fresh Facebook load. viewAd is replaced by the new, unloaded ad on the caller's
     * thread, and subscribers learn it is ready from a dragWallFbKey event with type 0.
     */
    private  void  loadViewAd(Context context,String adId)
    {
        if (this.viewAd != null) {
            this.viewAd = null;
        }
        if(TextUtils.isEmpty(adId)){
            adId="FB_DRAG_WALL_PLACEMENT_ID";
        }
        final NativeAd loadingAd = this.viewAd = new NativeAd(context, adId);
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // Quit once the load has answered, which lets this task end.
                    final Looper looper = Looper.myLooper();
                    FlurryAgent.logEvent("ADView_请求广告");
                    EventLogger.logEvent("ADView_请求广告");
                    HashMap<String,String> param=new HashMap<>();
                    param.put("value","Event_Request");
                    FlurryAgent.logEvent(viewFbKey,param);
                    EventLogger.logEvent(viewFbKey,param);
                    loadingAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            looper.quitSafely();

                            try {
                                FlurryAgent.logEvent("AdLoadedError_广告加载失败");
                                EventLogger.logEvent("AdLoadedError_广告加载失败");
                                HashMap<String,String> param=new HashMap<>();
                                param.put("value","Event_Failed");
                                FlurryAgent.logEvent(viewFbKey,param);
                                EventLogger.logEvent(viewFbKey,param);
                            }
                            catch ( Exception e){}
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            // A success for an ad that is no longer in viewAd is only logged. This
                            // happens when a later loadViewAd or a pendingAd swap has replaced it.
                            if (ad != viewAd) {
                                FlurryAgent.logEvent("ADView_ADDif_广告对象不一致");
                                EventLogger.logEvent("ADView_ADDif_广告对象不一致");
                            }
                            else{
                                try {
                                    // Clearing adClicked and stamping FB_DRAG_WALL_LOAD_TIME make
                                    // this ad reusable by the next loadDragWallAd.
                                    adClicked = false;
                                    PrefHelper.putLong(PrefKeys.FB_DRAG_WALL_LOAD_TIME, Calendar.getInstance().getTimeInMillis());
                                    AdEvent event = new AdEvent();
                                    event.tag = dragWallFbKey;
                                    event.type = 0;
                                    EventBus.getDefault().post(event);

                                    FlurryAgent.logEvent("AdLoadedSuccess_广告加载成功");
                                    EventLogger.logEvent("AdLoadedSuccess_广告加载成功");
                                    HashMap<String,String> param=new HashMap<>();
                                    param.put("value","Event_Loaded");
                                    FlurryAgent.logEvent(viewFbKey,param);
                                    EventLogger.logEvent(viewFbKey,param);
                                }
                                catch ( Exception e){}
                             }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            try {
                                // Marks the ad used, so the next loadDragWallAd loads a fresh one,
                                // and posts unlockKey.
                                adClicked = true;
                                AdEvent event = new AdEvent();
                                event.tag = unlockKey;
                                EventBus.getDefault().post(event);

                                HashMap<String,String> param=new HashMap<>();
                                param.put("lockNumber",String.valueOf(PrefHelper.getInt("OpenTLockView", 0)));
                                FlurryAgent.logEvent("AdClicked_广告点击",param);
                                EventLogger.logEvent("AdClicked_广告点击");

                            }
                            catch ( Exception e){}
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
     *   load admob dragwall ad
     */
    private  void  loadAdmobAd(Context context)
    {
        // One request for both formats, made on the calling thread. The ad that loads is kept and
        // announced as dragWallAdmobKey with type 7 (app install) or 8 (content).
        try {
            AdLoader adLoader = new AdLoader.Builder(context, "ADMOB_DRAG_WALL_AD_UNIT_ID")
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // Each loaded ad replaces the previous one of its format, while the
                            // other format's field keeps its old value.
                            admobAppInstallAd = ad;
                            postAdmobAd(7);
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            admobContentAd = ad;
                            postAdmobAd(8);
                        }
                    })
                    .withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failure is only logged. No AdEvent is posted, so the getters keep
                            // returning the earlier ads.
                            logAdmob("Event_Failed");
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
            // Logged after loadAd returns. Any exception while building or requesting is
            // swallowed, and this log is then skipped.
            logAdmob("Event_Request");
        }
        catch ( Throwable e){}
    }

    /**
     * Shared by both format callbacks. The type tells subscribers whether to read getAppInstallAd
     * (7) or getContentAd (8).
     */
    private  void  postAdmobAd(int type){
        AdEvent event = new AdEvent();
        event.tag = dragWallAdmobKey;
        event.type = type;
        EventBus.getDefault().post(event);
        logAdmob("Event_Loaded");
    }

    /**
     * Logs one stage under dragAssetAdmobKey. Logging errors are swallowed, so the ad callbacks
     * never throw from here.
     */
    private  void  logAdmob(String value){
        try {
            HashMap<String,String> params=new HashMap<>();
            params.put("value",value);
            FlurryAgent.logEvent(dragAssetAdmobKey,params);
            EventLogger.logEvent(dragAssetAdmobKey,params);
        }
        catch ( Throwable e){}
    }

    /**
     * Re-announces the already loaded viewAd; callers check that it is non-null and loaded first.
     * Its listener is replaced so that clicks still set adClicked and post unlockKey, while the
     * load and error callbacks do nothing because no load is started. The dragWallFbKey event with
     * type 0 matches the one a fresh load posts.
     */
    private  void  useCachedAd(Context context){
        viewAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {


            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    adClicked = true;
                    AdEvent event = new AdEvent();
                    event.tag = unlockKey;
                    EventBus.getDefault().post(event);


                    HashMap<String,String> param=new HashMap<>();
                    param.put("lockNumber",String.valueOf(PrefHelper.getInt("OpenTLockView", 0)));
                    FlurryAgent.logEvent("AdClicked_广告点击",param);
                    EventLogger.logEvent("AdClicked_广告点击");
                }
                catch ( Exception e){}
            }
        });
        AdEvent event = new AdEvent();
        event.tag = dragWallFbKey;
        event.type = 0;
        EventBus.getDefault().post(event);
    }

    /**
     * Each getter returns the current field, which may be null or an ad that is still loading; the
     * matching AdEvent marks when it has loaded.
     */
    public DuNativeAd getBdAd() {
        return bdAd;
    }

    public NativeAd getViewAd() {
        return viewAd;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return admobAppInstallAd;
    }
    public NativeContentAd getContentAd(){return admobContentAd;}


}
