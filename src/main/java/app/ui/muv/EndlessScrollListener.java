/*
 * Loads the next page of search results when the list is scrolled to its bottom and comes to rest.
 * It reads the owning search fragment's two loading views, the adapter size and the module's page
 * size, and asks the fragment's view model for its nextPage only when neither loading view is
 * showing and at least one full page is listed. With no network connection it shows a short toast
 * and loads nothing.
 */
package app.ui.muv;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import ads.HttpHelper;
import ads.ModuleUtils;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public final IxraRenSearchFragment fragment;

    public EndlessScrollListener(IxraRenSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) turns false once the bottom edge is reached, and requiring
        // SCROLL_STATE_IDLE makes this fire when the scroll stops rather than during it.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            View v = fragment.progressIndicator;
            boolean isLoading = false;
            if (v != null && v.getVisibility() == View.VISIBLE) {
                isLoading = true;
            }
            if (!isLoading) {
                View v2 = fragment.loadMoreBar;
                boolean isLoadingMore = false;
                if (v2 != null && v2.getVisibility() == View.VISIBLE) {
                    isLoadingMore = true;
                }
                if (!isLoadingMore) {
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getItemCount();
                        ModuleMuv muvModule = ModuleUtils.getModuleMuv(fragment.requireContext());
                        // A full page is the module's postPerPage, but anything under 15 falls
                        // back to 15: postPerPage 10 gives 15 and 24 gives 24, and a list shorter
                        // than that is not extended.
                        int expectedCount = 15;
                        if (muvModule != null && muvModule.postPerPage >= 15) {
                            expectedCount = muvModule.postPerPage;
                        }
                        if (count >= expectedCount && fragment.viewModel != null) {
                            if (HttpHelper.isInternetConnected(fragment.requireContext())) {
                                fragment.viewModel.loadPage(fragment.viewModel.nextPage);
                            } else {
                                String msg = fragment.getString(R.string.error_msg_not_network_connection);
                                Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }
}
