/*
 * Passes the URL of a WebView download to ActivityUtils.openUrl with the stored fragment's
 * activity; the other download details are ignored.
 */
package app.ads.rewarded;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import ads.ActivityUtils;

/**
 * Hands the URL of a WebView download to {@link ActivityUtils#openUrl} using the
 * hosting fragment's activity.
 */
public final class FileDownloadListener implements DownloadListener {
    public final FeedFragment fragment;

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                String contentDisposition,
                                String mimeType,
                                long contentLength) {
        // Any exception, such as requireActivity() throwing after the fragment detaches, is
        // swallowed.
        try {
            // A null or empty URL is skipped.
            if (!TextUtils.isEmpty(url)) {
                ActivityUtils.openUrl(fragment.requireActivity(), url);
            }
        } catch (Exception ignored) {}
    }

    public FileDownloadListener(FeedFragment fragment) {
        this.fragment = fragment;
    }
}
