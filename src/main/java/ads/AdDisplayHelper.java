/*
 * Every banner call follows one path. A public overload picks the slot: an activity's top, bottom
 * or full-screen layout, or a root view's rectangle layout. put swaps the ad view into that slot,
 * and the network's private helper attaches a slot listener and starts the load; if the slot is
 * missing, put returns null and nothing loads. Native ads load with listeners that fill the root's
 * placeholder. Interstitials are loaded by one call and shown by another, with listeners recording
 * each stage through AppPrefs; a show call returns false when no ad is ready.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.jalnenex.app.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Puts the ad networks' banners, rectangles, native ads and interstitials on screen. Banner slots
 * of an activity: bannerLayoutBottom (bottom true), bannerLayoutTop (false) or, with no flag,
 * bannerLayoutFullscreen; rectangles go in a root view's bannerLayoutRectangle and native ads in
 * its nativeAdPlaceholder. A slot is shown only once its ad has loaded.
 */
public final class AdDisplayHelper {

    /**
     * The boxed Boolean carries three choices: true gives the bottom slot, false the top slot, and
     * null the full-screen slot.
     */
    private static RelativeLayout slot(Activity activity, Boolean bottom) {
        int id = bottom == null ? R.id.bannerLayoutFullscreen : bottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop;
        return activity.findViewById(id);
    }

    /**
     * Clearing first keeps a repeated call from stacking a second ad in the same slot. The null
     * return tells each helper there is no slot, so it stops before loading.
     */
    private static RelativeLayout put(RelativeLayout slot, View ad) {
        if (slot == null) return null;
        slot.removeAllViews();
        slot.addView(ad);
        return slot;
    }

    /**
     * The unit id and size are set before loadAd, which needs them. The slot listener is attached
     * before the load too, so the loaded event that reveals the slot has a receiver.
     */
    private static void admob(RelativeLayout slot, AdView adView, String unitId, AdSize size) {
        if (put(slot, adView) == null) return;
        adView.setAdUnitId(unitId);
        adView.setAdSize(size);
        adView.setAdListener(new AdMobSlotListener(slot));
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void showAdmobBanner(Activity activity, AdView adView, String unitId, boolean bottom) {
        admob(slot(activity, bottom), adView, unitId, AdSize.BANNER);
    }

    public static void showAdmobBanner(Activity activity, AdView adView, String unitId) {
        admob(slot(activity, null), adView, unitId, AdSize.BANNER);
    }

    public static void showAdmobBanner(Context context, View root, AdView adView, String unitId) {
        // The rectangle overload puts the ad in the root's rectangle slot at medium-rectangle size
        // instead of banner size.
        admob(root.findViewById(R.id.bannerLayoutRectangle), adView, unitId, AdSize.MEDIUM_RECTANGLE);
    }

    private static void facebook(RelativeLayout slot, com.facebook.ads.AdView adView) {
        if (put(slot, adView) == null) return;
        // The slot listener travels in the load configuration, so it is attached to this very
        // load.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new FacebookSlotListener(slot)).build());
    }

    public static void showFacebookBanner(Activity activity, com.facebook.ads.AdView adView, boolean bottom) {
        facebook(slot(activity, bottom), adView);
    }

    public static void showFacebookBanner(Activity activity, com.facebook.ads.AdView adView) {
        facebook(slot(activity, null), adView);
    }

    public static void showFacebookBanner(Context context, View root, com.facebook.ads.AdView adView) {
        facebook(root.findViewById(R.id.bannerLayoutRectangle), adView);
    }

    private static void ironSource(RelativeLayout slot, IronSourceBannerLayout banner, String placement) {
        if (put(slot, banner) == null) return;
        // Same order as the other networks: listener first, then the load for the given placement.
        banner.setLevelPlayBannerListener(new IronSourceBannerLoadListener(slot));
        IronSource.loadBanner(banner, placement);
    }

    public static void showIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placement, boolean bottom) {
        ironSource(slot(activity, bottom), banner, placement);
    }

