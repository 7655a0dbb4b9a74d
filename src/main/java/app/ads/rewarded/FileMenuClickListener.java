package app.ads.rewarded;

import android.text.TextUtils;
import android.view.MenuItem;

import ads.ActivityUtils;

/**
 * Menu click listener for the "download file" action; passes its URL to
 * {@link ActivityUtils#openUrl}.
 */
public final class FileMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final FeedFragment fragment;
    public final String url;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            ActivityUtils.openUrl(fragment.requireActivity(), url);
        }
        // Returning false reports the click as not consumed, so the menu's default handling still
        // runs.
        return false;
    }

    public FileMenuClickListener(FeedFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }
}
