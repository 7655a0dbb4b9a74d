package androidx.fragment.app;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ui.viewmodel.PostListViewModel;
import mic.ui.RecentMicFragment;

/**
 * The app's refresh-work steps, chosen by id. 5: the MIC recent tab shows its progress while its
 * stored posts are refreshed, then loads them.
 */
public final class RecentMicRefreshObserver implements Observer<List<WorkInfo>> {
    private final Object target;
    private final int id;
    private final Object arg;

    public RecentMicRefreshObserver(Object target, int id, Object arg) {
        this.target = target;
        this.id = id;
        this.arg = arg;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) return;
        RecentMicFragment fragment = (RecentMicFragment) target;
        boolean finished = infos.get(0).getState().isFinished();
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) ((PostListViewModel) arg).loadPosts();
    }
}
