/*
 * Robolectric tests of Ad2VPDragWallAdMobView: each test attaches a fresh view to an activity's
 * FrameLayout, runs DragAdManager.init against the ad stubs, and checks three things: which ad
 * views land on the pager's pages, whether a page indicator appears, and which ad type is logged
 * once the view is removed. The Facebook stub's no-fill switch decides whether a Facebook ad
 * arrives. AdLoader's static turn counter, reset before every test, decides between app-install
 * and content ads. Stub loads answer through the Looper, so each step awaits before asserting.
 */
package com.brinedor.locker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.locker.AdTestBase;
import com.brinedor.locker.ads.DragAdManager;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

public class Ad2VPDragWallAdMobViewTest extends AdTestBase {
    private FrameLayout screen;

    @Before
    public void openScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // turn is private and static, so reflection resets it. From 0, a loader asking for both
        // formats gets an app-install ad first, then a content ad, and keeps alternating.
        Field turn = AdLoader.class.getDeclaredField("turn");
        turn.setAccessible(true);
        turn.set(null, 0);
    }

    private Ad2VPDragWallAdMobView attachView() {
        Ad2VPDragWallAdMobView view = new Ad2VPDragWallAdMobView(screen.getContext());
        // Adding the view to the activity's content puts it in a window; removeView later detaches
        // it before the logged ad type is read.
        screen.addView(view);
        return view;
    }

    /** The colours at the centres of the indicator's two circles, as drawn. */
    private List<Integer> circles(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int y = indicator.getHeight() / 2;
        // Samples at half height, a quarter and three quarters across: for a 40x10 indicator that
        // is pixels (10,5) and (30,5).
        return List.of(bitmap.getPixel(indicator.getWidth() / 4, y), bitmap.getPixel(indicator.getWidth() * 3 / 4, y));
    }

    private String loggedAdType() {
        // Keeps the last matching EventLogger message, so a later log replaces an earlier one, and
        // gives null when none was logged.
        String type = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLogger")) {
            if (item.msg.startsWith("DragWallAdType")) {
                type = item.msg;
            }
        }
        return type;
    }

    @Test
    public void facebookAdFillsOnePage() {
        DragAdManager.getInstance().init(app);
        await(() -> posted("DragWallAd_FB"));
        Ad2VPDragWallAdMobView view = attachView();

        DragAdManager.getInstance().init(app);
        await(() -> view.pager != null && view.pager.getChildCount() == 1);
        assertEquals(1, view.pager.getAdapter().getCount());
        assertSame(view.wallFbAdView.getParent(), view.firstPage);
        // The Facebook stub's title is its placement id, so this text names the placement that was
        // loaded.
        assertEquals("FB_DRAG_WALL_PLACEMENT_ID", ((TextView) view.wallFbAdView.getChildAt(0)).getText().toString());
        assertNull(view.pageIndicator);
        assertTrue(posted("Ad2VPDragWallAdView"));

        view.wallFbAdView.performClick();
        assertTrue(posted("unLockViewForDragView"));

        screen.removeView(view);
        assertEquals("DragWallAdType {value=FB}", loggedAdType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appInstallAdThenFacebookAdMakeTwoPagesFacebookFirst() {
        Ad2VPDragWallAdMobView view = attachView();
        // Facebook now answers with an error, so only AdMob fills, and at turn 0 that is an
        // app-install ad.
        NativeAd.setNoFill(true);
        DragAdManager.getInstance().init(app);
        await(() -> view.pager != null && view.pager.getChildCount() == 1);
        assertSame(view.appInstallAdView.getParent(), view.firstPage);
        assertEquals("ADMOB_DRAG_WALL_AD_UNIT_ID", ((TextView) view.appInstallAdView.getHeadlineView()).getText().toString());
        assertNull(view.pageIndicator);

        NativeAd.setNoFill(false);
        DragAdManager.getInstance().init(app);
        await(() -> view.pager.getChildCount() == 2);
        assertEquals(2, view.pager.getAdapter().getCount());
        assertSame(view.wallFbAdView.getParent(), view.firstPage);
        assertSame(view.appInstallAdView.getParent(), view.secondPage);
        assertSame(view.pager, view.firstPage.getParent());
        assertSame(view.pager, view.secondPage.getParent());
        assertSame(view, view.pageIndicator.getParent());
        assertEquals(List.of(Color.BLUE, Color.LTGRAY), circles(view.pageIndicator));

        // With the listener cleared, moving to page 1 must register the app-install ad again,
        // which sets a click listener on its view.
        view.appInstallAdView.setOnClickListener(null);
        view.pager.setCurrentItem(1);
        assertTrue(view.appInstallAdView.hasOnClickListeners());
        assertEquals(List.of(Color.LTGRAY, Color.BLUE), circles(view.pageIndicator));

        screen.removeView(view);
        assertEquals("DragWallAdType {value=FBAndAdmob}", loggedAdType());
    }

    @Test
    public void contentAdThenFacebookAdMakeTwoPagesAndADetachedViewGetsNoMoreAds() {
        NativeAd.setNoFill(true);
        // This first load takes turn 0 before any view exists, so the attached view's later load
        // gets a content ad.
        DragAdManager.getInstance().init(app);
        await(() -> count("DragWallAd_ADMOB", 7) == 1);
        Ad2VPDragWallAdMobView detached = attachView();
        Ad2VPDragWallAdMobView view = attachView();

        DragAdManager.getInstance().init(app);
        await(() -> view.pager != null && view.pager.getChildCount() == 1);
        assertSame(view.contentAdView.getParent(), view.firstPage);
        // Removed before the Facebook ad arrives, so the final assertNull shows that a detached
        // view gets no later ads.
        screen.removeView(detached);
        assertEquals("DragWallAdType {value=Admob}", loggedAdType());

        NativeAd.setNoFill(false);
        DragAdManager.getInstance().init(app);
        await(() -> view.pager.getChildCount() == 2);
        assertSame(view.wallFbAdView.getParent(), view.firstPage);
        assertSame(view.contentAdView.getParent(), view.secondPage);
        assertNull(detached.wallFbAdView);
    }
}
