package androidx.fragment.app;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import app.ads.MavTabsFragment;
import app.config.SortedItem;
import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntryListFragment;
import app.ui.fragments.VideoListFragment;
import app.ui.muv.RelatedMuvFragment;
import mic.ui.MicPostListFragment;
import mic.ui.SavedMicFragment;

import java.util.Collections;

/** The app's posted steps (banners, back after an ad, pending posts and menu items), chosen by id. */
public final class g implements Runnable {
    private final Object target;
    private final int id;

    public g(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 5 -> new androidx.activity.b_2((MyWebViewActivity) target, 9).run();
            case 6 -> ((EntryDetailsActivity) target).finish();
            case 7 -> {
                // Off the main thread: flips the entry's bookmark, then the menu icon follows (b_2 13).
                EntryDetailFragment f = (EntryDetailFragment) target;
                data.AppContainer container = ((MyApplication) f.requireContext().getApplicationContext()).getRepository();
                SortedItem entry = container.getEntry(f.entryId);
                entry.bookmarkState = entry.bookmarkState == 1 ? 0 : 1;
                container.updateEntries(Collections.singletonList(entry));
                f.bookmarkState = entry.bookmarkState;
                f.requireActivity().runOnUiThread(new androidx.activity.b_2(f, 13));
            }
            case 8 -> ((EntryListFragment) target).openEntry(((EntryListFragment) target).pendingBundle);
            case 9 -> ((MavTabsFragment) target).handleMenuItem(((MavTabsFragment) target).pendingMenuItem);
            case 10 -> ((mic.ui.OptionsFragment) target).openPost(((mic.ui.OptionsFragment) target).pendingBundle);
            case 11 -> ((MicPostListFragment) target).openPost(((MicPostListFragment) target).pendingBundle);
            case 12 -> ((mic.ui.PrefsListFragment) target).openPost(((mic.ui.PrefsListFragment) target).pendingBundle);
            case 13 -> ((SavedMicFragment) target).openPost(((SavedMicFragment) target).pendingBundle);
            case 14 -> ((RelatedMuvFragment) target).loadAds();
            case 16 -> {
                VideoListFragment f = (VideoListFragment) target;
                if (f.getSwipeRefresh() != null) f.getSwipeRefresh().setRefreshing(true);
            }
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
