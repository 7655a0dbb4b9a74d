package app.dispatch2;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.rewarded.BaseAdFragment;

/** Shared work observer. Kinds 6 and 11: the MAV and MUB (YouTube player) related refresh shows the list's progress while it runs; kind 12: the MUB list's load-more bar. */
public final class LoadMoreObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public LoadMoreObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) return;
        if (kind == 11) {
            app.rallanor.RelatedPostsFragment related = (app.rallanor.RelatedPostsFragment) target;
            if (infos.get(0).getState().isFinished()) related.hideLoading();
            else related.showLoading();
            return;
        }
        if (kind == 12) {
            View bar = ((app.rallanor.MavListFragment) target).progressBar;
            if (bar != null) bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
            return;
        }
        BaseAdFragment fragment = (BaseAdFragment) target;
        if (infos.get(0).getState().isFinished()) fragment.hideLoading();
        else fragment.showLoading();
    }
}
