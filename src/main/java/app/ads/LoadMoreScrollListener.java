/*
 * Loads the next page of posts when the list is scrolled to its bottom and comes to rest. It reads
 * the holder fragment's refresh layout, load-more bar, adapter, view model and saved args. It
 * calls loadPosts only when no refresh or earlier load is showing and the list already holds a
 * full page. Without a network it shows a short toast instead.
 */
package app.ads;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import ads.HttpHelper;
import ads.ModuleUtils;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final NativeAdHolder fragment;

    public LoadMoreScrollListener(NativeAdHolder fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Both must hold: the list cannot scroll further down (direction 1) and the scroll state
        // is idle.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            NativeAdHolder frag = fragment;
            // A running pull-to-refresh blocks loading; a null layout counts as not refreshing.
            boolean isRefreshing = frag.swipeRefresh != null && frag.swipeRefresh.isRefreshing();
            if (!isRefreshing) {
                // A visible load-more bar means a page load is already under way, so a second one
                // is not started.
                boolean isLoadingMore = frag.loadMoreBar != null
                        && frag.loadMoreBar.getVisibility() == View.VISIBLE;
                if (!isLoadingMore && recyclerView.getAdapter() != null) {
                    int visibleItems = recyclerView.getAdapter().getItemCount();
                    SubModuleMav cfg = ModuleUtils.getSubModuleMav(frag.requireContext());
                    // The page size has a floor of 15. A postPerPage of 20 gives 20, while 10 or a
                    // null config gives 15. The adapter's full item count must reach this before
                    // loadPosts is called.
                    int threshold = (cfg != null && cfg.postPerPage >= 15)
                            ? cfg.postPerPage : 15;
                    if (visibleItems >= threshold
                            && frag.viewModel != null
                            && frag.errorView != null) {
                        if (HttpHelper.isInternetConnected(frag.requireContext())) {
                            frag.viewModel.loadPosts(frag.savedArgs);
                        } else {
                            String message =
                                    frag.getString(R.string.error_msg_not_network_connection);
                            Toast.makeText(frag.requireContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
}
