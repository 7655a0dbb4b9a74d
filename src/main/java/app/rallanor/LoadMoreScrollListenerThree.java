/*
 * Triggers loading of the next page for MubStagGridFragment when the user stops scrolling at the
 * end of the list. Its checks read the fragment's swipeRefresh, progressBar, viewModel and
 * moduleArgs fields on every call.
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
public final class LoadMoreScrollListenerThree extends RecyclerView.OnScrollListener {

    public final MubStagGridFragment fragment;

    public LoadMoreScrollListenerThree(MubStagGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            View progressBar = fragment.progressBar;
            // No request is made while a refresh spins or the progress bar is visible, so
            // load-more does not start on top of a running load.
            if (!(swipeRefresh != null && swipeRefresh.isRefreshing())
                    && !(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    && recyclerView.getAdapter() != null) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                ModuleMub mub = ModuleUtils.getModuleMub(fragment.requireContext());
                // A page holds at least 15 posts
                int postPerPage = 15;
                // Values under 15 from the module config are ignored, while 30 would raise the
                // threshold to 30.
                if (mub != null && mub.postPerPage >= 15) {
                    postPerPage = mub.postPerPage;
                }
                // For example, 14 items against a threshold of 15 means no request. With 15 or
                // more, plus a view model and arguments, one request is allowed.
                if (itemCount >= postPerPage && fragment.viewModel != null && fragment.moduleArgs != null) {
                    if (HttpHelper.isInternetConnected(fragment.requireContext())) {
                        fragment.viewModel.enqueueModuleLoadMore(fragment.moduleArgs);
                    } else {
                        // When offline, the user gets a short toast instead of a queued request.
                        String message = fragment.getString(R.string.error_msg_not_network_connection);
                        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
