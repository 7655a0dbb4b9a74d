/*
 * A WorkInfo observer bound to a RecentMavFragment. Each update shows the fragment's progress bar
 * while the first work item runs and hides it once that item has finished. After finishing, it
 * asks the CategoryPostsViewModel passed as argument to load its posts.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import app.ads.RecentMavFragment;
import app.viewmodel.CategoryPostsViewModel;

import java.util.List;

/** Shared callback; kind 2 follows the MAV recent refresh work: progress while it runs, then the stored posts load. */
public final class TwitterClickListener implements Observer {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TwitterClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onChanged(Object object) {
        // The kind is not read; target and argument are cast directly.
        RecentMavFragment fragment = (RecentMavFragment) target;
        List<WorkInfo> infos = (List<WorkInfo>) object;
        if (infos == null || infos.isEmpty()) return;
        boolean finished = infos.get(0).getState().isFinished();
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        // Finished includes failed and cancelled work, and each later finished update loads the
        // posts again.
        if (finished) ((CategoryPostsViewModel) argument).loadPosts();
    }
}
