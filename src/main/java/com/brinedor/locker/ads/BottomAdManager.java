/*
 * Loads a single Facebook native ad for a bottom slot and relays its outcome to one registered
 * BottomAdListener. loadBottomAd checks CacheUtils.canLoadAd and stores a new NativeAd in bottomAd
 * on the calling thread. It then runs the load on a LockerApplication executor thread, which
 * prepares a Looper, attaches the callbacks, calls loadAd and loops until the load answers.
 * Success, failure and clicks are posted to the main looper before the listener is called, and
 * each is also logged to Flurry and EventLogger. The listener field is read only when a callback
 * runs, so setListener may come before or after loadBottomAd.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.CacheUtils;
import com.brinedor.locker.prefs.PrefHelper;

import java.util.HashMap;

public class BottomAdManager {
    private static BottomAdManager instance = null;

    /**
     * Newest ad handed to the loader. A success is delivered only while its ad is still this one,
     * so a later loadBottomAd call turns an earlier request's success into a mismatch log.
     */
    private NativeAd bottomAd;

    /**
     * Single listener slot that setListener overwrites. While it is null, the callbacks only log.
     */
    private BottomAdListener listener;

    private final String weatherFbKey="WeahterViewAd_FB";
    private final String chargeFbKey="ChargeViewAd_FB";
    private final String mainFbKey="MainActicity_FB";

    public void setListener(BottomAdListener listener) {
        this.listener = listener;
    }

    /**
     * Created lazily on first call, with a second null check inside the class lock.
     */
    public static BottomAdManager getInstance() {
        if (instance == null) {
            synchronized (BottomAdManager.class) {
                if (instance == null) {
                    instance = new BottomAdManager();
                }
            }
        }
        return instance;
    }

    public  void  loadBottomAd(final Context context)
    {
        // A null context returns before any logging or listener call.
        if(context==null)return;
        if(CacheUtils.canLoadAd(context)){
            // Both names get the same object. loadingAd is captured by the task and its callbacks,
            // while bottomAd is replaced here on the caller's thread before the task runs.
            final NativeAd loadingAd = bottomAd = new NativeAd(context,"FB_BOTTOM_PLACEMENT_ID");
            LockerApplication.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The ad callbacks need a message loop on this worker thread, so one is
                        // prepared before the listener is attached.
                        Looper.prepare();
                        // Quit once the load has answered, which lets this task end.
                        final Looper looper = Looper.myLooper();
                        FlurryAgent.logEvent("AD_Bottom_equest_请求广告");
                        EventLogger.logEvent("AD_Bottom_equest_请求广告");
                        loadingAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad,final AdError error) {
                                looper.quitSafely();

                                // Listener calls are moved onto the main thread, and exceptions
                                // inside them are printed and swallowed.
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                            try {
                                                if(listener!=null)
                                                {
                                                    listener.onAdFailed();
                                                }
                                                FlurryAgent.logEvent("AD_Bottom_AdLoadedError_广告加载失败");
                                                EventLogger.logEvent("AD_Bottom_AdLoadedError_广告加载失败");
                                            }
                                            catch ( Exception e){ e.printStackTrace(); }

                                    }
                                });


                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                looper.quitSafely();

                                // A stale success is only logged and the listener is never told;
                                // the looper has already been quit either way.
                                if (ad != bottomAd) {
                                    FlurryAgent.logEvent("AD_Bottom_ADDif_广告对象不一致");
                                    EventLogger.logEvent("AD_Bottom_ADDif_广告对象不一致");
                                }
                                else{
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                                try {
                                                    if(listener!=null)
                                                    {
                                                        // loadingAd is the same object as bottomAd on this
                                                        // branch.
                                                        listener.onAdLoaded2(loadingAd);
                                                    }

                                                    FlurryAgent.logEvent("AD_Bottom_onAdLoadedSuccess_广告加载成功");
                                                    EventLogger.logEvent("AD_Bottom_onAdLoadedSuccess_广告加载成功");

                                                }
                                                catch ( Exception e){ e.printStackTrace(); }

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

                                                if(listener!=null)
                                                {
                                                    listener.onAdClicked2();
                                                }
                                                HashMap<String,String> param=new HashMap<>();
                                                // The click log carries the PrefHelper count stored
                                                // under OpenTLockView, or 0 when none is stored.
                                                param.put("lockNumber",String.valueOf(PrefHelper.getInt("OpenTLockView", 0)));
                                                FlurryAgent.logEvent("AD_Bottom_onAdClicked_点击广告",param);
                                                EventLogger.logEvent("AD_Bottom_onAdClicked_点击广告");
                                            }
                                            catch ( Exception e){ e.printStackTrace(); }

                                    }
                                });

                            }

                        });

                        loadingAd.loadAd();

                        // Blocks this executor thread until onError or onAdLoaded calls
                        // quitSafely; onAdClicked never quits it.
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * All three methods are called on the main thread, after the matching event has been logged or
     * just before it.
     */
    public interface BottomAdListener{
        public void onAdLoaded2(NativeAd ad);
        public void onAdFailed();
        public void onAdClicked2();
    }




}
