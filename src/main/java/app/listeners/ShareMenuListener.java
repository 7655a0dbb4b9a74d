/*
 * Handles a menu click for one of two hosts, chosen by kind. Kind 0 shares url from a
 * MyWebViewActivity through ShareDialogFragment. Any other kind opens url in an
 * EntryDetailFragment's activity. The title and thumbnail come from the activity's intentBundle
 * only when its "b_url" entry equals url.
 */
package app.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyWebViewActivity;

import ads.ActivityUtils;
import app.ui.base.ShareDialogFragment;
import app.ui.entries.EntryDetailFragment;

public final class ShareMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final Object target;
    public final String url;

    public ShareMenuListener(int kind, Object target, String url) {
        this.kind = kind;
        this.target = target;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (kind) {
        case 0:
            MyWebViewActivity activity = (MyWebViewActivity) target;
            String shareTitle = "", shareThumb = "", sharedUrl = "";
            // reuse the saved title and thumbnail when the url matches
            try {
                // A null intentBundle or a null url throws inside this block. The catch keeps the
                // empty strings, and with a null url the isEmpty check below then skips the
                // dialog.
                sharedUrl = activity.intentBundle.getString("b_url", "");
                if (url.equals(sharedUrl)) {
                    shareTitle = activity.intentBundle.getString("title", "");
                    shareThumb = activity.intentBundle.getString("thumb_url", "");
                }
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = ActivityUtils.createShareBundle(null, shareTitle, url, shareThumb, url, activity.getString(R.string.scheme_my_app));
                // Set after the bundle is built, so the report-button flag is always false for
                // shares from this screen.
                bundle.putBoolean("show_report_button", false);
                ShareDialogFragment sharedFragment = ShareDialogFragment.newInstance(bundle);
                sharedFragment.show(activity.getSupportFragmentManager(), sharedFragment.getTag());
            }
            break;
        default:
            EntryDetailFragment entryFragment = (EntryDetailFragment) target;
            if (!TextUtils.isEmpty(url)) {
                // requireActivity() throws IllegalStateException when the fragment is detached.
                ActivityUtils.openUrl(entryFragment.requireActivity(), url);
            }
            break;
        }
        // Returning false leaves the click unconsumed for the menu's normal handling.
        return false;
    }
}
