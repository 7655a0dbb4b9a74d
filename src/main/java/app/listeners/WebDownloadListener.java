/*
 * Turns a WebView download request into opening its url, either right away or after an
 * interstitial. When an ad is ready, the url is stored in lastOpenedUrl, and
 * MultiPrefsChangeListener opens it once the ad-closed key changes.
 */
package app.listeners;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.jalnenex.app.ui.activities.MyWebViewActivity;

import ads.ActivityUtils;

public final class WebDownloadListener implements DownloadListener {
    public final MyWebViewActivity activity;

    public WebDownloadListener(MyWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Any exception from the activity calls is swallowed, so a failing open silently drops the
        // download.
        try {
            if (!TextUtils.isEmpty(url)) {
                // check interstitial ad state (open when closed)
                if (activity.isInterstitialReady()) {
                    activity.lastOpenedUrl = url;
                    activity.showInterstitialAd(activity);
                } else {
                    ActivityUtils.openUrl(activity, url);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
