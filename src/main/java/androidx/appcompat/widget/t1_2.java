package androidx.appcompat.widget;

import android.content.Context;

import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.MyWebViewActivity;

import ads.AppConfigs;
import app.ads.MavListFragment;
import app.ads.SavedMavFragment;
import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntryListFragment;
import app.ui.entries.EntryListFragment2;
import mic.ui.RelatedPostsFragment;
import mic.ui.RelatedPostsFragment2;

/** The app's posted steps (remote-config fetch after the splash, banner reloads, spinners, pending posts, 27: the related MUV rows dropped), chosen by id. */
public final class t1_2 implements Runnable {
    private final Object target;
    private final int id;

    public t1_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 11 -> AppConfigs.initRemoteConfig((Context) target);
            case 12 -> {
                MyMainActivity a = (MyMainActivity) target;
                a.loadTopBanner();
                a.loadBottomBanner();
            }
            case 13 -> ((MyWebViewActivity) target).swipeRefreshLayout.setRefreshing(false);
            case 17 -> new app.tasks.TaskRunnable(new EntryDetailFragment.RelatedLoadTask((EntryDetailFragment) target), 11, target).run();
            case 18 -> ((EntryListFragment) target).swipeRefresh.setRefreshing(true);
            case 19 -> ((EntryListFragment2) target).openEntry(((EntryListFragment2) target).pendingBundle);
            case 21 -> ((MavListFragment) target).openPost(((MavListFragment) target).pendingArgs);
            case 23 -> ((SavedMavFragment) target).openDetail(((SavedMavFragment) target).pendingBundle);
            case 24 -> ((RelatedPostsFragment) target).loadAds();
            case 25 -> ((RelatedPostsFragment2) target).loadBanner();
            case 27 -> ((viewmodels.RelatedMuvViewModel) target).getRepository().database.notificationDao().deleteAll();
            default -> throw new IllegalArgumentException("id " + id);
        }
    }
}
