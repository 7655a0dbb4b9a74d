package app.ui.callbacks;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.entries.EntryListFragment2;
import androidx.work.WorkInfo;
import ads.AppPrefs;

import java.util.List;

/**
 * Observes a feed's refresh work and drives the refresh state from its first item.
 */
public final class RefreshCallback implements Observer {
    public final Object action;
    public final int index;

    public RefreshCallback(Object a, int i) {
        this.action = a;
        this.index = i;
    }

    @Override
    public void onChanged(Object object) {
        EntryListFragment2 fragment = ((EntryListFragment2) action);
        List<WorkInfo> feedItems = ((List<WorkInfo>) object);
        // A null or empty list changes nothing.
        if(feedItems != null && !feedItems.isEmpty()) {
            WorkInfo f = feedItems.get(0);
            boolean b = f.getState().isFinished();
            if(!b){
                SwipeRefreshLayout k = fragment.refreshLayout;
                // The delayed task is posted 150 ms out, and only while it is not refreshing.
                if(k != null && !k.isRefreshing()){
                    k.postOnAnimationDelayed(new u1_2(fragment, 8), 150L);
                }
            }else{
                // The refreshed flag for this index is stored before the scroll is scheduled.
                AppPrefs.setFeedRefreshed(fragment.requireContext(), index, true);
                fragment.scheduleScroll();
            }

        }

    }
}
