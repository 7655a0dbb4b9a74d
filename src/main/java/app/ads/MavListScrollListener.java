/*
 * Loads the next page of posts for a MavListFragment once its list has been scrolled to the bottom
 * and comes to rest. It skips the request while a pull-to-refresh or the load-more bar is showing,
 * or when the list holds less than one page. Otherwise it calls the view model's loadPosts with
 * the fragment's saved arguments if the device is online, or shows a no-network toast.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import ads.HttpHelper;
import ads.ModuleUtils;

public final class MavListScrollListener extends RecyclerView.OnScrollListener {

    public final MavListFragment fragment;

    public MavListScrollListener(MavListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) is false only at the bottom edge, so this runs once scrolling has
        // stopped there.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                return;
            }
            boolean isLoadingMore = fragment.loadMoreBar != null && fragment.loadMoreBar.getVisibility() == View.VISIBLE;
            
            if (!isLoadingMore && recyclerView.getAdapter() != null) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                
                SubModuleMav subModuleMav = ModuleUtils.getSubModuleMav(fragment.requireContext());
                // Page size is the configured postPerPage floored at 15, and 15 when there is no
                // sub-module: a configured 10 gives 15, while 20 stays 20.
                int postPerPage = 15;
                if (subModuleMav != null) {
                    postPerPage = subModuleMav.postPerPage;
                    if (postPerPage < 15) {
                        postPerPage = 15;
                    }
                }

                // A list shorter than one page gets no load-more request.
                if (itemCount >= postPerPage && (fragment.viewModel != null && fragment.savedArgs != null)) {
                    Context context = fragment.requireContext();
                    if (HttpHelper.isInternetConnected(context)) {
                        fragment.viewModel.loadPosts(fragment.savedArgs);
                    } else {
                        String msg = fragment.getString(R.string.error_msg_not_network_connection);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
