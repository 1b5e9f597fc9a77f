/*
 * Base for the ad tests. Before each test it clears every ad manager's static instance field by
 * reflection, so getInstance builds a fresh manager, and it subscribes to EventBus so every
 * AdEvent lands in events. The helpers drive the Robolectric main looper: await polls a condition,
 * settle idles briefly for negative checks, and awaitLoadThreadsEnded waits out worker threads
 * that still hold a Looper. age, tap and lockConfig set up stored times, clicks and config.
 */
package com.brinedor.locker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on the app as Robolectric starts it, with fresh managers, and collects the
 * AdEvents posted meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected Application app;
    /**
     * Copy-on-write, so the list can be added to from other threads while count iterates over it.
     */
    protected final List<AdEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"BottomAdManager", "ChargeAdManager", "CleanMemoryAdManager",
                "CleanMemoryOutAdManager", "DragAdManager", "InterstitialAdManager", "MainWallAdManager",
                "ThemeListAdManager", "WallpaperListAdManager"}) {
            // Each listed class must have a static field named instance, or setup fails with
            // NoSuchFieldException.
            java.lang.reflect.Field instance = Class.forName("com.brinedor.locker.ads." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object is null.
            instance.set(null, null);
        }
        FotoAdStrategy.loadStrategyOnceOnStartRemoved(app);
        // Registered for each test; stopEvents unregisters it, so earlier test objects stop
        // collecting.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopEvents() {
        EventBus.getDefault().unregister(this);
        // Turns no-fill off again so a test that forced failures does not affect the next one.
        NativeAd.setNoFill(false);
    }

    @Subscribe
    public void onAdEvent(AdEvent event) {
        events.add(event);
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    protected void await(BooleanSupplier condition) {
        // The deadline is in wall-clock time, because worker threads run in real time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Runs the queued main-thread work first, so callbacks posted from worker threads
            // arrive before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets worker threads progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits until no ad manager's load keeps its thread in Looper.loop(), failing after five seconds. */
    protected void awaitLoadThreadsEnded() {
        // A thread counts as a load thread when its stack has both a Looper loop frame and a frame
        // from the ads package. The wait ends when none remain, meaning every load has quit its
        // Looper.
        await(() -> Thread.getAllStackTraces().values().stream().map(Arrays::asList).noneMatch(stack -> stack.stream()
                .anyMatch(frame -> frame.getClassName().equals("android.os.Looper") && frame.getMethodName().contains("loop"))
                && stack.stream().anyMatch(frame -> frame.getClassName().startsWith("com.brinedor.locker.ads."))));
    }

    /** Lets pending callbacks arrive, for checks that something did not happen. */
    protected void settle() {
        // A fixed 200 ms of idling; it can only show that nothing arrived within that span.
        long end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    protected int count(String tag, int type) {
        int n = 0;
        for (AdEvent event : events) {
            // Tag and type must both match; an event with a null tag never matches.
            if (tag.equals(event.tag) && event.type == type) {
                n++;
            }
        }
        return n;
    }

    protected boolean posted(String tag) {
        // Type 0 is the native-ad kind.
        return count(tag, 0) > 0;
    }

    /** Stores a load time that lies the given minutes before now. */
    protected void age(String key, int minutes) {
        // Example: minutes 60 stores now minus 3,600,000 ms. The long literal keeps large minute
        // values from overflowing.
        PrefHelper.putLong(key, System.currentTimeMillis() - minutes * 60_000L);
    }

    /** Taps a view registered for the ad's interaction, as a screen would. */
    protected void tap(NativeAd ad) {
        // A fresh plain view each time; performClick sets off the ad's click handling through this
        // registration.
        View view = new View(app);
        ad.registerViewForInteraction(view);
        view.performClick();
    }

    protected void lockConfig(String json) {
        // Written straight to the default preferences. ThemeManager re-reads the config on every
        // call, so the managers pick it up at their next load.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PrefKeys.LOCK_CONFIG_INFO, json).apply();
    }
}
