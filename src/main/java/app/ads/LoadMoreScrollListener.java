package app.ads;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import ads.HttpHelper;
import ads.ModuleUtils;

/**
 * Asks for the next page when scrolling stops at the bottom, but not while a refresh or load-more
 * is already showing.
 */
public final class LoadMoreScrollListener extends RecyclerView.r {
    public final NativeAdHolder fragment;

    public LoadMoreScrollListener(NativeAdHolder fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int newState, RecyclerView recyclerView) {
        // Both must hold: the list cannot scroll further down (direction 1) and the scroll state
        // is 0, RecyclerView's idle state.
        if (!recyclerView.canScrollVertically(1) && newState == 0) {
            NativeAdHolder frag = fragment;
            boolean isRefreshing = frag.swipeRefresh != null && frag.swipeRefresh.c;
            if (!isRefreshing) {
                boolean isLoadingMore = frag.loadMoreBar != null
                        && frag.loadMoreBar.getVisibility() == 0;
                if (!isLoadingMore && recyclerView.getAdapter() != null) {
                    int visibleItems = recyclerView.getAdapter().f();
                    SubModuleMav cfg = ModuleUtils.getSubModuleMav(frag.e0());
                    // The threshold is postPerPage with a floor of 15: 10 gives 15, 20 gives 20. A
                    // list shorter than that never loads more.
                    int threshold = (cfg != null && cfg.postPerPage >= 15)
                            ? cfg.postPerPage : 15;
                    if (visibleItems >= threshold
                            && frag.adapter != null
                            && frag.errorView != null) {
                        if (HttpHelper.isInternetConnected(frag.e0())) {
                            frag.adapter.loadMore(frag.errorView);
                        } else {
                            String message =
                                    frag.B(R.string.error_msg_not_network_connection);
                            // Duration 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(frag.e0(), message, 0).show();
                        }
                    }
                }
            }
        }
    }
}
