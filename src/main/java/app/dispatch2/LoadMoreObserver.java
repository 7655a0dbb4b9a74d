package app.dispatch2;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.rewarded.BaseAdFragment;
import mic.ui.MicSearchFragment;

/**
 * A list's data or work observer, chosen by kind. 10: the MIC search results into their adapter;
 * any other: a related MUV list's refresh or load-more work (14, 15, 16; the list's progress while it
 * runs).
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
        if (infos.get(0).getState().isFinished()) ((BaseAdFragment) target).hideLoading();
        else ((BaseAdFragment) target).showLoading();
    }
}
