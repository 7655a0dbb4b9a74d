/*
 * WebView download hook for module pages. A non-empty URL either opens at once through
 * ActivityUtils.openUrl or, when an interstitial shows first, is kept in pendingDownloadUrl.
 * PrefChangeDispatcher opens that URL once the ad closes. Errors are logged and not rethrown.
 */
package app.player;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;

import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;

import ads.ActivityUtils;

public final class ModuleDownloadListener implements DownloadListener {
    public final ModuleWebViewActivity activity;

    public ModuleDownloadListener(ModuleWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
                                       String mimeType, long contentLength) {
        ModuleWebViewActivity activity = this.activity;
        activity.getClass();
        try {
            if (!TextUtils.isEmpty(url)) {
                // true means the ad is on screen, so opening waits for the
                // on_interstitial_ad_closed preference change.
                if (activity.tryShowInterstitial(activity, activity.getInterstitialAdUnit())) {
                    activity.pendingDownloadUrl = url;
                } else {
                    ActivityUtils.openUrl(activity, url);
                }
            }
        } catch (Exception e) {
            Log.w("ModuleDownloadListener", "Unable to start download", e);
        }
    }
}
