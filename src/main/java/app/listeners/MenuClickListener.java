/*
 * Handles a menu item click for one of two hosts, chosen by kind. Kind 0 opens url from a
 * MyWebViewActivity. Any other kind builds a share bundle from a FeedFragment and shows it in a
 * ShareDialogFragment. Both paths do nothing when url is null or empty.
 */
package app.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyWebViewActivity;

import ads.ActivityUtils;
import app.ads.rewarded.FeedFragment;
import app.ui.base.ShareDialogFragment;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final Object target;
    public final String url;

    public MenuClickListener(int kind, Object target, String url) {
        this.kind = kind;
        this.target = target;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // kind must match the runtime type of target, otherwise the cast below throws
        // ClassCastException.
        switch (kind) {
        case 0:
            MyWebViewActivity activity = (MyWebViewActivity) target;
            if (!TextUtils.isEmpty(url)) {
                ActivityUtils.openUrl(activity, url);
            }
            break;
        default:
            FeedFragment feedFragment = (FeedFragment) target;
            String shareTitle = "", shareThumb = "";
            // reuse the saved title and thumbnail when the url matches
            try {
                if (url.equals(feedFragment.savedUrl)) {
                    shareTitle = feedFragment.savedTitle;
                    shareThumb = feedFragment.savedThumbUrl;
                }
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(url)) {
                // url is passed in two argument positions, and the app's scheme string comes from
                // the fragment's resources.
                Bundle bundle = ActivityUtils.createShareBundle(null, shareTitle, url, shareThumb, url, feedFragment.getString(R.string.scheme_my_app));
                ShareDialogFragment sharedFragment = ShareDialogFragment.newInstance(bundle);
                sharedFragment.show(feedFragment.getParentFragmentManager(), sharedFragment.getTag());
            }
            break;
        }
        // Returning false leaves the click unconsumed, so the menu's normal item handling still
        // runs.
        return false;
    }
}
