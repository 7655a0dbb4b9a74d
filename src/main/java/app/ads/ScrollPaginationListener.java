/*
 * Fetches the next page of ads when the list is scrolled to the bottom and comes to rest. It does
 * nothing while the host's progress bar or loadMoreBar is visible, when the list holds fewer items
 * than a page, or when the host has no adLoader. With no network connection it shows a toast
 * instead of loading.
 */
package app.ads;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import ads.HttpHelper;

import ads.ModuleUtils;

public final class ScrollPaginationListener extends RecyclerView.OnScrollListener {
    /**
     * Fragment whose progress bars, settings and adLoader decide whether a page is fetched.
     */
    public final AdListFragment host;

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int fullPage = 1;
        // Reached the bottom and the list is idle
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            AdListFragment fragment = this.host;
            boolean loading = fragment.progressBar != null && fragment.progressBar.getVisibility() == View.VISIBLE;
            if (!loading) {
                View view = fragment.loadMoreBar;
                if ((view == null || view.getVisibility() != View.VISIBLE ? 0 : 1) == 0 && recyclerView.getAdapter() != null) {
                    int position = recyclerView.getAdapter().getItemCount();
                    SubModuleMav mavSubModuleMav = ModuleUtils.getSubModuleMav(fragment.requireContext());
                    // Page size is 15 unless the sub-module sets postPerPage to 15 or more:
                    // postPerPage 10 stays 15, while 20 gives 20.
                    int pageSize = 15;

                    if (mavSubModuleMav != null) {
                        int postPerPage = mavSubModuleMav.postPerPage;
                        if (postPerPage >= 15) {
                            pageSize = postPerPage;
                        }
                    }
                    // Fewer items than one page, e.g. 12 against a page of 15, is taken as the end
                    // of the list.
                    if (position < pageSize) {
                        fullPage = 0;
                    }
                    if (fullPage == 0 || fragment.adLoader == null) {
                        return;
                    }
                    if (HttpHelper.isInternetConnected(fragment.requireContext())) {
                        // The page number comes from the loader's own nextPage.
                        fragment.adLoader.loadMore(fragment.adLoader.nextPage);
                    } else {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public ScrollPaginationListener(AdListFragment fragment) {
        this.host = fragment;
    }
}
