package listeners;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/** Logs the end of the Audience Network set-up that MyApplication starts. */
public class AdsInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("AudienceNetworkAds", "initialized");
    }
}
