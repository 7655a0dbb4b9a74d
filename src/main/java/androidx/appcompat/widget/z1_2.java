/*
 * Runs one of the app's posted steps, chosen by integer id: finishing the web activity, starting
 * or stopping refresh spinners, reloading related posts through a view model, opening a held item,
 * or hiding a load-more bar. The target is cast per id, so a mismatch throws ClassCastException,
 * and an unknown id throws IllegalArgumentException.
 */
package androidx.appcompat.widget;

import android.view.View;

import com.jalnenex.app.ui.activities.MyWebViewActivity;

import app.ads.RecentMavFragment;
import app.rallanor.MubPostSearchFragment2;
import app.player.PlayerActivity;
import app.ui.entries.EntryListFragment2;
import app.ui.fragments.YoutubeSearchFragment;
import mic.ui.MicPostListFragment;
import mic.ui.RelatedPostsFragment;
import mic.ui.RelatedPostsFragment2;

/** The app's posted steps (back after an ad, spinners, retries, pending posts), chosen by id. */
public final class z1_2 implements Runnable {
    private final Object target;
    private final int id;

    public z1_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 5 -> ((MyWebViewActivity) target).finish();
            case 7 -> ((PlayerActivity) target).swipeRefresh.setRefreshing(false);
            // Ids 8, 13, 14 and 15 turn spinners on; only 7 turns one off.
            case 8 -> ((EntryListFragment2) target).refreshLayout.setRefreshing(true);
            case 10 -> ((RecentMavFragment) target).openDetail(((RecentMavFragment) target).pendingBundle);
            // Related lists are reloaded through each fragment's view model rather than by the
            // fragment itself.
            case 11 -> ((RelatedPostsFragment) target).viewModel.refreshRelated();
            case 12 -> ((RelatedPostsFragment2) target).viewModel.refreshRelated();
            case 13 -> ((mic.ui.OptionsFragment) target).swipeRefreshLayout.setRefreshing(true);
            case 14 -> ((MicPostListFragment) target).swipeRefresh.setRefreshing(true);
            case 15 -> ((mic.ui.PrefsListFragment) target).swipeRefreshLayout.setRefreshing(true);
            case 16 -> {
                MubPostSearchFragment2 f = (MubPostSearchFragment2) target;
                // Nothing opens while pendingState is null.
                if (f.pendingState != null) f.openPost(f.pendingState);
            }
            case 17 -> {
                // The load-more bar may be null, so it is hidden only when present; GONE also
                // gives back its layout space.
                View bar = ((YoutubeSearchFragment) target).loadMoreBar;
                if (bar != null) bar.setVisibility(View.GONE);
            }
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
