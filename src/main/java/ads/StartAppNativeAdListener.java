/*
 * Renders a Start.io native ad into the host view's nativeAdPlaceholder when the ad is received,
 * and ignores failures. onReceiveAd takes the first ad of the held StartAppNativeAd and inflates
 * the native_ad_startio layout. It fills in title, description, rating and call to action, and
 * loads the two images with Glide at a size from StreamPlayerHost.getImageSize. It then registers
 * the clickable views and swaps the layout into the placeholder.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public final class StartAppNativeAdListener implements AdEventListener {

    public final Activity activity;
    public final View container;
    public final StartAppNativeAd nativeAd;

    public StartAppNativeAdListener(FragmentActivity activity, View container, StartAppNativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.container = container;
    }

    /**
     * Called when ad is received.
     *
     * @param ad {@link Ad}
     */
    @Override
    public void onReceiveAd(Ad ad) {
        // Without the ad object built for this listener there are no details to show, so nothing
        // is inflated.
        if(nativeAd == null) return;

        ArrayList<NativeAdDetails> nativeAdDetails = nativeAd.getNativeAds();
        // Only the first ad of the returned list is displayed.
        NativeAdDetails anAd = nativeAdDetails.get(0);

        FrameLayout nativeAdContainer = (FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.native_ad_startio, null);
        if(nativeAdContainer == null) return;

        ImageView adMedia = nativeAdContainer.findViewById(R.id.ad_media);
        ImageView adAppIcon = nativeAdContainer.findViewById(R.id.ad_app_icon);
        TextView adHeadline = nativeAdContainer.findViewById(R.id.ad_headline);
        TextView adBody = nativeAdContainer.findViewById(R.id.ad_body);
        TextView adStore = nativeAdContainer.findViewById(R.id.ad_store);
        RatingBar adStars = nativeAdContainer.findViewById(R.id.ad_stars);
        Button adCallToAction = nativeAdContainer.findViewById(R.id.ad_call_to_action);

        adHeadline.setText(anAd.getTitle());
        adBody.setText(anAd.getDescription());
        adStars.setRating(anAd.getRating());

        String callToAction = anAd.getCallToAction();
        // For app ads the call-to-action text is replaced by the install string and the rating and
        // store views are shown; for other ads their visibility stays as the layout defines it.
        if (anAd.isApp()) {
            callToAction = this.activity.getString(R.string.dialog_button_install);
            adStars.setVisibility(View.VISIBLE);
            adStore.setVisibility(View.VISIBLE);
        }
        adCallToAction.setText(callToAction);

        String placeholder = "https://dummy.lM9OSQ9ttBQ.w3bs1t3/file-f4k3.jpg";
        // Any exception during sizing or image loading is swallowed, so a failing image leaves its
        // view empty while the rest of the ad is still built and registered.
        try {
            int size = StreamPlayerHost.getImageSize(activity);
            String adImage = anAd.getImageUrl();
            // An empty or null image URL is swapped for the fixed placeholder URL, so Glide is
            // never given an empty address.
            if (TextUtils.isEmpty(adImage)) adImage = placeholder;
            Glide.with(this.container.getContext()).load(adImage).override(size).into(adMedia);
        } catch (Exception ignored) {}

        try {
            int size = StreamPlayerHost.getImageSize(activity);
            String secondaryImageUrl = anAd.getSecondaryImageUrl();
            if (TextUtils.isEmpty(secondaryImageUrl)) secondaryImageUrl = placeholder;
            Glide.with(this.container.getContext()).load(secondaryImageUrl).override(size).into(adAppIcon);
        } catch (Exception ignored) {}

        // Media, app icon and call-to-action button are clickable, while headline, body, store and
        // stars are not.
        ArrayList<View> clickables = new ArrayList();
        clickables.add(adMedia);
        clickables.add(adAppIcon);
        clickables.add(adCallToAction);;

        anAd.registerViewForInteraction(nativeAdContainer, clickables);

        RelativeLayout container = this.container.findViewById(R.id.nativeAdPlaceholder);
        // Clearing first keeps a single ad in the placeholder when the listener fires again.
        container.removeAllViews();
        container.addView(nativeAdContainer);
    }

    /**
     * Called when ad fails to be received.
     *
     * @param ad {@link Ad}
     */
    @Override
    public void onFailedToReceiveAd(Ad ad) {;}
}
