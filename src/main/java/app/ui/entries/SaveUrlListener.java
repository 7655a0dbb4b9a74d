/*
 * Turns an image address from the context menu into a DownloadManager request. Only http and https
 * addresses are enqueued, and each is saved into the public Downloads folder with a notification
 * that stays after the download completes.
 */
package app.ui.entries;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.URLUtil;

/** Image menu "save": the system's DownloadManager saves the image into Downloads. */
public final class SaveUrlListener implements MenuItem.OnMenuItemClickListener {
    private final EntryDetailFragment fragment;
    private final String url;

    public SaveUrlListener(EntryDetailFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Any other scheme, such as data: or content:, is refused here, because
            // DownloadManager.Request accepts only http and https.
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return false;
            }
            String name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = URLUtil.guessFileName(url, null, null);
            }
            fragment.requireContext().getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name));
        }
        // Both paths return false, so the click is left unconsumed.
        return false;
    }
}
