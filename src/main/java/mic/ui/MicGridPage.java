/*
 * Base for the MIC category pages: a subclass passes its layout and list id, and these final
 * lifecycle methods run the shared flow. onCreate takes moduleArgs from the arguments,
 * onCreateView binds the views and builds the PostAdapter, and onViewCreated calls setUpList,
 * creates the view model, loads posts for moduleArgs and then calls observe with its module_id. A
 * tap passes through pendingBundle and possibly an interstitial before openPost. Pull to refresh
 * and the retry button both end in loadPosts. The subclass sets prefsListener, which is registered
 * on each resume.
 */
package mic.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;

import ads.ActivityUtils;
import ads.AppPrefs;
import app.adapters.PostAdapter;
import app.ui.base.BasePremiumActivity;
import app.ui.viewmodel.ClearCachedPostsTask;
import app.ui.viewmodel.MicPostViewModel;
import model.MicEntry;
import app.nativeads.NativeAdLoader;

/**
 * What the MIC category pages for the GRID (OptionsFragment) and STAGGERED_GRID (PrefsListFragment)
 * layouts share: the paged posts, pull to refresh, retry, load more and opening a tapped post, as in
 * MicPostListFragment.
 */
public abstract class MicGridPage<V extends RecyclerView> extends BasePremiumActivity implements
        SwipeRefreshLayout.OnRefreshListener, PostAdapter.OnItemClickListener {

    public static final int DEFAULT_FLAG = 0;

    public MicPostViewModel viewModel;
    public PostAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public V recyclerView;
    public ProgressBar loadMoreProgress;
    public View emptyView;
    public View errorView;
    public Bundle moduleArgs;
    /**
     * The arguments of the post tapped last, held while an interstitial shows; openPost clears it.
     */
    public Bundle pendingBundle = null;
    public NativeAdLoader nativeAdLoader;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * layout is inflated in onCreateView, and listId names the RecyclerView inside it that becomes
     * recyclerView.
     */
    private final int layout;
    private final int listId;

    protected MicGridPage(int layout, int listId) {
        this.layout = layout;
        this.listId = listId;
    }

    /** Shows the post adapter, with native ads between the posts when config asks for them. */
    protected abstract void setUpList();

    /** Observes the posts and the category's refresh and load-more work. */
    protected abstract void observe(int moduleId);

    /** Stops the refresh spinner. */
    protected abstract Runnable stopRefreshing();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            moduleArgs = getArguments();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layout, container, false);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout_mic);
        recyclerView = root.findViewById(listId);
        loadMoreProgress = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);
        // Retry takes the same path as pull to refresh, so paging is reset before the reload.
        root.findViewById(R.id.retry_btn).setOnClickListener(v -> loadPosts());
        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mic_96dp));
        // The same helper gives the spinner colour for true and its background colour for false.
        swipeRefreshLayout.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireContext(), true));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(requireContext(), false));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter exists before onViewCreated so that setUpList can put it in the list, either
        // bare or wrapped in the ad loader.
        adapter = new PostAdapter(requireActivity(), this);
        return root;
    }

    @Override
    public final void onDestroyView() {
        // nativeAdLoader is set only when setUpList decided to show native ads, so pages without
        // them skip this.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroyAds();
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            // The subclass's runnable stops the spinner 250 ms later on an animation frame, so a
            // paused page does not keep spinning.
            swipeRefreshLayout.postOnAnimationDelayed(stopRefreshing(), 250L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Pairs with the unregister in onDestroyView, not with onPause.
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keeps the module arguments so that onViewStateRestored can put them back after the
        // fragment is recreated.
        outState.putBundle("key_bundle", moduleArgs);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        setUpList();
        // Scoped to this fragment, so the view model outlives a recreated view but not the
        // fragment.
        viewModel = new ViewModelProvider(this).get(MicPostViewModel.class);
        viewModel.loadMicPosts(moduleArgs);
        // pruneWork drops finished work records from WorkManager before the tagged work below is
        // observed.
        viewModel.getWorkManager().pruneWork();
        // observe needs moduleArgs, which must already be set from the arguments in onCreate.
        observe(moduleArgs.getInt("module_id"));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // When saved arguments are present they replace the ones taken from the fragment
        // arguments.
        if (savedInstanceState != null && savedInstanceState.getBundle("key_bundle") != null) {
            moduleArgs = savedInstanceState.getBundle("key_bundle");
        }
    }

    /** A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is ready, else at once. */
    @Override
    public void onItemClick(int position) {
        int index = position;
        // With ads loaded, the list position counts ad rows, so toSourcePosition maps it back to a
        // post index from the fetched ad count and the post count.
        if (nativeAdLoader != null && nativeAdLoader.getAdCount() > 0) {
            index = nativeAdLoader.adPlacement.toSourcePosition(position, nativeAdLoader.getFetchedAdCount(), nativeAdLoader.sourceAdapter.getItemCount());
        }
        MicEntry post = (MicEntry) adapter.differ.getItem(index);
        // The differ gives null for an item not loaded yet, and such a tap does nothing.
        if (post == null) return;
        pendingBundle = MicPostListFragment.toBundle(post);
        // With no ready interstitial the post opens at once; otherwise pendingBundle waits until
        // the ad closes.
        if (!showReadyInterstitial()) {
            openPost(pendingBundle);
        }
    }

    public final void openPost(Bundle bundle) {
        MicPostListFragment.openPost(this, bundle);
        // After the post opens, pendingBundle is null again, so it is non-null only while a tap is
        // waiting.
        pendingBundle = null;
    }

    /** Paging back to the first page, the category's stored posts dropped, then a refresh. */
    public final void loadPosts() {
        // Does nothing before onViewCreated has set the view model, or when there are no module
        // arguments.
        if (viewModel != null && moduleArgs != null) {
            int moduleId = moduleArgs.getInt("module_id");
            // The stored next-page token is emptied and the page number reset to 1 for this
            // module, so the next fetch is the first page.
            AppPrefs.setBloggerMicNextPageToken(requireContext(), "", moduleId);
            AppPrefs.setWpMicPageNumber(requireContext(), moduleId, 1);
            // The clearing runs on the view model's single-thread executor, which orders it
            // against other tasks there, while refreshMicPosts is called on this thread right
            // after.
            viewModel.getExecutorHolder().singleThreadExecutor.execute(new ClearCachedPostsTask(moduleId, 0, viewModel));
            viewModel.refreshMicPosts(moduleArgs);
        }
    }

    @Override
    public final void onRefresh() {
        loadPosts();
    }
}
