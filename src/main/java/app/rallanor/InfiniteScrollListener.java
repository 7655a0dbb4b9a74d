/*
 * Loads the next page of the host's results when the list settles at its bottom. Each idle event
 * that cannot scroll further down is checked against the host's two progress bars, the adapter
 * size and the page size. It then asks the view model for its current page, or shows a toast when
 * there is no connection.
 */
package app.rallanor;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mub.ModuleMub;

import ads.HttpHelper;

import ads.ModuleUtils;

public final class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    public final MubPostSearchFragment2 host;

    public InfiniteScrollListener(MubPostSearchFragment2 host) {
        this.host = host;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Direction 1 tests downward scrolling, so this runs only once the bottom is reached and
        // scrolling has stopped.
        if (!recyclerView.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            boolean loading = host.loadingProgressBar != null &&
                    host.loadingProgressBar.getVisibility() == View.VISIBLE;
            loading = loading || (host.loadMoreBar != null && host.loadMoreBar.getVisibility() == View.VISIBLE);
            // A visible progress bar means a load is already running, so no second request starts.
            if (loading) {
                return;
            }

            if (null == recyclerView.getAdapter()) {
                return;
            }
            final int size = recyclerView.getAdapter().getItemCount();

            // Page size is 15 unless the module's post count is 15 or more. A list shorter than
            // one page is treated as having no more pages, e.g. 12 items with page size 20 stop
            // here.
            int max_per_page = 15;
            final ModuleMub moduleMub = ModuleUtils.getModuleMub(host.requireContext());
            if (moduleMub != null && moduleMub.postPerPage >= max_per_page) {
                max_per_page = moduleMub.postPerPage;
            }
            if (size < max_per_page) {
                return;
            }

            if (host.viewModel != null) {
                if (HttpHelper.isInternetConnected(host.requireContext())) {
                    // The view model's own current page is passed, so which page comes next is
                    // decided there.
                    host.viewModel.loadPage(host.viewModel.currentPage);
                } else {
                    final String msg = host.getString(R.string.error_msg_not_network_connection);
                    Toast.makeText(host.requireContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
