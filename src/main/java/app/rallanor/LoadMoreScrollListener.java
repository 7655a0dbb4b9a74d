/*
 * Asks ArticleFragment's view model for the next page when a scroll comes to rest at the bottom of
 * the list. It reads the fragment's swipe layout, progress bar, view model and arguments on every
 * call, so the fragment must set those fields before a request can go out.
 */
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
public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final ArticleFragment fragment;

    public LoadMoreScrollListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) is false only when no more content lies below, so this branch
        // runs at the bottom once scrolling is idle.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            View progressBar = fragment.progressBar;
            if (!(swipeRefresh != null && swipeRefresh.isRefreshing())
                    && !(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    && recyclerView.getAdapter() != null) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                ModuleMub mub = ModuleUtils.getModuleMub(fragment.requireContext());
                // A page holds at least 15 posts
                int postPerPage = 15;
                // Configured values under 15 are ignored: a postPerPage of 10 stays 15, and 20
                // becomes 20.
                if (mub != null && mub.postPerPage >= 15) {
                    postPerPage = mub.postPerPage;
                }
                // A list with fewer items than one page, for example 12 against 15, requests
                // nothing. If the attached adapter wraps posts with ads, its count includes the ad
                // rows.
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
