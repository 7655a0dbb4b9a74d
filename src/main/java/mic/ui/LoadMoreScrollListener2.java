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
    public final void a(int newState, RecyclerView recyclerView) {
        // The next page is requested only when the list is idle at its bottom, no refresh spinner
        // is showing, the ad container is hidden and an adapter is set.
        if (recyclerView.canScrollVertically(1)
                || newState != 0 // only when SCROLL_STATE_IDLE
                || (fragment.swipeRefresh != null && fragment.swipeRefresh.c)
                || (fragment.adContainer != null && fragment.adContainer.getVisibility() == View.VISIBLE)
                || recyclerView.getAdapter() == null) {
            return;
        }

        int currentTotal = recyclerView.getAdapter().getItemCount();
        ModuleMic moduleMic = ModuleUtils.getModuleMic(fragment.e0());
        // The list must hold at least one full page before paging. The page size is the module's
        // postPerPage with a floor of 15: postPerPage 10 needs 15 items, while postPerPage 20
        // needs 20.
        int minPostsPerPage = 15;
        if (moduleMic != null && moduleMic.postPerPage >= 15) {
            minPostsPerPage = moduleMic.postPerPage;
        }
        if (currentTotal < minPostsPerPage || fragment.loader == null) {
            return;
        }
        if (fragment.errorView == null) {
            return;
        }

        if (HttpHelper.isNetworkAvailable(fragment.e0())) {
            fragment.loader.loadMore(fragment.errorView);
        } else {
            String errorMsg = fragment.B(R.string.error_msg_not_network_connection);
            Toast.makeText(fragment.e0(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
