/*
 * Either opens a settings link or tracks background work for a saved-posts screen, depending on
 * which interface the instance is registered under. As an observer it receives a list of WorkInfo
 * and looks only at the first entry. It shows the fragment's progress bar while that work runs,
 * and once the work is finished it hides the bar and asks the view model to load posts. target and
 * argument must match the casts of the method in use.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.work.WorkInfo;

import com.jalnenex.app.ui.activities.SettingsActivity;
import app.dispatch2.LoadMoreObserver;

import ads.ActivityUtils;
import mic.ui.SavedMicFragment;
import app.ui.viewmodel.PageListViewModel;

import java.util.List;
import java.util.ListIterator;
import android.database.sqlite.SQLiteDatabase;
import java.util.Set;

/**
 * Multi-purpose callback: target and argument take a different type for each interface method: a
 * settings link (kind 3) or the saved MIC posts' work (kind 4).
 */
public final class EventLoaderCallback implements Preference.OnPreferenceClickListener, Observer {
    public final int kind;
    public final Object target;
    public final Object argument;

    public EventLoaderCallback(Object a, int kind, Object b) {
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
        SavedMicFragment fragment = ((SavedMicFragment) target);
        PageListViewModel viewModel = ((PageListViewModel) argument);
        List<WorkInfo> feedItems = ((List<WorkInfo>) object);
        // A null or empty list leaves the progress bar as it is and loads nothing.
        if(feedItems != null && !feedItems.isEmpty()) {
            WorkInfo f = feedItems.get(0);
            // isFinished is true for succeeded, failed and cancelled work alike, so posts are
            // loaded after any of these end states.
            boolean b = f.getState().isFinished();
            if(!b){
                View progressBar = fragment.progressBar;
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }else{
                View progressBar = fragment.progressBar;
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
                viewModel.loadPosts();
            }

        }

    }
}
