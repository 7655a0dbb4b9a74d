/*
 * Triggers loading of the next page of posts for a grid fragment when the user stops scrolling at
 * the bottom of its list. Each scroll-state change walks a chain of guards on the owner fragment's
 * views and view model. Only when every guard passes is viewModel.loadMore() called with the
 * owner's bundle state; without a connection a short toast is shown instead.
 */
package app.ui.muv;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import ads.HttpHelper;
import ads.ModuleUtils;

public final class MuvLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final MuvGridFragment owner;

    public MuvLoadMoreScrollListener(MuvGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // recyclerview scroll to the bottom & scroll state idle
        if (recyclerView.canScrollVertically(1))
            return;

        if (newState != RecyclerView.SCROLL_STATE_IDLE)
            return;

        boolean isLoading = owner.swipeRefresh != null && owner.swipeRefresh.isRefreshing();
        if (isLoading)
            return;

        boolean isProgressVisible = owner.loadMoreProgress != null && owner.loadMoreProgress.getVisibility() == View.VISIBLE;
        if (isProgressVisible)
            return;

        if (recyclerView.getAdapter() == null)
            return;

        final int itemCount = recyclerView.getAdapter().getItemCount();

        final ModuleMuv muv = ModuleUtils.getModuleMuv(owner.requireContext());
        // The threshold is 15, or postPerPage when that is 15 or more: with postPerPage 20 a list
        // of 18 items never asks for more, while postPerPage 10 leaves the threshold at 15.
        int limitItem = 15;
        if (muv != null) {
            int postPerPage = muv.postPerPage;
            if (postPerPage >= 15) {
                limitItem = postPerPage;
            }
        }

        if (itemCount < limitItem)
            return;

        // load more
        if (owner.viewModel == null)
            return;

        if (owner.getBundleState() == null)
            return;

        if (HttpHelper.isInternetConnected(owner.requireContext())) {
            owner.viewModel.loadMore(owner.getBundleState());
        } else {
            final String msg = owner.getString(R.string.error_msg_not_network_connection);
            Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
