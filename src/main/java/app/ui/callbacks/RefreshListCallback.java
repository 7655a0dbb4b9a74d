package app.ui.callbacks;

import androidx.appcompat.widget.t1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.entries.EntryListFragment;
import androidx.work.WorkInfo;
import ads.AppPrefs;

import java.util.List;

/**
 * Observes a feed's refresh work and drives the swipe-refresh state from the first item only.
 */
public final class RefreshListCallback implements Observer {
    public final Object target;
    public final int index;

    public RefreshListCallback(Object fragment, int i) {
        this.target = fragment;
        this.index = i;
    }

    @Override
    public void onChanged(Object object) {
        EntryListFragment fragment = ((EntryListFragment) target);
        List<WorkInfo> feedItems = ((List<WorkInfo>) object);
        // A null or empty list changes nothing.
        if(feedItems != null && !feedItems.isEmpty()) {
            WorkInfo f = feedItems.get(0);
            boolean b = f.getState().isFinished();
            if(!b){
                SwipeRefreshLayout k = fragment.swipeRefresh;
                // The delayed task is posted 150 ms out, and only while it is not refreshing.
                if(k != null && !k.isRefreshing()){
                    k.postOnAnimationDelayed(new t1_2(fragment, 18), 150L);
                }
            }else{
                // Once the first item is done, the refreshed flag for this index is stored before
                // the delayed stop.
                AppPrefs.setFeedRefreshed(fragment.requireContext(), index, true);
                fragment.stopRefreshDelayed();
            }

        }

    }
}
