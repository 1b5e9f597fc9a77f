/*
 * Checks BottomAdManager's listener path: a loaded ad and its click reach the listener on the main
 * thread, a no-fill load reports only a failure, and a null context loads nothing.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.brinedor.locker.AdTestBase;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BottomAdManagerTest extends AdTestBase {
    /**
     * Each listener call is recorded together with the thread it arrived on.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile NativeAd loaded;

    @Before
    public void listen() {
        BottomAdManager.getInstance().setListener(new BottomAdManager.BottomAdListener() {
            @Override
            public void onAdLoaded2(NativeAd ad) {
                loaded = ad;
                record("loaded");
            }

            @Override
            public void onAdFailed() {
                record("failed");
            }

            @Override
            public void onAdClicked2() {
                record("clicked");
            }
        });
    }

    private void record(String call) {
        // Appends @main or @worker so the tests can assert delivery on the main thread.
        calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
    }

    @Test
    public void loadedAdAndItsClickReachTheListenerOnTheMainThread() {
        BottomAdManager.getInstance().loadBottomAd(app);
        await(() -> loaded != null);
        // The loaded ad's title shows which placement id was requested.
        assertEquals("FB_BOTTOM_PLACEMENT_ID", loaded.getAdTitle());

        tap(loaded);
        // Two calls, the load and then the click, in that order.
        await(() -> calls.size() == 2);
        assertEquals(List.of("loaded@main", "clicked@main"), calls);
        awaitLoadThreadsEnded();
    }

    @Test
    public void failedLoadReportsFailureAndNullContextLoadsNothing() {
        BottomAdManager.getInstance().loadBottomAd(null);
        // settle rather than await, because the check is that nothing arrives.
        settle();
        assertEquals(List.of(), calls);

        NativeAd.setNoFill(true);
        BottomAdManager.getInstance().loadBottomAd(app);
        await(() -> !calls.isEmpty());
        // The extra settle would catch a late second call after the failure.
        settle();
        assertEquals(List.of("failed@main"), calls);
        assertNull(loaded);
        awaitLoadThreadsEnded();
    }
}
