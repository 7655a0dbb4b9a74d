/*
 * Runs one of several posted UI steps, chosen by integer id. run casts the untyped target to the
 * type that id expects, so callers must pair each id with the matching target. A mismatch throws
 * ClassCastException, and an unlisted id throws IllegalArgumentException. The steps cover ending
 * the splash screen, banner loads, refresh spinners, dismissing a detail view and opening items
 * held for later.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalnenex.app.StartActivity;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import app.listeners.BannerDetailActivity;
import app.rallanor.RecentPostsFragment;
import app.ui.entries.EntryListFragment2;
import app.ui.fragments.VideoListFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.RecentMuvFragment;
import mic.ui.MicSearchFragment;
import mic.ui.PostDetailFragment;

/** The app's posted steps (splash end, banner reloads, spinners, pending posts), chosen by id. */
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
            case 7 -> {
                // The holder keeps the splash activity through a weak reference. If it was
                // collected, is finishing or is destroyed, nothing happens, so a late post neither
                // starts the main screen nor touches a dead activity.
                Activity a = ((StartActivity.ActivityHolder) target).activityRef.get();
                if (a != null && !a.isFinishing() && !a.isDestroyed()) {
                    a.startActivity(new Intent(a, MyMainActivity.class));
                    // The splash closes right after starting the main screen, so back does not
                    // return to it.
                    a.finish();
                }
            }
            case 8 -> ((BannerDetailActivity) target).loadBanner();
            case 9 -> ((EntryDetailsActivity) target).loadTopBanner();
            case 10 -> ((EntryListFragment2) target).refreshLayout.setRefreshing(false);
            case 11 -> ((app.ads.rewarded.RelatedPostsFragment) target).loadBannerAd();
            case 13 -> ((app.ads.MavListFragment) target).swipeRefresh.setRefreshing(false);
            case 15 -> {
                PostDetailFragment f = ((PostDetailFragment.SavePostTask) target).activityRef.get();
                // The save task holds the fragment weakly, and dismiss runs only while that
                // fragment is still attached.
                if (f != null && f.isAdded()) f.dismiss();
            }
            case 16 -> {
                MicSearchFragment f = (MicSearchFragment) target;
                // pendingBundle is the item held for this step; when it is null, nothing is
                // waiting and no player opens.
                if (f.pendingBundle != null) f.launchPostPlayer(f.pendingBundle);
            }
            case 17 -> ((app.rallanor.RelatedPostsFragment) target).loadBanner();
            case 18 -> ((app.rallanor.MavListFragment) target).swipeRefresh.setRefreshing(false);
            // Unlike 16 and 23, pendingBundle is passed on as it stands, null included.
            case 19 -> ((RecentPostsFragment) target).openPost(((RecentPostsFragment) target).pendingBundle);
            case 21 -> ((MuvRelatedFragment) target).loadBannerAd();
            case 22 -> ((RecentMuvFragment) target).openPost(((RecentMuvFragment) target).pendingBundle);
            case 23 -> {
                VideoListFragment f = (VideoListFragment) target;
                if (f.getPendingBundle() != null) f.openVideo(f.getPendingBundle());
            }
            // Ids 12, 14 and 20 are not handled here and end up in this branch as well.
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
