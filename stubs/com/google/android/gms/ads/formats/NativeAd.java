package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' native ad (not served here): its headline is the unit id it was
 * loaded for, its other texts are empty and it has no images. A tap on a view it is registered
 * with reports it opened.
 */
public abstract class NativeAd {
    private final CharSequence headline;
    private final AdListener listener;

    NativeAd(CharSequence headline, AdListener listener) {
        this.headline = headline;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "";
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    void reportClick() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
