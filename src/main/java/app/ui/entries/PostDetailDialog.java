package app.ui.entries;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import ads.ActivityUtils;

/** Downloads started inside an entry: after a ready interstitial (the link waits in lastOpenedUrl), else in the browser. */
public final class PostDetailDialog implements DownloadListener {
    private final EntryDetailFragment fragment;

    public PostDetailDialog(EntryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (TextUtils.isEmpty(url) || !fragment.isAdded()) return;
        if (fragment.isInterstitialReady(fragment.requireActivity())) {
            fragment.lastOpenedUrl = url;
            fragment.showInterstitial(fragment.requireActivity());
        } else {
            ActivityUtils.openUrl(fragment.requireActivity(), url);
        }
    }
}
