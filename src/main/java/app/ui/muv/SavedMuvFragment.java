/*
 * Shows saved posts in a grid that a view model fills, either from cache or after a background
 * refresh job. When the stored flag is set, cached posts load directly. Otherwise a uniquely named
 * WorkManager job is queued, and its state, found by tag, is observed together with the view
 * model's load state while the view exists. A tap turns the post into a Bundle, keeps it in
 * pendingBundle, and opens a detail or player screen chosen by format and player.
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

import com.jalnenex.app.service.modules.muv.IxraRenSavedWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;

import com.jalnenex.app.R;

import app.adapters.PostAdapter;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.LoadStateObserver;
import callbacks.WorkStateCallback;
import ads.AppPrefs;
import model.FavoriteVideo;
import app.storage.NullCheck;
import intents.BundleUtils;
import viewmodel.SavedMuvViewModel;
import app.player.PreferenceWatcher;


public class SavedMuvFragment extends BasePremiumActivity
        implements PostAdapter.OnItemClickListener {

    public static final int INITIAL_PAGE = 0;

    public AutoFitGridRecyclerView postList;
    public PostAdapter adapter;
    public ProgressBar progressBar;
    public View emptyView;

    /**
     * Holds the tapped post until openPost starts its screen and then resets it to null.
     */
    public Bundle pendingBundle = null;

    /**
     * Preference watcher bound to this fragment; it is registered in onResume and removed in
     * onDestroyView.
     */
    public final PreferenceWatcher refreshListener = new PreferenceWatcher(this, 5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with RecentMuvFragment, and the adapter created below is attached
        // to the grid in onViewCreated.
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
        // Removing the listener before super runs keeps requireContext valid, because the fragment
        // is still attached here.
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the grid's scroll state for onViewStateRestored, and nothing is saved when the
        // grid or its layout manager is absent.
        if (postList != null && postList.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout", postList.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        PostAdapter savedPostAdapter = adapter;

        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setVerticalScrollBarEnabled(true);
        postList.setAdapter(savedPostAdapter);
        postList.setEmptyView(emptyView);

        // Because the provider is scoped to this fragment, the same view model is returned across
        // configuration changes.
        SavedMuvViewModel viewModel = new ViewModelProvider(this).get(SavedMuvViewModel.class);

        // When the stored flag is true, the cache is read and no background job is created.
        boolean cacheLoaded = NullCheck.getBoolean(requireContext(), 0, "is_saved_muv_refreshed", false);
        if (cacheLoaded) {
            viewModel.loadFromCache();
        } else {
            // Enqueue a one-time work request to fetch posts in the background
            Context appContext = viewModel.getApplication().getApplicationContext();
            // This tag must match the one passed to repo.getWorkInfosByTagLiveData below so the work state is observed.
            OneTimeWorkRequest oneTimeWork = new OneTimeWorkRequest.Builder(IxraRenSavedWorker.class)
                    .addTag("saved_muv_post_refresh_work").build();
            // With REPLACE, a pending or running job under this unique name is cancelled in favour
            // of the new one.
            WorkManager.getInstance(appContext).beginUniqueWork("name_saved_muv_refresh_work", ExistingWorkPolicy.REPLACE, oneTimeWork).enqueue();
        }

        // Bound to the view lifecycle, so this observer stops when the view is destroyed and is
        // added again for a new view.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new LoadStateObserver(this, 17));

        WorkManager repo = viewModel.getWorkRepository();
        // Pruning finished work first keeps old completed runs out of the tag query below.
        repo.pruneWork();
        repo.getWorkInfosByTagLiveData("saved_muv_post_refresh_work").observe(getViewLifecycleOwner(), new WorkStateCallback(this, 6, viewModel));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Applies the scroll state saved earlier, and is skipped when there is no saved state, as
        // on a first launch.
        if (savedInstanceState != null && postList != null && postList.getLayoutManager() != null) {
            Parcelable layoutParcelable = savedInstanceState.getParcelable("parcelable.recycler.layout");
            postList.getLayoutManager().onRestoreInstanceState(layoutParcelable);
        }
    }

    /**
     * Copies a saved post into a Bundle, from which openPost reads format and m_module_player.
     */
    public static Bundle postToBundle(FavoriteVideo post) {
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
        // A null item at the tapped position ends the call with nothing stored or opened.
        FavoriteVideo post = (FavoriteVideo) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = postToBundle(post);
        if (!showReadyInterstitial()) {
            openPost(pendingBundle);
        }
    }

    /**
     * Non-video formats go to the detail screen. Video is matched on m_module_player, ignoring
     * case: "WEB" opens the web player, "WEB_FS" the module web view, "YT" the YouTube web player,
     * and anything else, including a missing value, the Exo player.
     */
    public void openPost(Bundle bundle) {
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);

        // Without this key the empty default falls through to the Exo player.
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

        // Reset after starting the screen, so the next tap begins with a fresh bundle.
        startActivityGated(intent, target, bundle);
        pendingBundle = null;
    }
}
