package work;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import com.jalnenex.app.R;

import java.util.List;

import ads.HttpHelper;
import app.ads.rewarded.BaseAdFragment;
import app.rallanor.MavListFragment;
import app.ui.muv.MuvGridFragment;

/**
 * A list's observer picked by kind: 7, 10, 12, 15, 18 its paged posts into the adapter (MAV and MUB
 * related, MIC recent, MUV related, MUV search); 5, 11, 16 a related list's work (loading view while
 * it runs); 13 the MUB category list's refresh work (spinner, then the list or the error view); 14
 * the MUB search's and 17 the MUV category grid's load-more work (their bars); 19 the MUV web search
 * work (its results or the empty state).
 */
public final class RefreshWorkObserver implements Observer {
    public final Object target;
    public final int kind;

    public RefreshWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 7 -> ((app.ads.RelatedAdsFragment) target).adapter.differ.submitList((PagedList) value);
            case 10 -> ((mic.ui.RecentMicFragment) target).adapter.differ.submitList((PagedList) value);
            case 12 -> ((app.rallanor.RelatedPostsFragment) target).adapter.differ.submitList((PagedList) value);
            case 15 -> ((app.ui.muv.RelatedMuvFragment) target).adapter.differ.submitList((PagedList) value);
            case 18 -> ((app.ui.muv.IxraRenSearchFragment) target).adapter.differ.submitList((PagedList) value);
            default -> {
                List<WorkInfo> infos = (List<WorkInfo>) value;
                if (infos == null || infos.isEmpty()) return;
                WorkInfo info = infos.get(0);
                boolean running = !info.getState().isFinished();
                if (kind == 13) {
                    MavListFragment f = (MavListFragment) target;
                    f.swipeRefresh.setRefreshing(running);
                    if (running || !info.getOutputData().getBoolean("is_has_failed", false)) {
                        f.recyclerView.showContent();
                    } else {
                        f.recyclerView.showError();
                        ((TextView) f.errorView.findViewById(R.id.error_msg)).setText(HttpHelper.isInternetConnected(f.requireContext())
                                ? R.string.error : R.string.error_msg_not_network_connection);
                    }
                } else if (kind == 19) {
                    app.ui.muv.IxraRenSearchFragment f = (app.ui.muv.IxraRenSearchFragment) target;
                    f.hasNoResults = info.getOutputData().getBoolean("no_results_found", false);
                    f.hasLoadError = info.getOutputData().getBoolean("is_has_failed", false);
                    if (f.progressIndicator != null) f.progressIndicator.setVisibility(running ? View.VISIBLE : View.GONE);
                    if (!running) f.updateEmptyState();
                } else if (kind == 14 || kind == 17) {
                    View bar = kind == 14 ? ((app.rallanor.MubPostSearchFragment2) target).loadMoreBar : ((MuvGridFragment) target).loadMoreProgress;
                    if (bar != null) bar.setVisibility(running ? View.VISIBLE : View.GONE);
                } else if (running) {
                    ((BaseAdFragment) target).showLoading();
                } else {
                    ((BaseAdFragment) target).hideLoading();
                }
            }
        }
    }
}
