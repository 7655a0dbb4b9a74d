/*
 * Runnable that checks whether the tabs fragment behind a weak reference is still attached. If a
 * refresh is asked for and the pager's first page is not the recent tab, it calls refreshModule.
 */
package mic.ui;

import androidx.fragment.app.Fragment;

public final class MicTabVisibilityUpdater implements Runnable {

    public final MicTabsFragment.ReloadHolder fragmentRef;
    public final boolean shouldRefresh;

    public MicTabVisibilityUpdater(MicTabsFragment.ReloadHolder holder, boolean shouldRefresh) {
        this.fragmentRef = holder;
        this.shouldRefresh = shouldRefresh;
    }

    @Override
    public final void run() {
        // getClass() throws NullPointerException on a null holder, and this happens outside the
        // try below.
        fragmentRef.getClass();
        // Any exception inside is swallowed, so a failed refresh ends silently.
        try {

        MicTabsFragment fragment1 = fragmentRef.fragmentRef.get();
        if (fragment1 == null || !fragment1.isAdded() || fragment1.isRemoving()) {
            return;
        }

        if (shouldRefresh) {
            MicTabsFragment.TabPagerAdapter adapter = (MicTabsFragment.TabPagerAdapter) fragment1.viewPager.getAdapter();

            if (adapter == null || adapter.getItemCount() == 0) {
                return;
            }

            Fragment f = adapter.pages.get(0);
            if (!(f instanceof RecentMicFragment)) {
                fragment1.refreshModule();
            }
        }
    } catch (Exception e) {
    }
}
}
