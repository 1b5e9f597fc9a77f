/*
 * Checks both clean-memory managers. The in-clean ad is posted and its click unlocks. The
 * after-clean ad uses the config's aCleanMemoryOutADID and falls back to the default placement
 * when that id is empty.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinedor.locker.AdTestBase;

import org.junit.Test;

public class CleanMemoryAdManagersTest extends AdTestBase {

    @Test
    public void cleanMemoryAdIsPostedAndItsClickUnlocks() {
        CleanMemoryAdManager.getInstance().init(app);
        await(() -> posted("CleanMemory_FB"));
        assertTrue(CleanMemoryAdManager.getInstance().getAd().isAdLoaded());

        // The click posts the unlock event synchronously, so the check follows without waiting.
        tap(CleanMemoryAdManager.getInstance().getAd());
        assertTrue(posted("unLockViewForCleanMemory"));
        awaitLoadThreadsEnded();
    }

    @Test
    public void afterCleanAdIsPostedForTheDefaultPlacement() {
        CleanMemoryOutAdManager.getInstance().init(app);
        await(() -> posted("CleanMemoryOut_FB"));
        assertEquals("FB_CLEAN_MEMORY_OUT_PLACEMENT_ID", CleanMemoryOutAdManager.getInstance().getAd().getAdTitle());
        awaitLoadThreadsEnded();
    }

    @Test
    public void afterCleanPlacementComesFromTheLockConfigUnlessEmpty() {
        lockConfig("{\"aCleanMemoryOutADID\":\"config_clean_out\"}");
        CleanMemoryOutAdManager.getInstance().init(app);
        // Checked right after init: the ad object and its placement exist before the load answers.
        assertEquals("config_clean_out", CleanMemoryOutAdManager.getInstance().getAd().getAdTitle());

        // An empty id counts as unset, like a missing one.
        lockConfig("{\"aCleanMemoryOutADID\":\"\"}");
        CleanMemoryOutAdManager.getInstance().init(app);
        assertEquals("FB_CLEAN_MEMORY_OUT_PLACEMENT_ID", CleanMemoryOutAdManager.getInstance().getAd().getAdTitle());
        await(() -> posted("CleanMemoryOut_FB"));
    }
}
