/*
 * Preloads one Facebook and one AdMob interstitial and shows either one on demand. init needs a
 * connection reported by TCommUtil.checkNetWorkConnection. It then sets
 * LockerApplication.interstitialRequested and starts both loads: the Facebook one on an executor
 * thread with its own Looper, and the AdMob one on the caller's thread. Each load drops the
 * previous object and creates a new one, so showFb and showAdmob act on the newest request and
 * return false until it has loaded. Ad lifecycle events are logged to EventLogger, and
 * releaseAdmob and destroyFb drop the held references.
 */
package com.brinedor.locker.ads;

import android.content.Context;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InterstitialAdManager {

    private final String fbKey="ThemebackAd_FB";
    private final String admobKey="ThemebackAd_Admob";
    private static InterstitialAdManager instance = null;
    /**
     * admobInterstitial and admobRequest are created together by loadAdmobAd and dropped together
     * by it or by releaseAdmob.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private AdRequest admobRequest;

    /**
     * Replaced on the caller's thread before its load task runs, so showFb sees the new ad as not
     * loaded until the load answers.
     */
    private InterstitialAd fbInterstitial;

    /**
     * Created lazily on first call, with a second null check inside the class lock.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if(context==null)return;
        WeakReference<Context> wcontext = new WeakReference<>(context);
        if (wcontext == null || wcontext.get() == null) return;
        try {
            Fabric.with(wcontext.get(), new Crashlytics());
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }

        // Without a connection nothing loads, and interstitialRequested is left as it was.
        if(TCommUtil.checkNetWorkConnection(wcontext.get())){
            try {
                // Set before either load starts, whatever their results turn out to be.
                LockerApplication.interstitialRequested=true;
            }
            catch ( Throwable e){}
            loadFbInterstitial(wcontext.get());
            loadAdmobAd(wcontext.get());
        }

    }

    private  void  loadAdmobAd(Context context)
    {
        if(context==null)return;

        if(this.admobInterstitial!=null)
        {
            this.admobInterstitial=null;
        }
        if(this.admobRequest!=null)
        {
            this.admobRequest=null;
        }
        try {
            // The ad unit id is set before loadAd, which the AdMob SDK requires.
            this.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            this.admobInterstitial.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
            this.admobRequest = new AdRequest.Builder().build();

            // All three callbacks only log under admobKey. showAdmob relies on isLoaded, not on
            // these callbacks.
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        HashMap<String,String> param=new HashMap<>();
                        param.put("value","onAdFailedToLoad");
                        EventLogger.logEvent(admobKey,param);
                    }
                    catch ( Throwable e){}
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        HashMap<String,String> param=new HashMap<>();
                        param.put("value","onAdLoaded");
                        EventLogger.logEvent(admobKey,param);
                    }
                    catch ( Throwable e){}
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        HashMap<String,String> param=new HashMap<>();
                        param.put("value","onAdOpened");
                        EventLogger.logEvent(admobKey,param);
                    }
                    catch ( Throwable e){}
                }
            });

            // The request is logged only after loadAd returns without throwing.
            admobInterstitial.loadAd(this.admobRequest);
            HashMap<String,String> param=new HashMap<>();
            param.put("value","Request");
            EventLogger.logEvent(admobKey,param);
        }
        catch ( Throwable e){}
    }

    private  void  loadFbInterstitial(Context context)
    {
        if(context==null)return;
        if (this.fbInterstitial != null) {
            this.fbInterstitial = null;
        }
        // Built on the caller's thread. The worker thread prepares a Looper for the SDK callbacks
        // and keeps it running with Looper.loop until the load answers.
        final InterstitialAd loadingAd = fbInterstitial = new InterstitialAd(context, "FB_INTERSTITIAL_PLACEMENT_ID");
        LockerApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    loadingAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            try {
                                HashMap<String,String> param=new HashMap<>();
                                param.put("value","Displayed");
                                EventLogger.logEvent(fbKey,param);
                            }
                            catch ( Throwable e){}
                        }

                        // Dismissal is not handled. The shown ad stays in fbInterstitial until
                        // destroyFb or the next init.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Quitting on error or success ends Looper.loop so that the executor
                            // task finishes. The display and click callbacks do not quit it.
                            looper.quitSafely();
                            try {
                                HashMap<String,String> param=new HashMap<>();
                                param.put("value","onError");
                                EventLogger.logEvent(fbKey,param);
                            }
                            catch ( Throwable e){}
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            try {
                                HashMap<String,String> param=new HashMap<>();
                                param.put("value","onAdLoaded");
                                EventLogger.logEvent(fbKey,param);
                            }
                            catch ( Throwable e){}
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            try {
                                HashMap<String,String> param=new HashMap<>();
                                param.put("value","onAdClicked");
                                EventLogger.logEvent(fbKey,param);
                            }
                            catch ( Throwable e){}

                        }
                    });
                    loadingAd.loadAd();
                    HashMap<String,String> param=new HashMap<>();
                    param.put("value","Request");
                    EventLogger.logEvent(fbKey,param);
                    // Blocks until onError or onAdLoaded quits the looper. Every exception in this
                    // task is swallowed.
                    Looper.loop();
                }
                catch ( Throwable e){}
            }
        });
    }

    /**
     * Shows the AdMob ad only when it exists and has loaded, and returns whether show was called,
     * so a caller can fall back to showFb on false.
     */
    public  boolean  showAdmob()
    {
        if (this.admobInterstitial != null && this.admobInterstitial.isLoaded()) {

            this.admobInterstitial.show();
            return  true;
        }
        return  false;
    }

    public  boolean  showFb()
    {
        if (this.fbInterstitial != null && this.fbInterstitial.isAdLoaded()) {

            this.fbInterstitial.show();
            return  true;
        }
        return  false;
    }

    /**
     * Only drops the references; nothing is called on the AdMob object. showAdmob returns false
     * until a later init loads a new one.
     */
    public  void  releaseAdmob()
    {
        if(this.admobInterstitial!=null)
        {
            this.admobInterstitial=null;
        }
        if(this.admobRequest!=null)
        {
            this.admobRequest=null;
        }
    }

    /**
     * destroy is called before the reference is dropped. Afterwards showFb returns false until a
     * new init.
     */
    public  void  destroyFb()
    {
        if(this.fbInterstitial!=null)
        {
            this.fbInterstitial.destroy();
            this.fbInterstitial=null;
        }
    }


}
