package app.dispatch2;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.rewarded.BaseAdFragment;

/**
 * Observer picked by kind: 4, 6, 11, 14, 15, 16 a related list's refresh or load-more work (its loading view
 * while the work runs); 10 the MIC search's paged results; 12 the MUB category list's load-more work
 * (its bar).
 */
public final class LoadMoreObserver implements Observer {
    public final Object target;
    public final int kind;

    public LoadMoreObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 10) {
            ((mic.ui.MicSearchFragment) target).adapter.differ.submitList((PagedList) value);
            return;
        }
        List<WorkInfo> infos = (List<WorkInfo>) value;
        if (infos == null || infos.isEmpty()) return;
        boolean running = !infos.get(0).getState().isFinished();
        if (kind == 12) {
            View bar = ((app.rallanor.MavListFragment) target).progressBar;
            if (bar != null) bar.setVisibility(running ? View.VISIBLE : View.GONE);
        } else if (running) {
            ((BaseAdFragment) target).showLoading();
        } else {
            ((BaseAdFragment) target).hideLoading();
        }
    }
}
