/*
 * Shows the user's recently watched MIC posts in a staggered grid and opens one when tapped.
 * onCreateView inflates the layout and creates the adapter. onViewCreated wires the list, then
 * loads posts through PostListViewModel when a stored flag says the data is refreshed; otherwise
 * it enqueues MicPostRecentWorker as unique work. It then observes both the posts and that work's
 * status by tag. A tap copies the HistoryRecord into a Bundle, and openPost turns it into an
 * Intent for a player or detail activity chosen by format and player type.
 */
package mic.ui;

import intents.BundleUtils;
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

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mic.MicPostRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;

import app.adapters.PostAdapter;
import app.listeners2.PreferenceDispatchListener;
import app.ui.base.BasePremiumActivity;
import app.ui.viewmodel.PostListViewModel;
import observers.RefreshWorkObserver;
import app.storage.NullCheck;
import history.HistoryRecord;

import ads.AppPrefs;

public class RecentMicFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener {

    public PostAdapter adapter;
    public AutoFitStagGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public PostListViewModel viewModel;

    /**
     * Set by onItemClick and reset to null by openPost, so it is non-null only while a tapped post
     * waits to open.
     */
    public Bundle pendingBundle = null;

    public final PreferenceDispatchListener refreshObserver = new PreferenceDispatchListener(this, 7);
    public static final int DEFAULT_FLAGS4 = 0;

    /**
     * Copies every field of the record under string keys. openPost later reads format and
     * m_module_player from it to pick the activity, and the whole bundle travels in the Intent.
     */
    public static Bundle postToBundle(HistoryRecord post) {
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

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_mic_stag_grid, container, false);

        final SwipeRefreshLayout swipeRefreshLayout =
                rootView.findViewById(R.id.swipe_refresh_layout_mic);

        recyclerView = rootView.findViewById(R.id.mic_stag_grid);

        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        // Pull-to-refresh is turned off for this list.
        swipeRefreshLayout.setEnabled(false);

// optional empty icon
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // The layout may lack the icon, and then the null lookup just skips it.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mic_96dp));
        }

        // Created here but attached in onViewCreated. Passing this routes taps to onItemClick.
        adapter = new PostAdapter(requireContext(), this);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registration in onResume(). Both calls must use the same refreshObserver
        // instance.
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshObserver);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the spinner whenever the fragment pauses. The null check covers a pause before the
        // view exists.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshObserver);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves only the layout manager's scroll state, and only when both the list and its layout
        // manager exist.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Restored in onViewStateRestored under the same key.
            outState.putParcelable("parcelable.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        PostAdapter commentsAdapter = this.adapter;

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(commentsAdapter);
        recyclerView.setEmptyView(emptyView);

        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(PostListViewModel.class);

        // The flag is read with a default of false, so on a first run the worker is enqueued
        // instead of local posts being read.
        if (NullCheck.getBoolean(requireContext(), 0, "is_recent_mic_refreshed", false)) {
            viewModel.loadPosts();
        } else {
            PostListViewModel f = this.viewModel;
            if (f != null) {
                Context context = f.getApplication().getApplicationContext();
                OneTimeWorkRequest.Builder worker = new OneTimeWorkRequest.Builder(MicPostRecentWorker.class);
                OneTimeWorkRequest build = worker.addTag("recent_mic_post_refresh_work").build();
                // REPLACE cancels any unfinished work of the same unique name, so repeated view
                // creation keeps just one pending refresh.
                WorkManager.getInstance(context).beginUniqueWork("name_recent_mic_refresh_work", ExistingWorkPolicy.REPLACE, build).enqueue();
            }
        }

        // The observer is bound to the view lifecycle, so it stops with onDestroyView and a
        // recreated view adds a fresh one.
        viewModel.getPosts().observe(
                getViewLifecycleOwner(),
                new RefreshWorkObserver(this, 10));

        PostListViewModel viewModel2 = viewModel;
        WorkManager workManager = viewModel2.getWorkManager();
        // pruneWork clears finished work records from WorkManager's store before the tag is
        // observed, so older finished runs drop out of the list the observer receives.
        workManager.pruneWork();
        workManager.getWorkInfosByTagLiveData("recent_mic_post_refresh_work").observe(
                getViewLifecycleOwner(),
                new androidx.fragment.app.RecentMicRefreshObserver(this, 5, viewModel2));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, when there is no scroll state to restore.
        if (savedInstanceState != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable recyclerState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
            }
        }
    }

    /** A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is ready, else at once. */
    @Override
    public void onItemClick(int position) {
        // Reads the item at the tapped position from the adapter's differ. A null item ends the
        // tap with nothing opened.
        HistoryRecord post = (HistoryRecord) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = postToBundle(post);
        if (!showReadyInterstitial()) {
            openPost(pendingBundle);
        }
    }

    public final void openPost(Bundle bundle) {

        // The whole bundle rides in the Intent under the key i_bundle.
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);

        if (bundle.getString("format").equalsIgnoreCase("video")) {

            String moduleType = bundle.getString("m_module_player", "");

            // Player types match ignoring case, and WEB, WEB_FS and YT each have their own
            // activity. Any other value, including a missing key read as empty, falls to
            // MicPlayerExoActivity.
            if ("WEB".equalsIgnoreCase(moduleType)) {
                startActivityGated(intent, MicPlayerWebActivity.class, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(moduleType)) {
                startActivityGated(intent, ModuleWebViewActivity.class, bundle);
            } else if ("YT".equalsIgnoreCase(moduleType)) {
                startActivityGated(intent, MicPlayerYoutubeWebActivity.class, bundle);
            } else {
                startActivityGated(intent, MicPlayerExoActivity.class, bundle);
            }

        } else {
            // Any format other than video, in any letter case, opens PostDetailActivity.
            startActivityGated(intent, PostDetailActivity.class, bundle);
        }

        pendingBundle = null;
    }
}
