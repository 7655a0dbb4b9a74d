package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * An AdMob listener that ignores load results.
 */
public final class AdMobNoOpListener extends AdListener {
    /**
     * Both load outcomes are ignored, so nothing reacts to success or failure.
     */
    @Override
    public void onAdLoaded() {;}
    @Override
    public void onAdFailedToLoad(LoadAdError errorCode) {;}
}
