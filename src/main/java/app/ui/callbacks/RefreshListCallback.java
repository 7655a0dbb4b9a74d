package app.ui.callbacks;

import androidx.appcompat.widget.t1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.entries.EntryListFragment;
import feed.FeedListItem;
import ads.AppPrefs;
import util.Callbacks;

import java.util.List;

/**
 * Observes a feed list and drives the swipe-refresh state from the first item only; invoke
 * forwards the stored action and index to refreshList.
 */
public final class RefreshListCallback implements Callbacks.Callback,
        Observer {
    public final Object target;
    public final int index;

    public RefreshListCallback(Object fragment, int i) {
        this.target = fragment;
        this.index = i;
    }

    @Override
    public void onChanged(Object object) {
        EntryListFragment fragment = ((EntryListFragment) target);
        List<FeedListItem> feedItems = ((List<FeedListItem>) object);
        int i = EntryListFragment.NO_ID;
        // A null or empty list changes nothing.
        if(feedItems != null && !feedItems.isEmpty()) {
            FeedListItem f = feedItems.get(0);
            boolean b = f.state.isDone();
            if(!b){
                SwipeRefreshLayout k = fragment.swipeRefresh;
                // The delayed task is posted 150 ms out, and only while k.c is false.
                if(k != null && !k.c){
                    k.postOnAnimationDelayed(new t1_2(fragment, 18), 150L);
                }
            }else{
                // Once the first item is done, the refreshed flag for this index is stored before
                // the delayed stop.
                AppPrefs.setFeedRefreshed(fragment.e0(), index, true);
                fragment.stopRefreshDelayed();
            }

        }

    }

    @Override
    public void invoke(Object object) {
        PageActions.PageAction a = ((PageActions.PageAction) target);
        int s = index;
        PageActions actions = ((PageActions) object);
        actions.refreshList(a, s);
    }
}
