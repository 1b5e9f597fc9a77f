/*
 * Starts the app: onCreate opens the shared preferences and initializes the image loader before
 * any ad manager runs. The class also holds the app-wide ad flags and the executor that ad loads
 * run on.
 */
package com.brinedor.locker;

import android.app.Application;

import com.brinedor.locker.prefs.PrefHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;

/**
 * The app's start: sets up the preferences and the image loader that the ad managers rely on.
 */
public class LockerApplication extends Application {
    /**
     * Each ad load prepares a Looper on its thread and quits it once the load has answered. A
     * thread keeps its Looper for life, so every task gets a new thread of its own.
     */
    private static final Executor executor = command -> new Thread(command).start();

    /**
     * Turns the DU ads of the charge, drag-wall and main-wall managers on or off.
     */
    public static boolean duAdEnabled = true;

    /**
     * Set by InterstitialAdManager once it has asked for its interstitials.
     */
    public static boolean interstitialRequested = false;

    public static Executor getExecutor() {
        return executor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: every PrefHelper read or write goes through the preferences opened here.
        PrefHelper.init(this);
        // Uses the image loader's default settings for this context; ad images are then displayed
        // with DisplayOptionsHelper's options.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