    public static void showIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placement) {
        ironSource(slot(activity, null), banner, placement);
    }

    public static void showIronSourceBanner(Activity activity, View root, IronSourceBannerLayout banner, String placement) {
        // The IronSource layout goes into the root's rectangle slot; its size comes from how the
        // caller created the layout.
        ironSource(root.findViewById(R.id.bannerLayoutRectangle), banner, placement);
    }

    /**
     * Banner and Mrec both arrive here as BannerStandard, so one helper serves both the banner
     * slots and the rectangle slot.
     */
    private static void startApp(RelativeLayout slot, BannerStandard banner) {
        if (put(slot, banner) == null) return;
        banner.setBannerListener(new StartAppBannerListener(slot));
        banner.loadAd();
    }

    public static void showStartAppBanner(Activity activity, Banner banner, boolean bottom) {
        startApp(slot(activity, bottom), banner);
    }

    public static void showStartAppBanner(Activity activity, Banner banner) {
        startApp(slot(activity, null), banner);
    }

    public static void showStartAppMrec(Activity activity, View root, Mrec mrec) {
        startApp(root.findViewById(R.id.bannerLayoutRectangle), mrec);
    }

    public static void showAdmobNative(Activity activity, AdLoader.Builder builder) {
        // The activity must be a FragmentActivity or the cast throws ClassCastException; the same
        // holds for the Facebook and StartApp native calls. The caller's builder decides how a
        // loaded ad is handled, and only the event listener is added here.
        builder.withAdListener(new AdMobEventListener((FragmentActivity) activity)).build().loadAd(new AdRequest.Builder().build());
    }

    public static void showFacebookNative(Activity activity, View root, com.facebook.ads.NativeAd nativeAd) {
        // The listener receives root and the ad, so it can place the ad into root once it loads.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new FacebookNativeAdListener((FragmentActivity) activity, root, nativeAd)).build());
    }

    public static void showStartAppNative(Activity activity, View root, StartAppNativeAd nativeAd) {
        nativeAd.loadAd(new NativeAdPreferences(), new StartAppNativeAdListener((FragmentActivity) activity, root, nativeAd));
    }

    /** Shows a loaded AdMob native ad in the root view's nativeAdPlaceholder. */
    public static void showNativeAd(Activity activity, View root, NativeAd nativeAd) {
        // Inflated without a parent; put attaches it to the placeholder afterwards.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_admob, null);
        populateNativeAd(nativeAd, adView);
        RelativeLayout placeholder = root.findViewById(R.id.nativeAdPlaceholder);
        // The placeholder becomes visible only when the root actually has one.
        if (put(placeholder, adView) != null) placeholder.setVisibility(View.VISIBLE);
    }

    public static void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView action = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        MediaView media = adView.findViewById(R.id.ad_media);
        // Each asset view is both filled and registered with the NativeAdView, so the SDK knows
        // which view shows which asset.
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        body.setText(nativeAd.getBody());
        // A missing body or call to action turns INVISIBLE and keeps its space in the layout. A
        // missing icon turns GONE and frees its space.
        body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        adView.setBodyView(body);
        action.setText(nativeAd.getCallToAction());
        action.setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        adView.setCallToActionView(action);
        if (nativeAd.getIcon() != null) icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        icon.setVisibility(nativeAd.getIcon() == null ? View.GONE : View.VISIBLE);
        adView.setIconView(icon);
        adView.setMediaView(media);
        // setNativeAd comes last, after every asset view has been registered.
        adView.setNativeAd(nativeAd);
    }

    public static void loadFacebookInterstitial(Activity activity, com.facebook.ads.InterstitialAd ad) {
        // Load events reach AppPrefs through the listener: loaded on success, failed on error.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new FacebookInterstitialListener(activity)).build());
    }

    public static boolean showFacebookInterstitial(Activity activity, com.facebook.ads.InterstitialAd ad) {
        // Short-circuit evaluation means show runs only on a loaded ad. The result is false for a
        // null or unloaded ad, so the caller can go on without waiting for a close.
        return ad != null && ad.isAdLoaded() && ad.show();
    }

    public static void loadIronSourceInterstitial(Activity activity) {
        // The listener is set on IronSource itself, not on one ad, so each load replaces the
        // listener and activity of the previous load.
        IronSource.setLevelPlayInterstitialListener(new IronSourceInterstitialListener(activity));
        IronSource.loadInterstitial();
    }

    public static boolean showIronSourceInterstitial(Activity activity) {
        // When nothing is ready, the call returns false and shows nothing. Otherwise it reports
        // true at once, and a later display failure arrives through onAdShowFailed.
        if (!IronSource.isInterstitialReady()) return false;
        IronSource.showInterstitial();
        return true;
    }

    public static void loadStartAppInterstitial(Activity activity, StartAppAd ad) {
        ad.loadAd(new StartAppInterstitialListener(activity));
    }

    public static boolean showStartAppInterstitial(Activity activity, StartAppAd ad) {
        // A fresh listener instance receives the display events of this particular show.
        return ad != null && ad.isReady() && ad.showAd(new StartAppInterstitialListener(activity));
    }

    /** Shows its slot once the AdMob banner has loaded. */
    static final class AdMobSlotListener extends com.google.android.gms.ads.AdListener {
        /**
         * Kept so the load callback can make the slot visible.
         */
        final ViewGroup slot;

        AdMobSlotListener(ViewGroup slot) {
            this.slot = slot;
        }

        @Override
        public void onAdLoaded() {
            // Only success is handled, so a failed load leaves the slot's visibility as it was.
            slot.setVisibility(View.VISIBLE);
        }
    }

    /** Shows its slot once the Facebook banner has loaded. */
    static final class FacebookSlotListener implements com.facebook.ads.AdListener {
        final ViewGroup slot;

        FacebookSlotListener(ViewGroup slot) {
            this.slot = slot;
        }

        @Override public void onAdLoaded(com.facebook.ads.Ad ad) { slot.setVisibility(View.VISIBLE); }
        /**
         * An error leaves the slot's visibility unchanged.
         */
        @Override public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) { }
        @Override public void onAdClicked(com.facebook.ads.Ad ad) { }
        @Override public void onLoggingImpression(com.facebook.ads.Ad ad) { }
    }

    /** Reports the Facebook interstitial's life through the interstitial preference events. */
    static final class FacebookInterstitialListener implements InterstitialAdListener {
        final Activity activity;

        FacebookInterstitialListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Displayed, dismissed, error and loaded map to AppPrefs' opened, closed, failed and
         * loaded marks. Clicks and impressions are not recorded.
         */
        @Override public void onInterstitialDisplayed(com.facebook.ads.Ad ad) { AppPrefs.markInterstitialAdOpened(activity); }
        @Override public void onInterstitialDismissed(com.facebook.ads.Ad ad) { AppPrefs.markInterstitialAdClosed(activity); }
        @Override public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) { AppPrefs.markInterstitialAdFailed(activity); }
        @Override public void onAdLoaded(com.facebook.ads.Ad ad) { AppPrefs.markInterstitialAdLoaded(activity); }
        @Override public void onAdClicked(com.facebook.ads.Ad ad) { }
        @Override public void onLoggingImpression(com.facebook.ads.Ad ad) { }
    }

    /** Reports the IronSource interstitial's life through the interstitial preference events. */
    static final class IronSourceInterstitialListener implements com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener {
        final Activity activity;

        IronSourceInterstitialListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Load outcomes go to the loaded and failed marks, and display outcomes to opened and
         * closed.
         */
        @Override public void onAdReady(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { AppPrefs.markInterstitialAdLoaded(activity); }
        @Override public void onAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) { AppPrefs.markInterstitialAdFailed(activity); }
        @Override public void onAdOpened(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { AppPrefs.markInterstitialAdOpened(activity); }
        @Override public void onAdClosed(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { AppPrefs.markInterstitialAdClosed(activity); }
        /**
         * A failed show is recorded as closed, like a dismissed ad, so anything waiting for the
         * close goes on.
         */
        @Override public void onAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error, com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { AppPrefs.markInterstitialAdClosed(activity); }
        @Override public void onAdClicked(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { }
        @Override public void onAdShowSucceeded(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) { }
    }

    /** Reports the StartApp interstitial's life through the interstitial preference events. */
    static final class StartAppInterstitialListener implements com.startapp.sdk.adsbase.adlisteners.AdEventListener,
            com.startapp.sdk.adsbase.adlisteners.AdDisplayListener {
        final Activity activity;

        StartAppInterstitialListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * One class implements both load and display events, so it serves both loadAd and showAd.
         */
        @Override public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) { AppPrefs.markInterstitialAdLoaded(activity); }
        @Override public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) { AppPrefs.markInterstitialAdFailed(activity); }
        @Override public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) { AppPrefs.markInterstitialAdOpened(activity); }
        @Override public void adHidden(com.startapp.sdk.adsbase.Ad ad) { AppPrefs.markInterstitialAdClosed(activity); }
        /**
         * An ad that was not displayed is recorded as closed, the same as a hidden one.
         */
        @Override public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) { AppPrefs.markInterstitialAdClosed(activity); }
        @Override public void adClicked(com.startapp.sdk.adsbase.Ad ad) { }
    }
}
