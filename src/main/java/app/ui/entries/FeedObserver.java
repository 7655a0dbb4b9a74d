/*
 * Watches a category's refresh work for EntryListFragment, looking only at the first WorkInfo of
 * each list and ignoring null or empty lists. Once that work is finished (succeeded, failed or
 * cancelled), the category is marked refreshed in AppPrefs, which stops later cached loads in
 * refreshEntries from starting it again, and the fragment's stopRefreshDelayed is called.
 */
package app.ui.entries;

import androidx.appcompat.widget.t1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import androidx.work.WorkInfo;
import ads.AppPrefs;

public final class FeedObserver implements Observer {
    
    public final EntryListFragment fragment;

    public final int categoryId;

    public FeedObserver(EntryListFragment fragment, int categoryId) {
        this.fragment = fragment;
        this.categoryId = categoryId;
    }
    
    @Override
    public final void onChanged(Object t) {
        EntryListFragment f = fragment;
        @SuppressWarnings("unchecked")
        List<WorkInfo> list = (List<WorkInfo>) t;
        if (list != null && !list.isEmpty()) {
            WorkInfo feed = list.get(0);
            // While the work is unfinished, a runnable is posted after 150 ms, but only when
            // the layout is not refreshing.
            if (!feed.getState().isFinished()) {
                SwipeRefreshLayout refreshLayout = f.swipeRefresh;
                if (refreshLayout != null) {
                    if (!refreshLayout.isRefreshing()) {
                         refreshLayout.postOnAnimationDelayed(new t1_2(f, 18), 150);
                    }
                }
            } else {
                AppPrefs.setCategoryRefreshed(f.requireActivity(), categoryId, true);
                f.stopRefreshDelayed();
            }
        }
    }

}
