package app.observers;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import com.jalnenex.app.R;

import ads.HttpHelper;
import app.adapters.PostAdapter;
import app.ads.RelatedAdsFragment;
import app.rallanor.MavListFragment;
import app.rallanor.RelatedPostsAdFragment;
import app.rallanor.RelatedPostsFragment;

/**
 * Shared list observer. Kinds 7 and 12: the MAV and MUB (YouTube player) related lists' pages go to
 * their adapter. Kind 11: the MUB related list's progress while more load. Kind 13: the MUB
 * category list's refresh work (spinner while it runs; the error view with its message when it failed).
 */
public final class RefreshWorkObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public RefreshWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 7 || kind == 12) {
            PostAdapter adapter = kind == 7 ? ((RelatedAdsFragment) target).adapter : ((RelatedPostsFragment) target).adapter;
            if (value != null && adapter != null) adapter.differ.submitList((PagedList) value);
            return;
        }
        if (kind == 11) {
            List<WorkInfo> infos = (List<WorkInfo>) value;
            if (infos == null || infos.isEmpty()) return;
            if (infos.get(0).getState().isFinished()) ((RelatedPostsAdFragment) target).hideLoading();
            else ((RelatedPostsAdFragment) target).showLoading();
            return;
        }
        List<WorkInfo> infos = (List<WorkInfo>) value;
        if (infos == null || infos.isEmpty()) return;
        MavListFragment fragment = (MavListFragment) target;
        WorkInfo info = infos.get(0);
        if (!info.getState().isFinished()) {
            fragment.swipeRefresh.setRefreshing(true);
            fragment.recyclerView.showContent();
            return;
        }
        fragment.swipeRefresh.postOnAnimationDelayed(new androidx.activity.g(fragment, 18), 250L);
        if (info.getOutputData().getBoolean("is_has_failed", false)) {
            fragment.recyclerView.showError();
            ((TextView) fragment.errorView.findViewById(R.id.error_msg)).setText(HttpHelper.isInternetConnected(fragment.requireContext())
                    ? R.string.error : R.string.error_msg_not_network_connection);
        } else {
            fragment.recyclerView.showContent();
        }
    }
}
