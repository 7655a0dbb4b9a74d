/*
 * Runs later to rebuild a MavTabsFragment's tabs via reloadTabs(), reaching the fragment through
 * the holder's fragmentRef. It does nothing when the fragment is gone or detached, the pager has
 * no pages, or the first page is a RecentMavFragment.
 */
package app.ads;

/**
 * Reloads the tabs of the fragment held by host, but only when autoRefresh is set and the fragment
 * is not being removed.
 */
public final class TabRefreshTask implements Runnable {
    public final MavTabsFragment.ViewRefHolder host;
    public final boolean autoRefresh;

    @Override
    public final void run() {
        MavTabsFragment self;
        try {
            self = this.host.fragmentRef.get();
            if (self == null || !self.isAdded()) {
                return;
            }
            if (!self.isRemoving() && this.autoRefresh) {
                try {
                    MavTabsFragment.MavTabsAdapter adapter = (MavTabsFragment.MavTabsAdapter) self.viewPager.getAdapter();
                    if (adapter != null && adapter.getItemCount() != 0) {
                        if (adapter.fragments.get(0) instanceof RecentMavFragment) {
                            return;
                        }
                        // Any exception from the pager or the reload is swallowed and the task
                        // just ends.
                        self.reloadTabs();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public TabRefreshTask(MavTabsFragment.ViewRefHolder viewRefHolder, boolean z) {
        this.host = viewRefHolder;
        this.autoRefresh = z;
    }
}
