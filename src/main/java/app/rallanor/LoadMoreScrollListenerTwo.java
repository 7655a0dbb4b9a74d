package app.rallanor;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mub.ModuleMub;

import ads.HttpHelper;
import ads.ModuleUtils;

/**
 * Scroll listener that requests the next page once the list is scrolled to the end.
 * Guards: no double-loading (swipeRefresh + progressBar visibility check).
 */
public final class LoadMoreScrollListenerTwo extends RecyclerView.OnScrollListener {

    public final MavListFragment fragment;

    public LoadMoreScrollListenerTwo(MavListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fires only at the very end of the list and only once scrolling is idle. Any stop mid-list
     * does nothing.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            View progressBar = fragment.progressBar;
            // No request while the swipe layout's flag mRefreshing is set or the progress bar shows, which
            // keeps load-more from stacking on a running load.
            if (!(swipeRefresh != null && swipeRefresh.isRefreshing())
                    && !(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    && recyclerView.getAdapter() != null) {
                // Counted on the installed adapter, which is an ad loader when ads are active.
                int itemCount = recyclerView.getAdapter().getItemCount();
                ModuleMub mub = ModuleUtils.getModuleMub(fragment.requireContext());
                // A page holds at least 15 posts
                int postPerPage = 15;
                // Module values under 15 are ignored. For example, 12 gives 15 and 25 gives 25.
                if (mub != null && mub.postPerPage >= 15) {
                    postPerPage = mub.postPerPage;
                }
                // Fewer items than one page means no request.
                if (itemCount >= postPerPage && fragment.viewModel != null && fragment.moduleArgs != null) {
                    if (HttpHelper.isInternetConnected(fragment.requireContext())) {
                        fragment.viewModel.enqueueModuleLoadMore(fragment.moduleArgs);
                    } else {
                        String message = fragment.getString(R.string.error_msg_not_network_connection);
                        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
