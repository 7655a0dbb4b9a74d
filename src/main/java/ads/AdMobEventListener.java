package ads;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Records native ad clicks, load failures and loads in AppPrefs for the given activity. Close,
 * open and impression events are ignored.
 */
public final class AdMobEventListener extends AdListener {

    public final Activity activity;

    public AdMobEventListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when an ad is clicked.
     */
    @Override
    public void onAdClicked() {
        AppPrefs.markNativeAdClicked(activity);
    }

    @Override
    public void onAdClosed() {;}

    /**
     * Called when an ad request failed.
     * @param adError The error code indicating the type of error that occured.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        AppPrefs.markNativeAdFailed(activity);
    }

    @Override
    public void onAdImpression() {;}

    /**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
        AppPrefs.markNativeAdLoaded(activity);
    }

    @Override
    public void onAdOpened() {;}
}
