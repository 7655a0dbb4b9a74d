/*
 * Opens the share dialog for an image address from the image context menu. The URL goes into three
 * of the share bundle's values, alongside the app scheme string.
 */
package app.ui.entries;

import android.text.TextUtils;
import android.view.MenuItem;

import com.jalnenex.app.R;

import ads.ActivityUtils;
import app.ui.base.ShareDialogFragment;

/** Image menu "share": the share dialog for the image's address. */
public final class ShareUrlListener implements MenuItem.OnMenuItemClickListener {
    private final EntryDetailFragment fragment;
    private final String url;

    public ShareUrlListener(EntryDetailFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null or empty address opens nothing.
        if (!TextUtils.isEmpty(url)) {
            ShareDialogFragment dialog = ShareDialogFragment.newInstance(ActivityUtils.createShareBundle(null, "", url, url, url,
                    fragment.getString(R.string.scheme_my_app)));
            // The parent fragment manager hosts the dialog. Returning false leaves the click
            // unconsumed.
            dialog.show(fragment.getParentFragmentManager(), dialog.getTag());
        }
        return false;
    }
}
