/*
 * Reacts either to a preference click, opening the link in argument from the settings fragment in
 * target, or to changes in a list of WorkInfo for one of several post screens. In onChanged, kind
 * picks the fragment and view model types to cast to. Every branch reads only the first WorkInfo,
 * shows that fragment's progress bar while the work is unfinished, and on a finished state hides
 * it and calls the view model's load method. An observer instance must pair kind with matching
 * target and argument types, or the casts throw ClassCastException.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.jalnenex.app.ui.activities.SettingsActivity;

import androidx.work.WorkInfo;

import ads.ActivityUtils;
import app.ui.muv.RecentMuvFragment;
import viewmodel.RecentMuvViewModel;
import app.rallanor.RecentPostsFragment;
import app.viewmodel2.ArchivePostsViewModel;
import app.sync.SyncRunner;
import viewmodel.RecentMuvViewModel;

import java.util.List;

/**
 * Multi-purpose callback; kind selects the branch in onChanged, while target and argument change
 * type per interface method: a settings link (kind 3) or a recent or saved list's work (4 MUB recent,
 * 5 MUV recent, 6 MUV saved, 7 MUB saved, 8 MIC recent): progress while it runs, then the stored posts.
 */
public final class ViewVisibilityCallback implements Preference.OnPreferenceClickListener, Observer {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ViewVisibilityCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity.SettingsFragment fragment = ((SettingsActivity.SettingsFragment) target);
        String key = (String) argument;
        ActivityUtils.openUrl(fragment.requireActivity(), key);
        return true;
    }

    @Override
    public void onChanged(Object object) {
        List<WorkInfo> feedItems;
        WorkInfo feedItem;
        boolean b;
        View progressBar;
        // Kinds 6, 7 and 8 go through showThenLoad; 4 and every other kind use the inline branches
        // below, which follow the same logic.
        switch (kind) {
            case 6:
                // The method reference is bound when this line runs, so argument is cast and must
                // be non-null even if the list later turns out to be empty.
                showThenLoad(((app.ui.muv.SavedMuvFragment) target).progressBar, object, ((viewmodel.SavedMuvViewModel) argument)::loadFromCache);
                break;
            case 7:
                showThenLoad(((app.rallanor.MubPostSearchFragment) target).progressBar, object, ((app.viewmodel2.SavedPostsViewModel) argument)::loadSavedPosts);
                break;
            case 8:
                showThenLoad(((mic.ui.RecentMicFragment) target).progressBar, object, ((app.ui.viewmodel.PostListViewModel) argument)::loadPosts);
                break;
            case 4:
                RecentPostsFragment postsFragment = ((RecentPostsFragment) target);
                ArchivePostsViewModel viewModel = ((ArchivePostsViewModel) argument);
                feedItems = ((List<WorkInfo>) object);
                if (feedItems != null && !feedItems.isEmpty()) {
                    feedItem = feedItems.get(0);
                    b = feedItem.getState().isFinished();
                    if (!b) {
                        progressBar = postsFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar = postsFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // This runs on each finished notification, so two finished updates load
                        // the posts twice.
                        viewModel.loadPagedPosts();
                    }
                }
                break;
            // Any kind not listed above, including 5, casts target to RecentMuvFragment and
            // argument to RecentMuvViewModel.
            default:
                RecentMuvFragment muvFragment = ((RecentMuvFragment) target);
                RecentMuvViewModel pager = ((RecentMuvViewModel) argument);
                List<androidx.work.WorkInfo> infos = ((List<androidx.work.WorkInfo>) object);
                if (infos != null && !infos.isEmpty()) {
                    b = infos.get(0).getState().isFinished();
                    if (!b) {
                        progressBar = muvFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar = muvFragment.progressBar;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        pager.loadFromCache();
                    }
                }
                break;
        }

    }

    /**
     * Returns early on a null or empty list. Otherwise it sets the bar from the first WorkInfo and
     * runs load only when that work is finished. A first entry that is RUNNING makes the bar
     * VISIBLE and skips load, while SUCCEEDED or FAILED hides the bar and runs load.
     */
    private static void showThenLoad(View progressBar, Object workInfos, Runnable load) {
        List<WorkInfo> infos = (List<WorkInfo>) workInfos;
        if (infos == null || infos.isEmpty()) return;
        boolean finished = infos.get(0).getState().isFinished();
        // A null progress bar skips only the visibility change; load still runs when the work is
        // finished.
        if (progressBar != null) progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) load.run();
    }
}
