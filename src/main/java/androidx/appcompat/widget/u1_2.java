/*
 * Runs one of the app's posted steps, chosen by integer id: spinners started or stopped, a banner
 * shown, an activity finished, held items opened, a menu choice replayed, a load-more button
 * hidden, or a refresh queued. run casts the untyped target per id. A mismatched target throws
 * ClassCastException, and an unknown id throws IllegalArgumentException.
 */
package androidx.appcompat.widget;

import com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity;

import ads.AppConfigs;
import app.ads.MavListFragment;
import app.ads.RelatedPostsFragment2;
import app.player.BaseActivity;
import app.player.StreamPlayerActivity;
import app.player.YoutubePlayerActivity;
import app.rallanor.MubTabsFragment;
import app.ui.entries.EntryListFragment;
import app.ui.entries.EntryListFragment2;
import app.ui.fragments.YoutubeSearchFragment;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.MuvTabsFragment;

/** The app's posted steps (spinners, banners, pending posts and menu items), chosen by id. */
public final class u1_2 implements Runnable {
    private final Object target;
    private final int id;

    public u1_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 4 -> ((StreamPlayerActivity) target).swipeRefresh.setRefreshing(false);
            // The player's banner uses the default banner module, which is read again to ask
            // whether that module is full-screen.
            case 5 -> ((YoutubePlayerActivity) target).showBannerAd(AppConfigs.getDefaultBannerAdsModule(), BaseActivity.isFullscreenAd(AppConfigs.getDefaultBannerAdsModule()));
            case 6 -> ((YoutubePlayerFsActivity) target).finish();
            case 7 -> ((EntryListFragment) target).openEntry(((EntryListFragment) target).pendingBundle);
            // Ids 8 and 12 start spinners, whereas 4 and 16 stop them.
            case 8 -> ((EntryListFragment2) target).refreshLayout.setRefreshing(true);
            case 10 -> ((app.ads.RelatedPostsFragment2) target).loadMoreButton.setVisibility(android.view.View.GONE);
            case 12 -> ((MavListFragment) target).swipeRefresh.setRefreshing(true);
            // Replays the menu item kept in selectedMenuItem through handleMenuItem, the same path
            // a fresh tap takes.
            case 15 -> ((MubTabsFragment) target).handleMenuItem(((MubTabsFragment) target).selectedMenuItem);
            case 16 -> ((MuvGridFragment) target).swipeRefresh.setRefreshing(false);
            case 17 -> ((MuvTabsFragment) target).handleMenuItem(((MuvTabsFragment) target).pendingMenuItem);
            case 18 -> {
                YoutubeSearchFragment f = (YoutubeSearchFragment) target;
                // The search result held in pendingBundle opens only when one is set.
                if (f.pendingBundle != null) f.openVideo(f.pendingBundle);
            }
            case 19 -> ((viewmodels.RelatedPostsViewModel) target).enqueueRefresh();
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
