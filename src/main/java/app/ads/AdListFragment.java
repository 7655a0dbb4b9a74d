/*
 * Runs a post search screen: the query typed into the host activity's toolbar search view goes to
 * MavSearchViewModel, which pages its results into PostAdapter, while two WorkManager tags report
 * the refresh and load-more work. onViewCreated wires the list, the observers and the menu
 * provider, and onPrepareMenu configures the search view each time the menu is prepared.
 * onSearchWork and updateEmptyState turn finished work output into the spinner and the not-found
 * view. A tap turns the post into a bundle kept in pendingBundle, and openPost then picks the
 * activity by format and player.
 */
package app.ads;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;

import java.util.List;

import ads.AppPrefs;
import ads.HttpHelper;
import ads.ModuleUtils;
import app.adapters.PostAdapter;
import app.dispatch2.CallbackHandler;
import app.listeners.MultiPrefsChangeListener;
import app.model.settings.SettingsRecordE;
import app.ui.base.BasePremiumActivity;
import app.ui.listeners.OptionClickListener;
import app.viewmodel.MavSearchViewModel;

/** MAV search (MavPostListSearchActivity): the query from the toolbar's search view, results paged by MavSearchViewModel. */
public class AdListFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener, MenuProvider {
    public static final int DEFAULT_FLAGS = 0;
    public MavSearchViewModel adLoader;
    public PostAdapter adapter;
    public RecyclerView recyclerView;
    public SearchView searchView;
    public View emptyView;
    public ProgressBar progressBar;
    public ProgressBar loadMoreBar;
    public String searchQuery;
    public Bundle pendingBundle;
    public boolean interstitialFailed;
    public boolean hasNoResults;
    public boolean hasNetworkError;
    /**
     * Registered in onResume and removed in onPause, so preference changes reach this fragment
     * only while it is resumed.
     */
    public final MultiPrefsChangeListener prefsListener = new MultiPrefsChangeListener(this, 4);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_search, container, false);
        recyclerView = view.findViewById(R.id.rvMavList);
        progressBar = view.findViewById(R.id.progress_bar);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.result_not_found);
        view.findViewById(R.id.retrySearchButton).setOnClickListener(new OptionClickListener(this, 7));
        adapter = new PostAdapter(requireContext(), this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollPaginationListener(this));
        adLoader = new ViewModelProvider(this).get(MavSearchViewModel.class);
        adLoader.pagedList.observe(getViewLifecycleOwner(), new CallbackHandler(this, 8));
        adLoader.workManager.getWorkInfosByTagLiveData("mav_post_search_refresh_work").observe(getViewLifecycleOwner(), this::onSearchWork);
        adLoader.workManager.getWorkInfosByTagLiveData("mav_post_search_load_more_work").observe(getViewLifecycleOwner(),
                infos -> loadMoreBar.setVisibility(infos.isEmpty() || infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE));
        // Tied to the view lifecycle, so the provider is removed when the view is destroyed and is
        // not added twice when the view is recreated.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onPause() {
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the query so that onViewStateRestored can put it back after recreation.
        outState.putString("search_query", searchQuery);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A missing key restores an empty query, which onPrepareMenu then leaves out of the search
        // view.
        if (savedInstanceState != null) searchQuery = savedInstanceState.getString("search_query", "");
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
    }

    /** The activity's search view: kept expanded (collapsing leaves the screen), submits trimmed queries. */
    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item == null) return;
        // Expanded on every prepare, so the search field is open as soon as the screen shows.
        item.expandActionView();
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(@NonNull MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(@NonNull MenuItem menuItem) {
                // Collapsing the search view closes the whole screen; returning false keeps the
                // item from collapsing in the meantime.
                requireActivity().finish();
                return false;
            }
        });
        searchView = (SearchView) item.getActionView();
        if (searchView == null) return;
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Surrounding spaces are trimmed before the length check in search, so " a "
                // counts as one character and is ignored.
                search(query.trim());
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default behaviour; only a submit starts a
                // search.
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 0));
        // Puts the restored query back without submitting it, because the false flag skips
        // onQueryTextSubmit.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    /** Queries of two characters or more start a new search. */
    public void search(String query) {
        // Example: "a" returns at once and keeps the old query and results; "ab" replaces
        // searchQuery and hides the not-found view before the view model searches.
        if (TextUtils.isEmpty(query) || query.length() < 2) return;
        searchQuery = query;
        emptyView.setVisibility(View.GONE);
        adLoader.search(query);
    }

    public void onSearchWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) return;
        WorkInfo info = infos.get(0);
        // While the first refresh work is still running, only the spinner shows; its output is
        // read once it is finished, whether it succeeded, failed or was cancelled.
        if (!info.getState().isFinished()) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        // Both flags default to false when the worker left no such output, and then the not-found
        // view stays as it is.
        hasNoResults = info.getOutputData().getBoolean("no_results_found", false);
        hasNetworkError = info.getOutputData().getBoolean("is_has_failed", false);
        updateEmptyState();
    }

    /** No results, or a failed search with nothing listed, shows the not-found view with its message. */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        // The spinner always hides, but the not-found view shows only when the list is empty and a
        // flag is set: zero items with hasNetworkError true show the error text and the retry
        // button, while five items with either flag change nothing.
        if (adapter.getItemCount() > 0 || !(hasNoResults || hasNetworkError)) return;
        emptyView.setVisibility(View.VISIBLE);
        TextView msg1 = emptyView.findViewById(R.id.msg_1);
        TextView msg2 = emptyView.findViewById(R.id.msg_2);
        View retry = emptyView.findViewById(R.id.retrySearchButton);
        // When both flags are set, the no-results message wins over the network error.
        if (hasNoResults) {
            msg1.setText(R.string.search_no_results);
            msg2.setText(R.string.search_try_different_keywords);
            msg2.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } else {
            // A generic error when online, otherwise a no-connection message; the second line
            // turns invisible but keeps its space.
            msg1.setText(HttpHelper.isInternetConnected(requireContext()) ? R.string.error : R.string.error_msg_not_network_connection);
            msg2.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.VISIBLE);
        }
    }

    /** A tap opens the result after a ready interstitial closes, else at once. */
    @Override
    public void onItemClick(int position) {
        // Items are cast to SettingsRecordE; a null item, such as a placeholder not yet loaded, is
        // ignored.
        SettingsRecordE post = (SettingsRecordE) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = ModuleUtils.toBundle(post);
        // The bundle is kept in pendingBundle so it can be opened once the interstitial is gone;
        // with no ready ad, the post opens now.
        if (!showReadyInterstitial()) openPost(pendingBundle);
    }

    /** Audio and video open the player "m_module_player" names (Exo by default), other formats the detail screen. */
    public void openPost(Bundle bundle) {
        Intent intent = new Intent().putExtra("i_bundle", bundle).putExtra("is_go_home", goHome);
        String format = bundle.getString("format", "");
        String player = bundle.getString("m_module_player", "");
        // Format and player match without regard to case; a missing player value falls through to
        // the Exo player for audio and video.
        if (!format.equalsIgnoreCase("audio") && !format.equalsIgnoreCase("video")) {
            startActivityGated(intent, PostDetailActivity.class, bundle);
        } else if ("WEB".equalsIgnoreCase(player)) {
            startActivityGated(intent, MavPlayerWebActivity.class, bundle);
        } else if ("WEB_FS".equalsIgnoreCase(player)) {
            startActivityGated(intent, ModuleWebViewActivity.class, bundle);
        } else if ("YT".equalsIgnoreCase(player)) {
            startActivityGated(intent, MavPlayerYoutubeWebActivity.class, bundle);
        } else {
            startActivityGated(intent, MavPlayerExoActivity.class, bundle);
        }
        // Cleared after the launch, so a stale bundle is not opened a second time.
        pendingBundle = null;
    }
}
