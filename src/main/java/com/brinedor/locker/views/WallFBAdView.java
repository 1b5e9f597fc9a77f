/*
 * A frame holding one title text view, bound to at most one Facebook native ad at a time.
 */
package com.brinedor.locker.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

/**
 * The drag wall's Facebook page: shows the ad's title and takes the ad's taps.
 */
public class WallFBAdView extends FrameLayout {
    private final TextView titleView;
    private NativeAd nativeAd;

    public WallFBAdView(Context context) {
        super(context);
        titleView = new TextView(context);
        addView(titleView);
    }

    /**
     * Registers this view for the new ad's interaction, after dropping the previous ad's.
     */
    public void setNativeAd(NativeAd ad) {
        // Null on the first call, so there is nothing to unregister.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = ad;
        // ad must not be null, since its title is read directly.
        titleView.setText(ad.getAdTitle());
        // Registers the frame itself, not the title view, for the ad's interaction.
        ad.registerViewForInteraction(this);
    }
}
