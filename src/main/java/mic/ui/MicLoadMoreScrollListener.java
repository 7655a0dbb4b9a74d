/*
 * Asks the search fragment's view model for another page when the list comes to rest at its
 * bottom. onScrollStateChanged runs a chain of guards over the owner fragment's bars, its adapter,
 * the module settings and the view model. If all pass, it calls loadPage, or it shows a no-network
 * toast when the device is offline.
 */
package mic.ui;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mic.ModuleMic;

import ads.HttpHelper;
import ads.ModuleUtils;
import app.ui.viewmodel.MicSearchViewModel;

public final class MicLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final MicSearchFragment owner;

    public MicLoadMoreScrollListener(MicSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Direction 1 is downward and state 0 is SCROLL_STATE_IDLE, so the method goes on only
        // once scrolling has stopped with nothing more below.
        if (recyclerView.canScrollVertically(1) || newState != 0) {
            return;
        }

        boolean isProgressVisible = false;
        boolean isLoadMoreVisible = false;

        View progress = this.owner.progressBar;
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            isProgressVisible = true;
        }

        View loadMore = this.owner.loadMoreBar;
        if (loadMore != null && loadMore.getVisibility() == View.VISIBLE) {
            isLoadMoreVisible = true;
        }

        // A visible bar means a load is already showing, so no second request starts.
        if (isProgressVisible || isLoadMoreVisible) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            return;
        }

        int itemCount = recyclerView.getAdapter().getItemCount();

        // The threshold is 15 unless postPerPage is at least 15. With postPerPage 20 the list
        // needs 20 items; with postPerPage 10 it still needs 15.
        int minThreshold = 15;
        ModuleMic mic = ModuleUtils.getModuleMic(this.owner.requireContext());
        if (mic != null) {
            int perPage = mic.postPerPage;
            if (perPage >= 15) {
                minThreshold = perPage;
            }
        }

        if (itemCount < minThreshold) {
            return;
        }

        if (this.owner.viewModel == null) {
            return;
        }

        if (HttpHelper.isInternetConnected(this.owner.requireContext())) {
            MicSearchViewModel vm = this.owner.viewModel;
            // Passes the page number stored in the view model as it stands.
            vm.loadPage(vm.page);
        } else {
            String errorMessage = this.owner.getString(R.string.error_msg_not_network_connection);
            Toast.makeText(this.owner.requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
