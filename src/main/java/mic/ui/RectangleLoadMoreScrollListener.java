/*
 * Requests more posts for a MicPostListFragment when its list comes to rest at the bottom. On each
 * idle event with no further downward scroll, it skips work while swipeRefresh is refreshing or
 * loadMoreProgress is visible, and derives a minimum item count from the mic module settings. If
 * the device is online it then calls the view model's loadMoreMicPosts with the fragment's module
 * arguments; otherwise it shows a no-network toast.
 */
package mic.ui;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mic.ModuleMic;

import ads.HttpHelper;
import ads.ModuleUtils;

public final class RectangleLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final MicPostListFragment fragment;

    public RectangleLoadMoreScrollListener(final MicPostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {

        // Load the next page once the list is scrolled to the bottom
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {

            boolean isRefreshing;

            isRefreshing = fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing();

            boolean isLoadingNext;

            isLoadingNext = fragment.loadMoreProgress != null && fragment.loadMoreProgress.getVisibility() == View.VISIBLE;

            if (!isRefreshing && !isLoadingNext && recyclerView.getAdapter() != null) {

                final int totalItemCount = recyclerView.getAdapter().getItemCount();

                // postPerPage replaces this value only when it is at least 15, so the threshold
                // never drops below 15.
                int perPageThreshold = 15;

                ModuleMic moduleConfigs = ModuleUtils.getModuleMic(fragment.requireContext());

                if (moduleConfigs != null && moduleConfigs.postPerPage >= 15) {
                    perPageThreshold = moduleConfigs.postPerPage;
                }

                // With 12 items against a threshold of 15, nothing is requested, and a missing
                // view model or missing module arguments also skips the load.
                if (totalItemCount >= perPageThreshold && fragment.viewModel != null && fragment.moduleArgs != null) {

                    if (HttpHelper.isInternetConnected(fragment.requireContext())) {

                        this.fragment.viewModel.loadMoreMicPosts(fragment.moduleArgs);
                    } else {

                        String message = fragment.getString(R.string.error_msg_not_network_connection);

                        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }


}
