/*
 * Runs on every scroll of the view tree, so the cheap flag and attachment checks come before the
 * remote config lookup. Setting adsReady before loadBannerAd makes every later scroll skip the
 * load.
 */
package app.ui.entries;

import android.view.ViewTreeObserver;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** Loads the rectangle banner once, when the footer under the entry scrolls into view. */
public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    private final EntryDetailFragment fragment;

    public ScrollChangedListener(EntryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        // getLocalVisibleRect is false while no part of the footer is on screen. It writes into
        // the static sharedRect, so no Rect is allocated per scroll.
        if (!fragment.adsReady && fragment.isAdded() && fragment.footerLayout.isShown()
                && fragment.footerLayout.getLocalVisibleRect(EntryDetailFragment.sharedRect)
                && "rectangle".equals(FirebaseRemoteConfig.getInstance().getString("default_ad_type_entry_detail"))) {
            fragment.adsReady = true;
            fragment.loadBannerAd();
        }
    }
}
