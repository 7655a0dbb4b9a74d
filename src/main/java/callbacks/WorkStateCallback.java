/*
 * Observes work infos for the saved MUV screen and reads only the first info's state: while
 * unfinished the progress bar shows, and once finished it hides and the view model reloads.
 */
package callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ui.muv.SavedMuvFragment;
import viewmodel.SavedMuvViewModel;

/** Refresh-work steps, chosen by kind. 6: the saved MUV posts show progress while refreshed, then load. */
public final class WorkStateCallback implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;
    public final Object argument;

    public WorkStateCallback(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        // A null or empty list leaves the screen untouched.
        if (infos == null || infos.isEmpty()) return;
        SavedMuvFragment fragment = (SavedMuvFragment) target;
        // isFinished is true for succeeded, failed and cancelled work alike, so a failed refresh
        // also triggers the cache load.
        boolean finished = infos.get(0).getState().isFinished();
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) ((SavedMuvViewModel) argument).loadFromCache();
    }
}
