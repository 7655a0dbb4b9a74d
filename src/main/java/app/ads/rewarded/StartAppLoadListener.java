/*
 * Receives the StartApp SDK ad load result for PremiumPromptFragment. On receipt it ends the
 * loading state. If showWhenLoaded is set and the fragment holds a startAppAd, it registers a
 * LoadStateObserver as the video listener and shows the ad with a StartAppDisplayListener. A
 * failure ends loading and shows an error toast without calling handleLoadError.
 */
package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalnenex.app.R;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import app.ui.callbacks.LoadStateObserver;

public final class StartAppLoadListener implements AdEventListener {
    public final PremiumPromptFragment fragment;

    public StartAppLoadListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onReceiveAd(@NonNull Ad ad) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            StartAppAd startAppAd = fragment.startAppAd;
            if (startAppAd != null) {
                // The video listener is set before showAd so it is already in place for the ad
                // about to play.
                startAppAd.setVideoListener(new LoadStateObserver(fragment, 6));
                startAppAd.showAd(new StartAppDisplayListener(fragment));
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
}
