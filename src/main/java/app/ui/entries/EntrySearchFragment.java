/*
 * Searches stored entries and shows the matches as a paged list. The query comes from saved state,
 * then from the arguments, and later from the toolbar search field. Each search drops the previous
 * LiveData's observers and builds a fresh paged list, so only the latest query feeds the adapter.
 * Item taps run on a single-thread executor, and a preference listener is registered only between
 * onResume and onPause.
 */
package app.ui.entries;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;

import adapters.RelatedAdapter;
import ads.AppPrefs;
import ads.ThreadPools;
import app.config.SortedItem;
import app.player.SettingsChangeListener;
import app.richinput.CallbackDispatcher;
import app.tasks.TaskRunnable;

/**
 * Search of the stored feed entries: the toolbar's search field filters them by title and text
 * (FeedEntryDao.search, paged into the list by CallbackDispatcher 5); a tap opens the entry
 * (app.tasks.TaskRunnable 12). An initial query may come in the arguments (search_query).
 */
public class EntrySearchFragment extends Fragment implements RelatedAdapter.ItemListener, MenuProvider {
    public static final int UNUSED_INDEX = 0;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Holds the trimmed last query, saved across recreation under search_query.
     */
    public String searchQuery;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public RelatedAdapter pagingHolder;
    public final SearchTrigger searchTrigger = new SearchTrigger();
    /**
     * Registered in onResume and removed in onPause, so it receives changes only while the
     * fragment is in front.
     */
    public final SettingsChangeListener scrollListener = new SettingsChangeListener(this, 1);
    private final ThreadPools taskRunner = new ThreadPools();
    private View emptyView;
    private LiveData<PagedList<SortedItem>> results;

    /** Searches the text the search field holds (FocusChangeListener 0 on focus). */
    public final class SearchTrigger {
        public void submitSearch() {
            // Runs search again with the stored query.
            search(searchQuery);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_search, container, false);
        recyclerView = view.findViewById(R.id.entry_list);
        emptyView = view.findViewById(R.id.empty_view);
        pagingHolder = new RelatedAdapter(requireContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(pagingHolder);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Saved state wins over the arguments, so a recreated fragment keeps a query typed after
        // it was opened.
        searchQuery = savedInstanceState != null ? savedInstanceState.getString("search_query")
                : getArguments() != null ? getArguments().getString("search_query") : null;
        // An absent query makes search return at once, leaving the list empty until a search is
        // submitted.
        search(searchQuery);
        // Tied to the view lifecycle, so the menu provider is removed with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", searchQuery);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), scrollListener);
    }

    @Override
    public void onPause() {
        AppPrefs.unregisterPreferenceListener(requireContext(), scrollListener);
        super.onPause();
    }

    public void search(String query) {
        // A view is required because the observer below uses the view lifecycle owner; empty or
        // null queries are ignored.
        if (TextUtils.isEmpty(query) || getView() == null) return;
        // Trimmed, so "  news " is searched and saved as "news".
        searchQuery = query.trim();
        // Without this step, an earlier query's list would keep being sent to the adapter.
        if (results != null) results.removeObservers(getViewLifecycleOwner());
        // Pages hold 20 rows without placeholders, so the list grows only with rows already
        // loaded.
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setEnablePlaceholders(false).build();
        results = new LivePagedListBuilder<>(((MyApplication) requireContext().getApplicationContext()).getRepository()
                .database.logDao().search(searchQuery), config).build();
        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        results.observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 5));
        ((RecyclerEmptyErrorView) recyclerView).setEmptyView(emptyView);
    }

    @Override
    public void onItemClick(SortedItem entry) {
        // Opening an entry runs off the main thread, one tap at a time in order.
        taskRunner.singleThreadExecutor.execute(new TaskRunnable(this, 12, entry));
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item == null) return;
        // Expanding the item shows the search field open at once.
        item.expandActionView();
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action.
                search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; results
                // change only on submit.
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeListener(0, this));
        // Passing false sets the text without submitting, so the restored query is not searched
        // twice.
        if (!TextUtils.isEmpty(searchQuery)) searchView.setQuery(searchQuery, false);
        // Focus is cleared so the field is not left focused after the menu is built.
        searchView.clearFocus();
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Returning false leaves every menu item to other handlers.
        return false;
    }
}
