/*
 * Checks a tabs fragment's pager and asks the fragment to rebuild its tabs only when forced and
 * the pager holds pages with no recent page in front. Each branch first dereferences the weak
 * holder and does nothing for a fragment that is gone, detached or being removed; exceptions are
 * swallowed.
 */
package app.rallanor;

import app.ui.muv.MuvTabsFragment;
import app.ui.muv.RecentMuvFragment;

/**
 * Kind 0 reloads MubTabsFragment through ResumeRef and kind 1 refreshes MuvTabsFragment through
 * RefreshTaskRef.
 */
public final class TabRefreshTask implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * When false, neither branch rebuilds anything.
     */
    public final boolean forced;

    public TabRefreshTask(int kind, Object target, boolean forced) {
        this.kind = kind;
        this.target = target;
        this.forced = forced;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1 does nothing.
        switch (kind){
            case 0:{
                MubTabsFragment.ResumeRef ref = (MubTabsFragment.ResumeRef) target;
                try {
                    final MubTabsFragment fragment = ref.fragmentRef.get();
                    if (fragment != null) {
                        if (fragment.isAdded() && !fragment.isRemoving()) {
                            if(forced) {
                                final MubTabsFragment.TabPagerAdapter adapter = (MubTabsFragment.TabPagerAdapter) fragment.viewPager.getAdapter();
                                // Example: pages [RecentPostsFragment, grid] leave the tabs as
                                // they are, while [grid, grid] calls loadTabs. A missing or empty
                                // adapter also skips. A different adapter type makes the cast
                                // throw, and that exception is swallowed.
                                if (adapter != null && adapter.getItemCount() != 0 && !(adapter.fragments.get(0) instanceof RecentPostsFragment)) {
                                    fragment.loadTabs();
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 1:{
                MuvTabsFragment.RefreshTaskRef ref = (MuvTabsFragment.RefreshTaskRef) target;

                try {
                    final MuvTabsFragment fragment = ref.fragmentRef.get();
                    if (fragment != null) {
                        if (fragment.isAdded() && !fragment.isRemoving()) {
                            if(forced) {
                                final MuvTabsFragment.TabPagerAdapter adapter = (MuvTabsFragment.TabPagerAdapter) fragment.viewPager.getAdapter();
                                // Same rule for MuvTabsFragment, which rebuilds through
                                // refreshTabs.
                                if (adapter != null && adapter.getItemCount() != 0 && !(adapter.pages.get(0) instanceof RecentMuvFragment)) {
                                    fragment.refreshTabs();
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
