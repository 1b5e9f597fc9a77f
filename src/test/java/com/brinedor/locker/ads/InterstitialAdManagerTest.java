/*
 * Checks InterstitialAdManager. After init, both the AdMob and the Facebook interstitial can be
 * shown, and showing logs their EventLogger events. Release and destroy make them unshowable
 * again. With no active network nothing loads.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brinedor.locker.AdTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InterstitialAdManagerTest extends AdTestBase {
    private final InterstitialAdManager manager = InterstitialAdManager.getInstance();

    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLogger")) {
            // Exact match on the text EventLogger writes: the event name, a space, then the
            // parameter map.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadedInterstitialsShowUntilReleased() {
        // Before init nothing is loaded, so show returns false.
        assertFalse(manager.showAdmob());
        manager.init(app);
        await(manager::showAdmob);
        // Awaited separately because each interstitial loads on its own.
        await(manager::showFb);
        assertTrue(logged("ThemebackAd_Admob {value=onAdOpened}"));
        assertTrue(logged("ThemebackAd_FB {value=Displayed}"));

        manager.releaseAdmob();
        manager.destroyFb();
        assertFalse(manager.showAdmob());
        assertFalse(manager.showFb());
        awaitLoadThreadsEnded();
    }

    @Test
    public void nothingLoadsWithoutANetwork() {
        // Clearing the active network makes the manager's network check fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.init(app);
        settle();
        assertFalse(manager.showAdmob());
        assertFalse(manager.showFb());
    }
}
