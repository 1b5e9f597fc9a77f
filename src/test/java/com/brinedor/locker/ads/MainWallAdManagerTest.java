/*
 * Checks MainWallAdManager. loadAds loads its Facebook and DU ads, posts both and runs one
 * strategy step. It reposts the cached pair until a click forces a new request. loadStrategyAds
 * posts type 3 when the strategy time is unset or stale, and type 4 while that time is fresh and
 * ad_strategy.txt is present.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinedor.locker.AdTestBase;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.facebook.ads.NativeAd;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class MainWallAdManagerTest extends AdTestBase {
    private final MainWallAdManager manager = MainWallAdManager.getInstance();

    private NativeAd loadFirstAds() {
        manager.loadAds(app);
        // Waits for both load times and the Facebook post, so both ads have answered.
        await(() -> PrefHelper.getLong(PrefKeys.MAIN_WALL_FB_AD_TIME, 0) > 0 && posted("MainWallAd_FB")
                && PrefHelper.getLong(PrefKeys.MAIN_WALL_BD_AD_TIME, 0) > 0);
        return manager.getNativeAd();
    }

    @Test
    public void loadsBothAdsAndPostsTheStrategyStep() {
        NativeAd ad = loadFirstAds();
        assertEquals(1, count("MainWallAd_BDU", 0));
        assertEquals(1, count("MainWallAd_FB", 0));
        // One strategy step of type 3, since no strategy time was stored yet.
        assertEquals(1, count("MainWallAd", 3));
        // The strategy step stores its own time.
        assertTrue(PrefHelper.getLong(PrefKeys.AD_STRATEGY_TIME, 0) > 0);
        assertEquals("YOUR_FB_MAIN_WALL_PLACEMENT_ID", ad.getAdTitle());
    }

    @Test
    public void freshStrategyTextGivesType4() throws Exception {
        // Puts the strategy text in the app's files directory before either call.
        Files.write(new File(app.getFilesDir(), "ad_strategy.txt").toPath(), "wall".getBytes());
        manager.loadStrategyAds(app);
        // The first call stored the strategy time; this second call finds it fresh and posts type
        // 4.
        manager.loadStrategyAds(app);
        assertEquals(1, count("MainWallAd", 3));
        assertEquals(1, count("MainWallAd", 4));

        // 31 minutes old counts as stale, so the next call posts type 3 again.
        age(PrefKeys.AD_STRATEGY_TIME, 31);
        manager.loadStrategyAds(app);
        assertEquals(2, count("MainWallAd", 3));
    }

    @Test
    public void cachedAdIsReusedUntilClicked() {
        NativeAd first = loadFirstAds();

        manager.loadAds(app);
        assertSame(first, manager.getNativeAd());
        // Reuse still posts both ads again.
        assertEquals(2, count("MainWallAd_FB", 0));
        assertEquals(2, count("MainWallAd_BDU", 0));

        // The click marks the ad as used, so the next load creates a new one.
        tap(first);
        manager.loadAds(app);
        assertNotSame(first, manager.getNativeAd());
        await(() -> count("MainWallAd_FB", 0) == 3);
        awaitLoadThreadsEnded();
    }
}
