/*
 * WebView download hook for the player screen that passes any non-empty URL to
 * PlayerActivity.playUrl instead of downloading it. Exceptions are caught and dropped, so a
 * failure never reaches WebView.
 */
package app.player;

import android.text.TextUtils;
import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final PlayerActivity owner;

    public DownloadStartListener(PlayerActivity playerActivity) {
        this.owner = playerActivity;
    }

    @Override
    public final void onDownloadStart(String url, String mimetype, String disposition, String type, long fileSize) {
        try {
            PlayerActivity activity = this.owner;
            // A null owner throws here, and the catch below absorbs it.
            activity.getClass();
            if (!TextUtils.isEmpty(url)) {
                activity.playUrl(url);
            }
        } catch (Exception unused) {
        }
    }
}
