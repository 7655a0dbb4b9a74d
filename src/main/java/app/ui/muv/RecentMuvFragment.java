/*
 * Shows recent posts in a grid that a view model fills, either from cache or after a background
 * refresh job. When the stored flag is set, the cache is loaded. Otherwise a unique WorkManager
 * job is queued, and its state, found by tag, is observed together with the view model's load
 * state for the view's lifetime. A tapped post becomes a Bundle, is held in pendingBundle, and is
 * routed by format and player to a detail or player screen.
 */
package app.ui.muv;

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
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.service.modules.muv.IxraRenRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;

import com.jalnenex.app.R;

import app.adapters.PostAdapter;
import app.ui.callbacks.ViewVisibilityCallback;
import app.ui.base.BasePremiumActivity;
import app.dispatch2.SwitchCallback;
import ads.AppPrefs;
import app.listeners.MultiPrefsChangeListener;
import records.RecordItem;
import app.storage.NullCheck;
import intents.BundleUtils;
import viewmodel.RecentMuvViewModel;


public class RecentMuvFragment extends BasePremiumActivity
        implements PostAdapter.OnItemClickListener {

    public static final int INITIAL_PAGE = 0;

    public AutoFitGridRecyclerView postList;
    public PostAdapter adapter;
    public ProgressBar progressBar;
    public View emptyView;

    /**
     * Post waiting to be opened: it is set on each tap and cleared by openPost once the target
     * screen is started.
     */
    public Bundle pendingBundle = null;

    public final MultiPrefsChangeListener refreshListener = new MultiPrefsChangeListener(this, 9);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is the same one SavedMuvFragment uses, and the adapter built below is
        // attached to the grid only in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_muv_post_search, container, false);

        postList = rootView.findViewById(R.id.rvMuvList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        ImageView emptyImage = rootView.findViewById(R.id.empty_icon);
        if (emptyImage != null) {
            emptyImage.setImageDrawable(AppCompatResources.getDrawable(
                    requireActivity(), R.drawable.ic_muv_96dp));
        }

        adapter = new PostAdapter(requireContext(), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onResume, and the fragment is still attached here,
        // so requireContext does not throw.
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress bar on every pause, even if a load is still running.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the grid's scroll state under the key that onViewStateRestored reads back, and is
        // skipped when the grid or its layout manager is missing.
        if (postList != null && postList.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout", postList.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        PostAdapter recentPostAdapter = adapter;

        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setVerticalScrollBarEnabled(true);
        postList.setAdapter(recentPostAdapter);
        postList.setEmptyView(emptyView);

        RecentMuvViewModel viewModel = new ViewModelProvider(this).get(RecentMuvViewModel.class);

        // Reads a stored flag through NullCheck; when it is true, cached posts load directly and
        // no refresh job is queued.
        boolean cacheLoaded = NullCheck.getBoolean(requireContext(), 0, "is_recent_muv_refreshed", false);
        if (cacheLoaded) {
            viewModel.loadFromCache();
        } else {
            // Enqueue a one-time work request to fetch posts in the background
            Context appContext = viewModel.getApplication().getApplicationContext();
            OneTimeWorkRequest oneTimeWork = new OneTimeWorkRequest.Builder(IxraRenRecentWorker.class)
                    .addTag("recent_muv_post_refresh_work").build();
            // REPLACE under this unique name cancels any refresh job of the same name that is
            // still pending or running, so only the newest is kept.
            WorkManager.getInstance(appContext).beginUniqueWork("name_recent_muv_refresh_work", ExistingWorkPolicy.REPLACE, oneTimeWork).enqueue();
        }

        // Observers bound to the view lifecycle stop when the view is destroyed, so recreating the
        // view does not stack callbacks.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new SwitchCallback(this, 17));

        WorkManager repo = viewModel.getWorkRepository();
        // pruneWork clears finished work records before the tag query, so older completed runs
        // drop out of the observed list.
        repo.pruneWork();
        // The tag has to match the one added to the request above for the job's state to reach
        // this observer.
        repo.getWorkInfosByTagLiveData("recent_muv_post_refresh_work").observe(getViewLifecycleOwner(), new ViewVisibilityCallback(this, 5, viewModel));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the saved scroll state; on a first launch savedInstanceState is null and
        // nothing is restored.
        if (savedInstanceState != null && postList != null && postList.getLayoutManager() != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("parcelable.recycler.layout");
            postList.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    /**
     * Flattens a post into a Bundle, from which openPost later reads format and m_module_player to
     * choose the screen.
     */
    public static Bundle postToBundle(RecordItem post) {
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

    /** A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is ready, else at once. */
    @Override
    public void onItemClick(int position) {
        // The item comes from the adapter's differ list at the tapped position, and a null entry
        // leaves pendingBundle unchanged.
        RecordItem post = (RecordItem) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = postToBundle(post);
        if (!showReadyInterstitial()) {
            openPost(pendingBundle);
        }
    }

    /**
     * Any format other than video opens the detail screen. Video picks a player by
     * m_module_player, ignoring case: "yt" opens the YouTube web player, "web_fs" the module web
     * view, and an empty or unknown value the Exo player.
     */
    public void openPost(Bundle bundle) {
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);

        // The empty default sends a bundle with no player key to the Exo player branch.
        String modulePlayer = bundle.getString("m_module_player", "");

        Class<?> target;
        if (!bundle.getString("format").equalsIgnoreCase("video")) {
            target = PostDetailActivity.class;
        } else if ("WEB".equalsIgnoreCase(modulePlayer)) {
            target = MuvPlayerWebActivity.class;
        } else if ("WEB_FS".equalsIgnoreCase(modulePlayer)) {
            target = ModuleWebViewActivity.class;
        } else if ("YT".equalsIgnoreCase(modulePlayer)) {
            target = MuvPlayerYoutubeWebActivity.class;
        } else {
            target = MuvPlayerExoActivity.class;
        }

        // Clearing here marks the tap as handled, and the next tap stores a fresh bundle.
        startActivityGated(intent, target, bundle);
        pendingBundle = null;
    }
}
