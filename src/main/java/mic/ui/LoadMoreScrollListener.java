/*
 * Requests the next page of posts for an OptionsFragment when its list stops scrolling at the
 * bottom. Each idle event at the end of the list checks the fragment's refresh and load-more
 * indicators and compares the adapter's item count with a page-size threshold from the mic module
 * settings. It then either calls the view model's loadMoreMicPosts with the fragment's module
 * arguments or, without a connection, shows a toast.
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

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final OptionsFragment fragment;

    public LoadMoreScrollListener(final OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {

        // Load the next page once the list is scrolled to the bottom
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {

            boolean isRefreshing;

            isRefreshing = fragment.swipeRefreshLayout != null && fragment.swipeRefreshLayout.isRefreshing();

            boolean isLoadingNext;

            isLoadingNext = fragment.loadMoreProgress != null && fragment.loadMoreProgress.getVisibility() == View.VISIBLE;

            // A running pull-to-refresh or a visible load-more progress view skips this event, so
            // repeated idle events at the bottom don't start a second load.
            if (!isRefreshing && !isLoadingNext && recyclerView.getAdapter() != null) {

                final int totalItemCount = recyclerView.getAdapter().getItemCount();

                // The threshold floor is 15: a configured postPerPage of 20 raises it to 20, while
                // 10 leaves it at 15.
                int perPageThreshold = 15;

                ModuleMic moduleConfigs = ModuleUtils.getModuleMic(fragment.requireContext());

                if (moduleConfigs != null && moduleConfigs.postPerPage >= 15) {
                    perPageThreshold = moduleConfigs.postPerPage;
                }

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
