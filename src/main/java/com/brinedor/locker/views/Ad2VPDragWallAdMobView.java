/*
 * Shows native ads on a lock-screen drag wall as a small pager with up to two pages: one Facebook
 * ad and one AdMob ad, which is either app-install or content. Ad arrival is announced on the
 * default EventBus; the handler fetches the ad from DragAdManager, binds it into a lazily created
 * view and posts a reply event. showAd wraps each new view in a tagged FrameLayout through
 * addAdView, and rebuildPager then replaces the whole ViewPager and indicator. Turning to a page
 * registers its ad for interaction again, and detaching logs which ad types were on the pager
 * before leaving the bus.
 */
package com.brinedor.locker.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayOptionsHelper;
import com.brinedor.locker.applock.model.AdEvent;
import com.brinedor.locker.applock.view.ViewPageIndicatorForBlueCir;
import com.brinedor.locker.ads.DragAdManager;
import com.brinedor.locker.ads.EventLogger;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solo.cm.go.locker.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tag strings "wallfbviewtag" and "walladmobviewtag" are set on both the ad views and their
 * wrapper layouts, and every branch below decides by comparing them case-insensitively.
 */
public class Ad2VPDragWallAdMobView extends FrameLayout {
    NativeAppInstallAd appInstallAd;
    public NativeAppInstallAdView appInstallAdView;
    NativeContentAd contentAd;
    public NativeContentAdView contentAdView;
    NativeAd fbNativeAd;
    ViewPager pager;
    /**
     * Wrapper layouts in arrival order: firstLayout holds whichever ad came first, and
     * secondLayout is only ever filled with the Facebook view, and only when an AdMob ad came
     * first.
     */
    FrameLayout firstLayout = null;
    FrameLayout secondLayout = null;
    ViewPageIndicatorForBlueCir pageIndicator = null;
    boolean showingAppInstallAd = false;
    /**
     * Pages in display order, worked out from firstLayout and secondLayout by rebuildPager and
     * read by the adapter and by onPageSelected.
     */
    FrameLayout firstPage = null;
    FrameLayout secondPage = null;
    /**
     * Created once on the first Facebook ad and then reused, so a later Facebook ad only swaps its
     * content.
     */
    public WallFBAdView wallFbAdView = null;

    public Ad2VPDragWallAdMobView(Context context) {
        super(context);
        init();
    }

