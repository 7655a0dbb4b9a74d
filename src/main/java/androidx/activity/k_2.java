package androidx.activity;

import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;

import ads.AppConfigs;
import app.ads.RelatedPostsFragment2;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.listeners.BannerDetailActivity;
import app.player.YoutubePlayerActivity;
import app.ui.entries.EntryDetailFragment;
import app.ui.fragments.VideoListFragment;
import mic.ui.MicPostListFragment;

/** The app's delayed banner reloads, spinner stops and back-after-ad steps, chosen by id. */
public final class k_2 implements Runnable {
    private final Object target;
    private final int id;

    public k_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 7 -> ((BannerDetailActivity) target).loadBanner();
            case 9 -> new b_2((MyWebViewActivity) target, 9).run();
            case 12 -> ((YoutubePlayerActivity) target).refreshLayout.setRefreshing(false);
            case 13 -> ((ModuleWebViewActivity) target).showBannerAd(AppConfigs.getDefaultBannerAdsModule(), false);
            case 14 -> ((android.app.Activity) target).finish();
            case 15 -> ((EntryDetailFragment) target).footerLayout.setVisibility(android.view.View.VISIBLE);
            case 16 -> ((RelatedPostsExoFragment) target).loadBannerAd();
            case 17 -> ((RelatedPostsFragment2) target).loadNativeAd();
            case 18 -> ((mic.ui.OptionsFragment) target).swipeRefreshLayout.setRefreshing(false);
            case 19 -> ((MicPostListFragment) target).swipeRefresh.setRefreshing(false);
            case 20 -> ((mic.ui.PrefsListFragment) target).swipeRefreshLayout.setRefreshing(false);
            case 24 -> {
                VideoListFragment f = (VideoListFragment) target;
                if (f.getSwipeRefresh() != null) f.getSwipeRefresh().setRefreshing(false);
            }
            case 26 -> ((data.AppContainer) target).database.albumDao().deleteAll();
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
