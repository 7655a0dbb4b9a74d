/*
 * Builds and shows a Facebook native ad once it loads, and records click, failure and load events
 * through AppPrefs. The listener is created with the activity, the host view and the NativeAd it
 * belongs to. onAdLoaded inflates the native_ad_facebook layout, fills it from that ad's metadata,
 * registers its clickable views with the ad and swaps the result into the host's
 * nativeAdPlaceholder. Media playback in the inflated layout is reported through
 * FacebookMediaViewListener.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.jalnenex.app.R;

import java.util.ArrayList;

public final class FacebookNativeAdListener implements NativeAdListener {

    public final Activity activity;
    public final NativeAd nativeAd;
    public final View container;

    public FacebookNativeAdListener(FragmentActivity activity, View container, NativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.container = container;
    }

    @Override
    public void onAdClicked(Ad ad) {
        AppPrefs.markNativeAdClicked(activity);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        AppPrefs.markNativeAdFailed(activity);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The load is recorded before any check, so it is counted even when the ad is not shown
        // below.
        AppPrefs.markNativeAdLoaded(activity);

        // Only the exact instance this listener was built with is rendered; a null field or a
        // callback for another ad object returns without drawing.
        if(this.nativeAd == null || this.nativeAd != ad) return;
        // A destroyed or finishing activity can no longer host the views, so the ad is released
        // and nothing is inflated.
        if(this.activity.isDestroyed() || this.activity.isFinishing()) {
            this.nativeAd.destroy();
            return;
        }

        NativeAdLayout nativeAdContainer = null;
        LinearLayout adChoicesContainer = null;

        // Inflated without a parent; it is attached to the placeholder only at the end, after all
        // setup has run.
        nativeAdContainer = (NativeAdLayout) this.activity.getLayoutInflater().inflate(R.layout.native_ad_facebook, null);
        if(nativeAdContainer == null) return;

        adChoicesContainer = nativeAdContainer.findViewById(R.id.ad_choices_container);

        // Unregister last ad
        this.nativeAd.unregisterView();

        // Setup the Native Ad
        if (!this.nativeAd.isAdLoaded() || this.nativeAd.isAdInvalidated()) return;

        // Add ad choices icon
        if(adChoicesContainer != null) {
            // The options view replaces anything already in the choices container and is placed at
            // index 0.
            AdOptionsView adOptionsView = new AdOptionsView(this.activity, this.nativeAd, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        // Create native UI using the ad metadata.
        MediaView nativeAdMedia = nativeAdContainer.findViewById(R.id.native_ad_media);
        MediaView nativeAdIcon = nativeAdContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = nativeAdContainer.findViewById(R.id.native_ad_body);
        TextView nativeAdSocialContext = nativeAdContainer.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdMedia.setListener(new FacebookMediaViewListener(nativeAdContainer.getContext()));
        nativeAdSocialContext.setText(this.nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(this.nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(this.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(this.nativeAd.getAdvertiserName());
        nativeAdBody.setText(this.nativeAd.getAdBodyText());

        // Create a list of clickable views
        ArrayList<View> clickableViews = new ArrayList<>();
        // Icon, media and call-to-action button become clickable, while title, body and social
        // context stay non-clickable.
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Registration ties the whole inflated layout to this ad, with the media and icon views
        // passed separately from the clickable list.
        this.nativeAd.registerViewForInteraction(nativeAdContainer, nativeAdMedia, nativeAdIcon, clickableViews);

        // Tag the ad components.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        // Add the Ad view into the ad container.
        RelativeLayout placeholder = this.container.findViewById(R.id.nativeAdPlaceholder);
        // Any earlier ad view in the placeholder is removed, so only one ad is shown at a time.
        placeholder.removeAllViews();
        placeholder.addView(nativeAdContainer);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        ;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        ;
    }
}
