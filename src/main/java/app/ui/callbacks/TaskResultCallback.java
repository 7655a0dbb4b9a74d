/*
 * Either opens a settings link or tracks background work for the saved posts screen, depending on
 * which interface the instance is registered under. As an observer it reads only the first
 * WorkInfo of the list it receives. While that work runs it shows the fragment's progress bar, and
 * once the work is finished it hides the bar and asks the view model for its paged list. target
 * and argument must match the casts of the method in use.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.work.WorkInfo;

import com.jalnenex.app.ui.activities.SettingsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ads.ActivityUtils;
import app.ads.SavedMavFragment;
import app.viewmodel.AllPostsViewModel;

import java.util.List;
import android.graphics.Point;

/**
 * Multi-purpose callback; each interface method casts target and argument to its own types: a
 * settings link (kinds 1, 4, 5) or the saved MAV posts' work (kind 6).
 */
public final class TaskResultCallback implements Preference.OnPreferenceClickListener, Observer {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskResultCallback(Object object, int kind, Object args) {
        this.kind = kind;
        this.target = object;
        this.argument = args;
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
        SavedMavFragment fragment = ((SavedMavFragment) target);
        AllPostsViewModel viewModel = ((AllPostsViewModel) argument);
        List<WorkInfo> feedItems = ((List<WorkInfo>) object);
        // A null or empty list changes nothing: the bar keeps its state and no list is loaded.
        if(feedItems != null && !feedItems.isEmpty()) {
            WorkInfo f = feedItems.get(0);
            // isFinished covers succeeded, failed and cancelled work, so loadPagedList also runs
            // after failed work.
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
                viewModel.loadPagedList();
            }

        }

    }
}
