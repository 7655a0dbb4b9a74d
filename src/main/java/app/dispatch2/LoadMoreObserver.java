package app.dispatch2;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.rewarded.BaseAdFragment;
import mic.ui.MicSearchFragment;

/**
 * A list's data or work observer, chosen by kind. 10: the MIC search results into their adapter;
 * 12: the MUB category list's load-more bar while its load-more work runs; any other: a related
 * list's refresh or load-more work (MAV 6, MUB 11, MUV 14, 15, 16; the list's progress while it runs).
 */
public final class LoadMoreObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public LoadMoreObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 10) {
            if (value != null) ((MicSearchFragment) target).adapter.differ.submitList((PagedList) value);
            return;
        }
        List<WorkInfo> infos = (List<WorkInfo>) value;
        if (infos == null || infos.isEmpty()) return;
        if (kind == 12) {
            View bar = ((app.rallanor.MavListFragment) target).progressBar;
            if (bar != null) bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
            return;
        }
        if (infos.get(0).getState().isFinished()) ((BaseAdFragment) target).hideLoading();
        else ((BaseAdFragment) target).showLoading();
    }
}
