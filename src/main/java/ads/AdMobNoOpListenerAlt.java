package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every overridden callback, load success and load failure alike, does nothing, so results of the
 * request go unobserved.
 */
public final class AdMobNoOpListenerAlt extends AdListener {

    /**
     * Called when an ad request loaded an ad.
     */
    @Override
    public void onAdLoaded() {;}

    /**
     * Called when an ad request failed.
     *
     * @param adError The error code indicating the type of error that occured.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {;}
}
