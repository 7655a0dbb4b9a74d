/*
 * Starts loading the next page of mic posts once the list is idle at its bottom, using the
 * fragment's view model and module arguments. It does nothing while a pull-to-refresh or load-more
 * indicator is showing, or when the adapter is missing or holds less than one page. It also does
 * nothing when the view model or arguments are null. With no network it shows a toast instead of
 * loading.
 */
package mic.ui;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ads.HttpHelper;
import ads.ModuleUtils;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mic.ModuleMic;

/**
 * Asks PrefsListFragment for the next page when the list is scrolled to the bottom.
 */
public final class LoadMoreScrollListener2 extends RecyclerView.OnScrollListener {
    public final PrefsListFragment fragment;

    public LoadMoreScrollListener2(PrefsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (recyclerView.canScrollVertically(1)
                || newState != 0 // only when SCROLL_STATE_IDLE
                || (fragment.swipeRefreshLayout != null && fragment.swipeRefreshLayout.isRefreshing())
                || (fragment.loadMoreProgress != null && fragment.loadMoreProgress.getVisibility() == View.VISIBLE)
                || recyclerView.getAdapter() == null) {
            return;
        }

        int currentTotal = recyclerView.getAdapter().getItemCount();
        ModuleMic moduleMic = ModuleUtils.getModuleMic(fragment.requireContext());
        // The page size is at least 15: a module postPerPage of 10 leaves it at 15, while 20
        // raises it to 20.
        int minPostsPerPage = 15;
        if (moduleMic != null && moduleMic.postPerPage >= 15) {
            minPostsPerPage = moduleMic.postPerPage;
        }
        // A list shorter than one page is not extended, so 12 items against a page of 15 trigger
        // no load.
        if (currentTotal < minPostsPerPage || fragment.viewModel == null) {
            return;
        }
        if (fragment.moduleArgs == null) {
            return;
        }

        if (HttpHelper.isInternetConnected(fragment.requireContext())) {
            fragment.viewModel.loadMoreMicPosts(fragment.moduleArgs);
        } else {
            String errorMsg = fragment.getString(R.string.error_msg_not_network_connection);
            Toast.makeText(fragment.requireContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
