/*
 * Opens a fixed url through ActivityUtils.openUrl when its menu item is clicked, skips a null or
 * empty url, and returns false so the click is not consumed.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.MenuItem;

import com.jalnenex.app.ui.activities.MyWebViewActivity;

import ads.ActivityUtils;

public final class OpenLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    public final MyWebViewActivity activity;
    public final String url;

    public OpenLinkMenuListener(MyWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!TextUtils.isEmpty(url)) {
            ActivityUtils.openUrl(activity, url);
        }
        return false;
    }
}
