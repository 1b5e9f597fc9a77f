/*
 * Checks ChargeAdManager. It loads its Facebook and DU ads only once the stored lock count exceeds
 * five. It reposts a cached ad on each init and refreshes it in the background past its cache
 * window. It requests a new ad after a click or once the ad is too old.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.brinedor.locker.AdTestBase;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.facebook.ads.NativeAd;

import org.junit.Test;

public class ChargeAdManagerTest extends AdTestBase {
    private final ChargeAdManager manager = ChargeAdManager.getInstance();

    private void lockCount(int count) {
        // Writes the "OpenTLockView" count the manager checks: 5 loads nothing, 6 loads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("OpenTLockView", count).apply();
    }

    private NativeAd loadFirstAd() {
        lockCount(6);
        manager.init(app);
        // Both load times are stored only when the loads answer, so this waits for both ads.
        await(() -> PrefHelper.getLong(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 0) > 0
                && PrefHelper.getLong(PrefKeys.CHARGE_BD_AD_LOAD_TIME, 0) > 0);
        assertEquals(1, count("ChargeWallAd_FB", 0));
        assertEquals(1, count("ChargeWallAd_BDU", 0));
        return manager.getBatteryAd();
    }

    @Test
    public void loadsBothAdsOnceTheLockCountPassesFive() {
        lockCount(5);
        manager.init(app);
        // With a count of 5 nothing may load, so settle and expect no events.
        settle();
        assertTrue(events.isEmpty());
        assertNull(manager.getBatteryAd());

        NativeAd ad = loadFirstAd();
        assertTrue(ad.isAdLoaded());
        assertTrue(manager.getBdAd().isAdLoaded());
    }

    @Test
    public void cachedAdIsPostedAgainAndReplacedInTheBackgroundPastItsWindow() {
        NativeAd first = loadFirstAd();

        // Within the window, init posts the cached ad again before returning and keeps the same
        // object.
        manager.init(app);
        assertEquals(2, count("ChargeWallAd_FB", 0));
        assertSame(first, manager.getBatteryAd());

        // At 60 minutes the ad is past the window but under 180 minutes, so init still posts and
        // keeps the old ad while a new one loads.
        age(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 60);
        long aged = PrefHelper.getLong(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 0);
        manager.init(app);
        assertEquals(3, count("ChargeWallAd_FB", 0));
        assertSame(first, manager.getBatteryAd());
        // A newer stored time marks the background load as finished.
        await(() -> PrefHelper.getLong(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 0) > aged);

        // The next init posts and holds the replacement.
        manager.init(app);
        assertEquals(4, count("ChargeWallAd_FB", 0));
        assertNotSame(first, manager.getBatteryAd());
        assertTrue(manager.getBatteryAd().isAdLoaded());
        awaitLoadThreadsEnded();
    }

    @Test
    public void clickUnlocksAndTheNextInitRequestsANewAd() {
        NativeAd first = loadFirstAd();

        // The click posts unLockViewForCharge at once, and the clicked ad is not reused.
        tap(first);
        assertTrue(posted("unLockViewForCharge"));

        manager.init(app);
        assertNotSame(first, manager.getBatteryAd());
        await(() -> count("ChargeWallAd_FB", 0) == 2);
    }

    @Test
    public void adOlderThan180MinutesIsRequestedAnew() {
        NativeAd first = loadFirstAd();

        // 181 minutes passes the 180-minute limit, so init drops the old ad at once instead of
        // reposting it.
        age(PrefKeys.CHARGE_FB_AD_LOAD_TIME, 181);
        manager.init(app);
        assertNotSame(first, manager.getBatteryAd());
    }
}
