/*
 * Shows recent archived posts in a staggered grid fed by the paged LiveData of
 * ArchivePostsViewModel. On view creation it either loads the paged posts directly or, when the
 * NullCheck lookup for is_recent_mub_refreshed returns false, enqueues a unique
 * MubPostRecentWorker job; it observes that job's WorkInfo by tag in both cases. A tap turns the
 * post into an argument Bundle, which openPost routes to a player or detail activity by format and
 * player name, possibly after an interstitial. A preference listener is active from onResume until
 * onDestroyView.
 */
package app.rallanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.adapters.PostAdapter;
import ads.AppPrefs;
import app.dispatch2.SwitchCallback;
import app.listeners.MultiPrefsChangeListener;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.ViewVisibilityCallback;
import app.viewmodel2.ArchivePostsViewModel;
import com.jalnenex.app.service.modules.mub.MubPostRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;
import entity.MubPostArchive;
import app.storage.NullCheck;

public class RecentPostsFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener {

    public PostAdapter recyclerAdapter;
    public ArchivePostsViewModel viewModel;
    public AutoFitStagGridRecyclerView recyclerView;

    public View emptyView;
    public ProgressBar progressBar;

    /**
     * Registered in onResume and removed in onDestroyView; final, so both calls get the same
     * instance.
     */
    public final MultiPrefsChangeListener refreshCallback = new MultiPrefsChangeListener(this, 8);

    public static final int INITIAL_STATE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.jalnenex.app.R.layout.fragment_mub_stag_grid, container, false);
        final SwipeRefreshLayout refreshLayout = view.findViewById(com.jalnenex.app.R.id.swipe_refresh_layout_mub);
        recyclerView = view.findViewById(com.jalnenex.app.R.id.mub_stag_grid);
        progressBar = view.findViewById(com.jalnenex.app.R.id.progress_bar);

        emptyView = view.findViewById(com.jalnenex.app.R.id.empty_view);
        // Pull-to-refresh is switched off, so the layout never starts a refresh gesture.
        refreshLayout.setEnabled(false);
        ImageView imageView = view.findViewById(com.jalnenex.app.R.id.empty_icon);
        // The empty-state icon is set only if the layout has that view.
        if(imageView !=null) imageView.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), com.jalnenex.app.R.drawable.ic_mub_96dp));
        // Created here with this fragment as the click listener and attached to the grid in
        // onViewCreated, which relies on onCreateView having run first.
        recyclerAdapter = new PostAdapter(requireContext(), this);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final PostAdapter adapter = recyclerAdapter;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        // Scoped to this fragment, so the same view model instance outlives a recreated view while
        // the fragment itself lives.
        viewModel = new ViewModelProvider(this).get(ArchivePostsViewModel.class);

        if (NullCheck.getBoolean(requireContext(), 0, "is_recent_mub_refreshed", false)) {
            viewModel.loadPagedPosts();
        } else {
            androidx.lifecycle.AndroidViewModel viewModel = this.viewModel;
            if (viewModel != null) {

                Context context = viewModel.getApplication().getApplicationContext();

                // Build a one-time request for the recent posts refresh work
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                        .Builder(MubPostRecentWorker.class)
                        .addTag("recent_mub_post_refresh_work")
                        .build();

                WorkManager repository = WorkManager.getInstance(context);
                // REPLACE cancels any pending or running request with this unique name and puts
                // this one in its place, so at most one refresh job exists under that name.
                repository.enqueueUniqueWork("name_recent_mub_refresh_work", ExistingWorkPolicy.REPLACE, workRequest);
            }
        }

        final ArchivePostsViewModel viewModel = this.viewModel;
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and a
        // recreated view registers a new observer.
        viewModel.getPagedPosts().observe(getViewLifecycleOwner(), new SwitchCallback(this, 16));

        final WorkManager repository = viewModel.getWorkManager();
        // pruneWork deletes finished work records, so the tag query below does not report the
        // results of earlier completed runs.
        repository.pruneWork();
        // The tag matches the one added to the request built above, so this observer sees that
        // job's state.
        repository.getWorkInfosByTagLiveData("recent_mub_post_refresh_work").observe(getViewLifecycleOwner(), new ViewVisibilityCallback(this, 4, viewModel));
    }

    /**
     * Post arguments waiting to be launched after a tap; openPost clears the field once it has
     * started the activity.
     */
    public Bundle pendingBundle = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
            // Scroll state is saved under this key and read back in onViewStateRestored, so the two keys must
            // match.
            outState.putParcelable("parcelable.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);

        // The saved parcel is applied only if the grid and its layout manager already exist; a
        // missing key passes null to onRestoreInstanceState.
        if (savedState != null) {
            if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
                Parcelable state =
                        savedState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onResume, so refreshCallback listens only between onResume and onDestroyView.
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshCallback);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress bar is hidden on every pause.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshCallback);
    }

    /**
     * Copies the archive fields into a flat Bundle. openPost reads "format" and "m_module_player"
     * from it, and the whole bundle also travels as the "i_bundle" extra.
     */
    public static Bundle buildPostArguments(MubPostArchive post) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);

        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.player);
        bundle.putString("title", post.title);
        bundle.putString("duration", post.duration);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("poster", post.poster);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);

        bundle.putString("stream_data", post.streamData);

        bundle.putString("b_url", post.url);
        bundle.putString("b_categories", post.categories);
        bundle.putString("b_tags", post.tags);

        bundle.putString("badge1", post.badge1);
        bundle.putString("badge2", post.badge2);
        bundle.putString("badge3", post.badge3);

        return bundle;
    }

    /** A tap opens the post after a ready interstitial closes, else at once. */
    @Override
    public void onItemClick(int position) {
        // Reads from the adapter's differ; a null item at that position is ignored.
        MubPostArchive post = (MubPostArchive) recyclerAdapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = buildPostArguments(post);
        // If showReadyInterstitial returns false, the post opens at once; otherwise pendingBundle
        // keeps the arguments.
        if (!showReadyInterstitial()) openPost(pendingBundle);
    }

    /**
     * Example: format "Video" with player "yt" matches case-insensitively and starts
     * MubPlayerYoutubeWebActivity. Format "video" with no player starts MubPlayerExoActivity. Any
     * other format opens PostDetailActivity.
     */
    public void openPost(Bundle postBundle) {
        Intent sharedIntent = new Intent().putExtra("i_bundle", postBundle);
        final String format = postBundle.getString("format");
        if (format.equalsIgnoreCase("video")) {
            // The default "" also applies when a null player was stored, so a missing player leads
            // to the Exo branch.
            String player = postBundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(player)) {
                startActivityGated(sharedIntent, MubPlayerWebActivity.class, postBundle);
            } else if ("WEB_FS".equalsIgnoreCase(player)) {
                startActivityGated(sharedIntent, ModuleWebViewActivity.class, postBundle);
            } else if ("YT".equalsIgnoreCase(player)) {
                startActivityGated(sharedIntent, MubPlayerYoutubeWebActivity.class, postBundle);
            } else {
                startActivityGated(sharedIntent, MubPlayerExoActivity.class, postBundle);
            }
        } else {
            startActivityGated(sharedIntent, PostDetailActivity.class, postBundle);
        }
        pendingBundle = null;
    }
}
