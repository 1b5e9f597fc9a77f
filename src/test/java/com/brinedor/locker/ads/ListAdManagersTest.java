/*
 * Checks ThemeListAdManager and WallpaperListAdManager, which share the LIST_FB_AD_TIME load time.
 * A loaded ad is kept across loads until it is clicked. A click or a load error sets the
 * needs-refresh flag, and the recorded value shows when that happens relative to the listener.
 * Past the configured span the theme list requests a new ad. The theme list takes its placement
 * from the config, while the wallpaper list ignores aThemeListADID.
 */
package com.brinedor.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinedor.locker.AdTestBase;
import com.brinedor.locker.prefs.PrefHelper;
import com.brinedor.locker.prefs.PrefKeys;
import com.facebook.ads.NativeAd;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListAdManagersTest extends AdTestBase {
    /**
     * Each entry records the callback together with the refresh flag it saw.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final ThemeListAdManager themes = ThemeListAdManager.getInstance();
    private final WallpaperListAdManager wallpapers = WallpaperListAdManager.getInstance();

    private void listenToThemes() {
        themes.setListener(new ThemeListAdManager.Callback() {
            @Override
            public void onFailed() {
                // Recording the flag here shows its order: on a failure it is still false when
                // onFailed runs.
                calls.add("failed refresh=" + themes.getNeedsRefresh());
            }

            @Override
            public void onClicked() {
                // On a click the flag is already true when the callback runs.
                calls.add("clicked refresh=" + themes.getNeedsRefresh());
            }
        });
    }

    private void listenToWallpapers() {
        wallpapers.setListener(new WallpaperListAdManager.Callback() {
            @Override
            public void onFailed() {
                calls.add("failed refresh=" + wallpapers.getNeedsRefresh());
            }

            @Override
            public void onClicked() {
                calls.add("clicked refresh=" + wallpapers.getNeedsRefresh());
            }
        });
    }

    @Test
    public void themeListAdIsKeptUntilClicked() {
        listenToThemes();
        themes.loadAds(app);
        // The stored list load time shows that the load answered.
        await(() -> PrefHelper.getLong(PrefKeys.LIST_FB_AD_TIME, 0) > 0);
        NativeAd first = themes.getNativeAd();
        assertTrue(first.isAdLoaded());
        assertEquals("YOUR_FB_LIST_PLACEMENT_ID", first.getAdTitle());

        // A second load within the span keeps the same ad object.
        themes.loadAds(app);
        assertSame(first, themes.getNativeAd());

        tap(first);
        await(() -> !calls.isEmpty());
        assertEquals(List.of("clicked refresh=true"), calls);
        themes.loadAds(app);
        // After the click, the next load replaces the ad.
        assertNotSame(first, themes.getNativeAd());
        awaitLoadThreadsEnded();
    }

    @Test
    public void themeListAdIsRequestedAnewPastItsSpanAndFromTheConfigPlacement() {
        // The config sets a 10-minute span and its own placement id.
        lockConfig("{\"aThemeListADID\":\"config_theme_list\",\"aThemeCacheTime\":10}");
        themes.loadAds(app);
        await(() -> PrefHelper.getLong(PrefKeys.LIST_FB_AD_TIME, 0) > 0);
        NativeAd first = themes.getNativeAd();
        assertEquals("config_theme_list", first.getAdTitle());

        // 11 minutes exceeds the 10-minute span, so this load creates a new ad at once.
        age(PrefKeys.LIST_FB_AD_TIME, 11);
        themes.loadAds(app);
        assertNotSame(first, themes.getNativeAd());
    }

    @Test
    public void themeListLoadErrorCallsOnFailedThenNeedsRefresh() {
        listenToThemes();
        NativeAd.setNoFill(true);
        themes.loadAds(app);
        // Waits for the flag, which rises only after onFailed; hence the recorded false.
        await(themes::getNeedsRefresh);
        assertEquals(List.of("failed refresh=false"), calls);
        // The failed ad object stays in place, unloaded.
        assertFalse(themes.getNativeAd().isAdLoaded());
        awaitLoadThreadsEnded();
    }

    @Test
    public void wallpaperListAdUsesTheDefaultPlacementAndRefreshesAfterAClick() {
        // Same config as the theme test, to show the wallpaper list still uses the default
        // placement.
        lockConfig("{\"aThemeListADID\":\"config_theme_list\",\"aThemeCacheTime\":10}");
        listenToWallpapers();
        wallpapers.loadAds(app);
        await(() -> PrefHelper.getLong(PrefKeys.LIST_FB_AD_TIME, 0) > 0);
        NativeAd first = wallpapers.getNativeAd();
        assertEquals("YOUR_FB_LIST_PLACEMENT_ID", first.getAdTitle());

        // Within the span, the same ad is kept.
        wallpapers.loadAds(app);
        assertSame(first, wallpapers.getNativeAd());

        tap(first);
        await(() -> !calls.isEmpty());
        assertEquals(List.of("clicked refresh=true"), calls);
        wallpapers.loadAds(app);
        assertNotSame(first, wallpapers.getNativeAd());
        awaitLoadThreadsEnded();
    }

    @Test
    public void wallpaperListLoadErrorCallsOnFailedThenNeedsRefresh() {
        listenToWallpapers();
        // Forces the load to fail so onFailed runs.
        NativeAd.setNoFill(true);
        wallpapers.loadAds(app);
        await(wallpapers::getNeedsRefresh);
        assertEquals(List.of("failed refresh=false"), calls);
    }
}
