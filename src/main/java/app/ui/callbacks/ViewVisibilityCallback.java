package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.jalnenex.app.ui.activities.SettingsActivity;

import eventmodel.EventKey;
import events.Event;
import events.Events;
import feed.FeedListItem;
import ads.ActivityUtils;
import app.ui.muv.RecentMuvFragment;
import muvdata.PostsPager;
import app.rallanor.RecentPostsFragment;
import app.viewmodel2.ArchivePostsViewModel;
import app.sync.SyncRunner;
import util.Callbacks;
import worker.EventFetcher;

import java.util.List;

/**
 * Multi-purpose callback; kind selects branches in onChanged and invoke, while target and argument
 * change type per interface method.
 */
public final class ViewVisibilityCallback implements Callbacks.Callback,
        Preference.d_2,
        Observer,
        SyncRunner.Task2,
        Events.Listener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ViewVisibilityCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    /**
     * Passes the stored key to handlePreference; the clicked preference is not read.
     */
    @Override
    public void b(Preference preference) {
        SettingsActivity.SettingsFragment fragment = ((SettingsActivity.SettingsFragment) target);
        String key = (String) argument;
        int code = SettingsActivity.SettingsFragment.DEFAULT_CODE;
        ActivityUtils.handlePreference(fragment.c0(), key);
    }

    /**
     * Fetches every stored entry for the key through the fetcher's store.
     */
    @Override
    public Object execute() {
        EventFetcher fetcher = ((EventFetcher) target);
        EventKey k = ((EventKey) argument);
        return fetcher.store.fetchAll(k);
    }

    /**
     * Kind 4 drives RecentPostsFragment with ArchivePostsViewModel; every other kind drives
     * RecentMuvFragment with PostsPager.
     */
    @Override
    public void onChanged(Object object) {
        List<FeedListItem> feedItems;
        FeedListItem feedItem;
        boolean b;
        View progressBar;
        switch (kind) {
            case 4:
                RecentPostsFragment postsFragment = ((RecentPostsFragment) target);
                ArchivePostsViewModel viewModel = ((ArchivePostsViewModel) argument);
                feedItems = ((List<FeedListItem>) object);
                int i = RecentPostsFragment.INITIAL_STATE;
                // A null or empty list changes nothing; only the first item's state counts.
                if (feedItems != null && !feedItems.isEmpty()) {
                    feedItem = feedItems.get(0);
                    b = feedItem.state.isDone();
                    if (!b) {
                        progressBar = postsFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar = postsFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // The next page loads only after the first item is done and progress is
                        // hidden.
                        viewModel.loadPagedPosts();
                    }
                }
                break;
            default:
                RecentMuvFragment muvFragment = ((RecentMuvFragment) target);
                PostsPager pager = ((PostsPager) argument);
                feedItems = ((List<FeedListItem>) object);
                int state = RecentMuvFragment.INITIAL_STATE;
                if (feedItems != null && !feedItems.isEmpty()) {
                    feedItem = feedItems.get(0);
                    b = feedItem.state.isDone();
                    if (!b) {
                        progressBar = muvFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar = muvFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // Same rule as kind 4: load only once the first item is done.
                        pager.loadPosts();
                    }
                }
                break;
        }

    }

    /**
     * Forwards to target first, then argument; if the first listener throws, the second never
     * runs.
     */
    @Override
    public void onEvent(Event event) {
        Events.Listener listener = (Events.Listener) target;
        Events.Listener lsn = (Events.Listener) argument;
        listener.onEvent(event);
        lsn.onEvent(event);
    }

    /**
     * Kind 0 requests the stored name, kind 1 prepares, and any other kind completes.
     */
    @Override
    public void invoke(Object object) {
        PageActions.PageAction pageAction;
        PageActions actions;
        String name;
        switch (kind) {
            case 0:
                pageAction = ((PageActions.PageAction) target);
                name = ((String) argument);
                actions = ((PageActions) object);
                actions.request(pageAction, name);
                break;
            case 1:
                actions = ((PageActions) object);
                actions.prepare();
                break;
            default:
                actions = ((PageActions) object);
                actions.complete();
                break;
        }

    }
}
