/*
 * Checks DragAdManager. One init posts a DU ad, a Facebook ad and exactly one AdMob ad of either
 * kind. A cached Facebook ad is reposted and later swapped for its background replacement. A click
 * unlocks and forces a new request. A null context posts nothing.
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

public class DragAdManagerTest extends AdTestBase {
    private final DragAdManager manager = DragAdManager.getInstance();

    private NativeAd loadFirstAds() {
        manager.init(app);
        // AdMob answers with either an app-install ad (type 7) or a content ad (type 8), so the
        // two counts must add up to exactly one.
        await(() -> posted("DragWallAd_FB") && posted("DragWallAd_BDU")
                && count("DragWallAd_ADMOB", 7) + count("DragWallAd_ADMOB", 8) == 1);
        return manager.getViewAd();
    }

    @Test
    public void postsTheDuFacebookAndAdmobAds() {
        manager.init(null);
        settle();
        assertTrue(events.isEmpty());

        NativeAd ad = loadFirstAds();
        assertTrue(ad.isAdLoaded());
        assertTrue(manager.getBdAd().isAdLoaded());
        // The kind that arrived decides which getter holds the ad; its headline is the requested
        // unit id.
        if (count("DragWallAd_ADMOB", 7) == 1) {
            assertEquals("ADMOB_DRAG_WALL_AD_UNIT_ID", manager.getAppInstallAd().getHeadline());
        } else {
            assertEquals("ADMOB_DRAG_WALL_AD_UNIT_ID", manager.getContentAd().getHeadline());
        }
    }

    @Test
    public void cachedAdIsPostedAgainThenSwappedForItsBackgroundReplacement() {
        // A 10-minute window, so the 60-minute aging below falls outside it.
        lockConfig("{\"aWallCacheTime\":10}");
        NativeAd first = loadFirstAds();

        // Inside the window, init reposts the same ad before returning.
        manager.init(app);
        assertEquals(2, count("DragWallAd_FB", 0));
        assertSame(first, manager.getViewAd());

        age(PrefKeys.FB_DRAG_WALL_LOAD_TIME, 60);
        long aged = PrefHelper.getLong(PrefKeys.FB_DRAG_WALL_LOAD_TIME, 0);
        manager.init(app);
        assertEquals(3, count("DragWallAd_FB", 0));
        assertSame(first, manager.getViewAd());
        // Waits for the background load to store a newer time before checking the swap.
        await(() -> PrefHelper.getLong(PrefKeys.FB_DRAG_WALL_LOAD_TIME, 0) > aged);

        // This init posts and holds the replacement.
        manager.init(app);
        assertEquals(4, count("DragWallAd_FB", 0));
        assertNotSame(first, manager.getViewAd());
        assertTrue(manager.getViewAd().isAdLoaded());
        awaitLoadThreadsEnded();
    }

    @Test
    public void clickUnlocksAndTheNextInitRequestsANewAd() {
        NativeAd first = loadFirstAds();

        // The click posts unLockViewForDragView at once; the clicked ad is not reused.
        tap(first);
        assertTrue(posted("unLockViewForDragView"));

        manager.init(app);
        assertNotSame(first, manager.getViewAd());
        await(() -> count("DragWallAd_FB", 0) == 2);
    }
}