    public Ad2VPDragWallAdMobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the base layout into this view and subscribes to the bus; onDetachedFromWindow ends
     * the subscription.
     */
    public void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_drag_wall_admob, this, true);
        try {
            // A failed registration is only printed, so the view is still built but gets no ad
            // events.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if (!TextUtils.isEmpty(event.tag) && event.tag.equalsIgnoreCase("DragWallAd_FB") && event.type == 0) {
            this.fbNativeAd = DragAdManager.getInstance().getViewAd();
            showAd(this.fbNativeAd, "wallfbviewtag");
            AdEvent replyEvent = new AdEvent();
            replyEvent.tag = "Ad2VPDragWallAdView";
            replyEvent.type = 0;
            EventBus.getDefault().post(replyEvent);
        }
        // AdMob events are told apart by type: 7 carries an app-install ad and 8 a content ad.
        if (!TextUtils.isEmpty(event.tag) && event.tag.equalsIgnoreCase("DragWallAd_ADMOB") && event.type == 7) {
            this.appInstallAd = DragAdManager.getInstance().getAppInstallAd();
            // showingAppInstallAd tells refreshAdView which AdMob view to register again: true for
            // app-install, false for content. Only the first AdMob format gets a view, so an ad
            // of the other format leaves it as it is.
            this.showingAppInstallAd = this.contentAdView == null;
            showAd(this.appInstallAd, "walladmobviewtag");
            AdEvent replyEvent = new AdEvent();
            replyEvent.tag = "Ad2VPDragWallAdView";
            replyEvent.type = 0;
            EventBus.getDefault().post(replyEvent);
        }
        if (!TextUtils.isEmpty(event.tag) && event.tag.equalsIgnoreCase("DragWallAd_ADMOB") && event.type == 8) {
            this.contentAd = DragAdManager.getInstance().getContentAd();
            // With an app-install view already built, a content ad has no view to bind into, so
            // the flag stays true and paging keeps refreshing the app-install view.
            this.showingAppInstallAd = this.appInstallAdView != null;
            showAd(this.contentAd, "walladmobviewtag");
            AdEvent replyEvent = new AdEvent();
            replyEvent.tag = "Ad2VPDragWallAdView";
            replyEvent.type = 0;
            EventBus.getDefault().post(replyEvent);
        }
    }

    /**
     * Updates the existing views when the slot for this ad type is already taken; otherwise builds
     * the view and adds a page. A null ad does nothing, and any failure is printed and leaves the
     * pager unchanged.
     */
    private void showAd(Object adObj, String tag) {
        if (adObj != null) {
            try {
                if (this.firstLayout != null) {
                    // When the Facebook ad came first it is the only page: a later Facebook ad
                    // refreshes its view and an AdMob ad changes nothing here.
                    if (((String) this.firstLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        if (this.wallFbAdView != null && (adObj instanceof NativeAd)) {
                            this.wallFbAdView.setNativeAd((NativeAd) adObj);
                        }
                        return;
                    }
                    // The first page holds AdMob here, so a new AdMob ad is bound into whichever
                    // AdMob view exists; the bind for the other format gets a null view and does
                    // nothing.
                    if (!tag.equalsIgnoreCase("wallfbviewtag")) {
                        if (adObj instanceof NativeAppInstallAd) {
                            bindAppInstallAd((NativeAppInstallAd) adObj, this.appInstallAdView);
                        } else if (adObj instanceof NativeContentAd) {
                            bindContentAd((NativeContentAd) adObj, this.contentAdView);
                        }
                        return;
                    }
                    // A second Facebook ad after the Facebook page exists just rebinds it.
                    if (this.secondLayout != null && ((String) this.secondLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        if (this.wallFbAdView != null && (adObj instanceof NativeAd)) {
                            this.wallFbAdView.setNativeAd((NativeAd) adObj);
                        }
                        return;
                    }
                }
                // Reached when there are no pages yet, or when AdMob holds the first page and the
                // Facebook ad is new.
                if (adObj instanceof NativeAd) {
                    if (this.wallFbAdView == null) {
                        this.wallFbAdView = new WallFBAdView(getContext());
                    }
                    this.wallFbAdView.setNativeAd((NativeAd) adObj);
                    // A view can only have one parent, so it is detached from any old wrapper
                    // before addAdView puts it into a new one.
                    if (this.wallFbAdView.getParent() != null) {
                        ((ViewGroup) this.wallFbAdView.getParent()).removeView(this.wallFbAdView);
                    }
                    this.wallFbAdView.setTag("wallfbviewtag");
                    addAdView(this.wallFbAdView, tag);
                } else if (adObj instanceof NativeAppInstallAd) {
                    if (this.appInstallAdView == null) {
                        // Inflated with no parent, since addAdView places it into a wrapper
                        // layout.
                        this.appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.admob_app_install, null);
                    }
                    bindAppInstallAd((NativeAppInstallAd) adObj, this.appInstallAdView);
                    if (this.appInstallAdView.getParent() != null) {
                        ((ViewGroup) this.appInstallAdView.getParent()).removeView(this.appInstallAdView);
                    }
                    this.appInstallAdView.setTag("walladmobviewtag");
                    addAdView(this.appInstallAdView, tag);
                } else if (adObj instanceof NativeContentAd) {
                    if (this.contentAdView == null) {
                        this.contentAdView = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(R.layout.admob_content, null);
                    }
                    bindContentAd((NativeContentAd) adObj, this.contentAdView);
                    if (this.contentAdView.getParent() != null) {
                        ((ViewGroup) this.contentAdView.getParent()).removeView(this.contentAdView);
                    }
                    this.contentAdView.setTag("walladmobviewtag");
                    addAdView(this.contentAdView, tag);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the view in a new FrameLayout tagged with the ad type and rebuilds the pager. From
     * showAd it only runs with no first page yet, or with AdMob first and a new Facebook ad, which
     * then becomes secondLayout.
     */
    private void addAdView(View adView, String tag) {
        try {
            if (this.firstLayout == null) {
                this.firstLayout = new FrameLayout(getContext());
                this.firstLayout.setTag(tag);
                this.firstLayout.addView(adView);
                // A Facebook ad in the first slot leaves no room for a second page.
                if (tag.equalsIgnoreCase("wallfbviewtag")) {
                    this.secondLayout = null;
                }
            } else if (this.firstLayout != null && tag.equalsIgnoreCase("wallfbviewtag") && (this.firstLayout.getTag() instanceof String) && !((String) this.firstLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                this.secondLayout = new FrameLayout(getContext());
                this.secondLayout.setTag(tag);
                this.secondLayout.addView(adView);
            }
            // Runs even when neither branch added a layout, so the pager always matches the
            // current layouts.
            rebuildPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new pager and adapter every time instead of updating the old ones. Example: a
     * content ad arrives, giving one AdMob page with no indicator and a bottom margin of 0; a
     * Facebook ad then fills secondLayout, so the pages swap to Facebook, then AdMob, and the
     * indicator plus a 10dp margin appear.
     */
    private void rebuildPager() {
        try {
            if (this.pager != null && this.pager.getParent() != null) {
                // The old pager lets go of its pages, so the new one can add them.
                this.pager.removeAllViews();
                ((ViewGroup) this.pager.getParent()).removeView(this.pager);
                this.pager = null;
            }
            // The indicator is removed and re-created only for two pages, so a one-page pager has
            // none.
            if (this.pageIndicator != null && this.pageIndicator.getParent() != null) {
                ((ViewGroup) this.pageIndicator.getParent()).removeView(this.pageIndicator);
                this.pageIndicator = null;
            }
            // The Facebook ad page is always shown first
            this.firstPage = this.firstLayout;
            // secondLayout can only carry the Facebook tag, so this check decides whether the two
            // slots swap.
            if (this.secondLayout != null && (this.secondLayout.getTag() instanceof String) && ((String) this.secondLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                this.firstPage = this.secondLayout;
                this.secondPage = this.firstLayout;
            } else {
                this.secondPage = this.secondLayout;
            }
            this.pager = createPager(getContext());
            PagerAdapter adapter = getNewPagerAdapter();
            this.pager.setAdapter(adapter);
            FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A non-null secondPage means the adapter reports two pages.
            if (this.secondPage != null) {
                this.pageIndicator = new ViewPageIndicatorForBlueCir(getContext());
                // The indicator is 20dp high, centred along the bottom edge. It exists only when
                // there are two pages.
                FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, TCommUtil.dip2px(getContext(), 20.0f), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                addView(this.pageIndicator, indicatorParams);
                this.pageIndicator.setSelectedPage(0);
                // Raises the pager 10dp off the bottom so the lower part of the 20dp indicator is
                // left uncovered.
                pagerParams.bottomMargin = TCommUtil.dip2px(getContext(), 10.0f);
            } else {
                pagerParams.bottomMargin = 0;
            }
            this.pager.setLayoutParams(pagerParams);
            // Added after the indicator, so the pager is drawn above it inside this FrameLayout.
            addView(this.pager);
            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the content layout from the ad and then registers the ad with the view. A null view or
     * ad does nothing; a null headline, body or call to action throws in toString, and the
     * swallowed exception skips the rest, including setNativeAd.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        if (adView != null && nativeContentAd != null) {
            try {
                // Asset views must be given to the ad view before setNativeAd so the SDK knows
                // which child views show which asset.
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
                String headline = nativeContentAd.getHeadline().toString();
                String body = nativeContentAd.getBody().toString();
                String callToAction = nativeContentAd.getCallToAction().toString();
                ((TextView) adView.getHeadlineView()).setText(headline);
                ((TextView) adView.getBodyView()).setText(body);
                ((TextView) adView.getCallToActionView()).setText(callToAction);
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
                if (images != null && images.size() > 0) {
                    Drawable picDrawable = images.get(0).getDrawable();
                    Uri imageUri = images.get(0).getUri();
                    // A drawable with zero intrinsic height counts as unusable, and the image URL
                    // is loaded through ImageLoader instead; with neither, the image view is left
                    // as it was.
                    if (picDrawable != null && picDrawable.getIntrinsicHeight() != 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(picDrawable);
                    } else if (imageUri != null) {
                        String url = imageUri.toString();
                        ImageLoader.getInstance().displayImage(url, (ImageView) adView.getImageView(), DisplayOptionsHelper.getDisplayOptions(), null, null);
                    }
                }
                // Registers this ad with the view, which setNativeAd in refreshAdView repeats
                // later.
                adView.setNativeAd(nativeContentAd);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Same flow as bindContentAd, with the icon asset in addition and the call to action cast to a
     * Button instead of a TextView.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        if (adView != null && nativeAd != null) {
            try {
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setImageView(adView.findViewById(R.id.appinstall_image));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                String headline = nativeAd.getHeadline().toString();
                String body = nativeAd.getBody().toString();
                String callToAction = nativeAd.getCallToAction().toString();
                ((TextView) adView.getHeadlineView()).setText(headline);
                ((TextView) adView.getBodyView()).setText(body);
                ((Button) adView.getCallToActionView()).setText(callToAction);
                // Unlike the main image, the icon drawable is used whenever it is non-null,
                // without checking its height.
                com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null) {
                    Drawable iconDrawable = icon.getDrawable();
                    if (iconDrawable != null) {
                        ((ImageView) adView.getIconView()).setImageDrawable(iconDrawable);
                    } else if (icon.getUri() != null) {
                        String url = icon.getUri().toString();
                        ImageLoader.getInstance().displayImage(url, (ImageView) adView.getIconView(), DisplayOptionsHelper.getDisplayOptions(), null, null);
                    }
                }
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                if (images != null && images.size() > 0) {
                    Drawable picDrawable = images.get(0).getDrawable();
                    Uri imageUri = images.get(0).getUri();
                    if (picDrawable != null && picDrawable.getIntrinsicHeight() != 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(picDrawable);
                    } else if (imageUri != null) {
                        String url = imageUri.toString();
                        ImageLoader.getInstance().displayImage(url, (ImageView) adView.getImageView(), DisplayOptionsHelper.getDisplayOptions(), null, null);
                    }
                }
                adView.setNativeAd(nativeAd);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Turns off the overscroll glow and, on each page change, re-registers the ad on the selected
     * page and moves the indicator dot.
     */
    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Page indices follow display order, so 0 is firstPage and 1 is secondPage;
                    // any other index is ignored.
                    if (position == 0) {
                        refreshAdView(firstPage);
                    } else if (position == 1) {
                        refreshAdView(secondPage);
                    }
                    if (pageIndicator != null) {
                        pageIndicator.setSelectedPage(position);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        return pager;
    }

    /**
     * The adapter reads firstPage and secondPage when asked, so it must be set after rebuildPager
     * has assigned them, as rebuildPager does.
     */
    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                // Counts 0 with no first page, 1 with only a first page, and 2 with both; a second
                // page alone is never counted.
                if (firstPage != null) {
                    return secondPage != null ? 2 : 1;
                }
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page layout itself as the key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    if (position == 0) {
                        if (firstPage != null) {
                            container.removeView(firstPage);
                        }
                    } else if (position == 1 && secondPage != null) {
                        container.removeView(secondPage);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Adds the existing layout instead of building a new one, which needs the layout to
            // have no parent; the old pager's removeAllViews sees to that. An index with no page
            // returns null.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout pageView = null;
                try {
                    if (position == 0) {
                        if (firstPage != null) {
                            container.addView(firstPage);
                            pageView = firstPage;
                        }
                    } else if (position == 1 && secondPage != null) {
                        container.addView(secondPage);
                        pageView = secondPage;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return pageView;
            }
        };
    }

    public WallFBAdView getWallAdView() {
        return this.wallFbAdView;
    }

    public NativeAppInstallAdView getNativeAppInstallAdView() {
        return this.appInstallAdView;
    }

    public NativeContentAdView getNativeContentAdView() {
        return this.contentAdView;
    }

    /**
     * Picks the ad to re-register from the page tag. A null view or one with a non-String tag is
     * skipped, and errors are printed.
     */
    private void refreshAdView(View v) {
        try {
            if (v != null && (v.getTag() instanceof String)) {
                if (((String) v.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (this.fbNativeAd != null) {
                        // The Facebook ad is unregistered first so it can be registered to the
                        // page layout again.
                        this.fbNativeAd.unregisterView();
                        this.fbNativeAd.registerViewForInteraction(v);
                    }
                } else if (((String) v.getTag()).equalsIgnoreCase("walladmobviewtag")) {
                    // For an AdMob page the flag chooses between the app-install and content pair,
                    // and both the ad and its view must exist.
                    if (this.showingAppInstallAd) {
                        if (this.appInstallAd != null && this.appInstallAdView != null) {
                            this.appInstallAdView.setNativeAd(this.appInstallAd);
                        }
                    } else if (this.contentAd != null && this.contentAdView != null) {
                        this.contentAdView.setNativeAd(this.contentAd);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs "DragWallAdType" to Flurry and EventLogger as "FBAndAdmob", "FB" or "Admob", based on
     * how many page views the pager holds and, for one, the tag of the first page. With no pager
     * or no pages nothing is logged, and errors are dropped silently.
     */
    private void reportAdType() {
        try {
            // With two pages both are normally held, since a ViewPager keeps the page next to the
            // current one.
            if (this.pager != null && this.pager.getChildCount() == 2) {
                HashMap<String, String> param = new HashMap<>();
                param.put("value", "FBAndAdmob");
                FlurryAgent.logEvent("DragWallAdType", param);
                EventLogger.logEvent("DragWallAdType", param);
            } else if (this.pager != null && this.pager.getChildCount() == 1 && this.firstPage != null && this.firstPage.getTag() != null && (this.firstPage.getTag() instanceof String)) {
                if (((String) this.firstPage.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("value", "FB");
                    FlurryAgent.logEvent("DragWallAdType", param);
                    EventLogger.logEvent("DragWallAdType", param);
                } else if (((String) this.firstPage.getTag()).equalsIgnoreCase("walladmobviewtag")) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("value", "Admob");
                    FlurryAgent.logEvent("DragWallAdType", param);
                    EventLogger.logEvent("DragWallAdType", param);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The report runs before unregistering and reads the pager as it stands when the view
            // leaves the window.
            reportAdType();
            // Stops ad events reaching a view that is off screen; init registers it again only if
            // called once more.
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
