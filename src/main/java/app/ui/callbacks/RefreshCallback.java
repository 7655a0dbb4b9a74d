package app.ui.callbacks;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.entries.EntryListFragment2;
import feed.FeedListItem;
import ads.AppPrefs;
import util.Callbacks;

import java.util.List;

/**
 * Observes a feed list and drives the refresh state from its first item; invoke forwards the
 * stored action and index to refresh.
 */
public final class RefreshCallback implements Callbacks.Callback,
        Observer {
    public final Object action;
    public final int index;

    public RefreshCallback(Object a, int i) {
        this.action = a;
        this.index = i;
    }

    @Override
    public void onChanged(Object object) {
        EntryListFragment2 fragment = ((EntryListFragment2) action);
        List<FeedListItem> feedItems = ((List<FeedListItem>) object);
        int i = EntryListFragment2.UNUSED_INDEX;
        // A null or empty list changes nothing.
        if(feedItems != null && !feedItems.isEmpty()) {
            FeedListItem f = feedItems.get(0);
            boolean b = f.state.isDone();
            if(!b){
                SwipeRefreshLayout k = fragment.refreshLayout;
                // The delayed task is posted 150 ms out, and only while k.c is false.
                if(k != null && !k.c){
                    k.postOnAnimationDelayed(new u1_2(fragment, 8), 150L);
                }
            }else{
                // The refreshed flag for this index is stored before the scroll is scheduled.
                AppPrefs.setFeedRefreshed(fragment.e0(), index, true);
                fragment.scheduleScroll();
            }

        }

    }

    @Override
    public void invoke(Object object) {
        PageActions.PageAction a = ((PageActions.PageAction) action);
        int s = index;
        PageActions actions = ((PageActions) object);
        actions.refresh(a, s);
    }
}
