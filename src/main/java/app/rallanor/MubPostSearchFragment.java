/*
 * Shows saved posts in a grid with an empty view. When a stored flag says the posts were
 * refreshed, they load directly; otherwise a unique one-time worker is enqueued, and both the
 * paged posts and that worker's state are observed. A tap turns the post into a Bundle and opens a
 * player or a detail screen chosen by its format and player value, possibly after an interstitial.
 * The layout manager's scroll state is saved and restored under one Bundle key.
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
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mub.MubPostSavedWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;

import app.storage.NullCheck;


import app.ui.base.BasePremiumActivity;

import entity.MubPostEntity;

import app.viewmodel2.SavedPostsViewModel;

import app.ui.callbacks.LoadStateObserver;

import app.ui.callbacks.ViewVisibilityCallback;


import app.player.PreferenceWatcher;

import ads.AppPrefs;

import app.adapters.PostAdapter;

public class MubPostSearchFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener {

    public static final int NO_FLAGS;
    public AutoFitGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public PostAdapter adapter;
    public View emptyView;

    /**
     * Holds the tapped post while an interstitial may be showing; openPost sets it back to null
     * after starting the screen.
     */
    public Bundle pendingBundle = null;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter is created below but attached to the list, with the empty view, only in
        // onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_mub_post_search, container, false);

        recyclerView = rootView.findViewById(R.id.rvMubList);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // empty view
        emptyView = rootView.findViewById(R.id.empty_view);
        ImageView empty_icon = rootView.findViewById(R.id.empty_icon);
        if (empty_icon != null) {
            empty_icon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mub_96dp));
        }

        //set RecyclerView
        adapter = new PostAdapter(requireContext(), this);


        return rootView;
    }

    /**
     * Registered in onResume and unregistered in onDestroyView, so it only listens between those two calls.
     */
    public final PreferenceWatcher refreshReceiver = new PreferenceWatcher(this, 4);

    @Override
    public final void onDestroyView() {
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshReceiver);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing is written when the list or its layout manager is absent, and
        // onViewStateRestored then finds no entry under this key.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // save layout manager state
            outState.putParcelable("parcelable.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        SavedPostsViewModel viewModel = new ViewModelProvider(this).get(SavedPostsViewModel.class);

        // The flag defaults to false, so a first run with nothing stored takes the worker branch.
        if (NullCheck.getBoolean(requireContext(), 0, "is_saved_mub_refreshed", false)) {
            // already refreshed
            viewModel.loadSavedPosts();
        } else {
            // schedule a one-time refresh of the saved posts
            Context applicationContext = viewModel.getApplication().getApplicationContext();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubPostSavedWorker.class).addTag("saved_mub_post_refresh_work").build();
            // REPLACE under a fixed unique name cancels any pending refresh instead of running two
            // at once; the tag set above is what the observer below queries.
            WorkManager.getInstance(applicationContext).beginUniqueWork("name_saved_mub_refresh_work", ExistingWorkPolicy.REPLACE, request).enqueue();
        }

        // Bound to the view lifecycle owner, so observation stops when the view is destroyed.
        viewModel.getPagedPosts().observe(getViewLifecycleOwner(), new LoadStateObserver(this, 13));

        // observe the refresh work
        WorkManager workManager = viewModel.getWorkManager();
        // Asks WorkManager to drop finished work records before the tag is observed, so the query
        // below sees fewer stale entries.
        workManager.pruneWork();
        workManager.getWorkInfosByTagLiveData("saved_mub_post_refresh_work").observe(getViewLifecycleOwner(), new ViewVisibilityCallback(this, 7, viewModel));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) { /* Fragment is running again after being destroyed */
            // restore layout manager state
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable superState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                // Key must match the one written in onSaveInstanceState.
                recyclerView.getLayoutManager().onRestoreInstanceState(superState);
            }
        }
    }

    /** A tap opens the post after a ready interstitial closes, else at once. */
    @Override
    public final void onItemClick(int position) {
        // The item comes from the adapter's differ; a null item ends the tap with nothing opened.
        MubPostEntity post = (MubPostEntity) adapter.differ.getItem(position);
        if (post == null) return;
        // Kept in pendingBundle for the case where showReadyInterstitial returns true and the post
        // opens later; a false return opens it here.
        pendingBundle = postToBundle(post);
        if (!showReadyInterstitial()) openPost(pendingBundle);
    }

    /**
     * Puts the post Bundle and goHome into the intent, then picks the target. Format "video" goes
     * to a player chosen by m_module_player, and every other format goes to the detail screen.
     */
    public final void openPost(Bundle bundle) {
        Intent intent = new Intent().putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        if ((bundle.getString("format")).equalsIgnoreCase("video")) {

            // detect which player to use
            String mub_player = bundle.getString("m_module_player", "");
            // Player values compare ignoring case. An empty or unknown value, including a missing
            // key or a null stored by postToBundle, falls through to the Exo player.
            if ("WEB".equalsIgnoreCase(mub_player)) {
                startActivityGated(intent, MubPlayerWebActivity.class, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(mub_player)) {
                startActivityGated(intent, ModuleWebViewActivity.class, bundle);
            } else if ("YT".equalsIgnoreCase(mub_player)) {
                startActivityGated(intent, MubPlayerYoutubeWebActivity.class, bundle);
            } else {
                startActivityGated(intent, MubPlayerExoActivity.class, bundle);
            }
        } else {
            startActivityGated(intent, PostDetailActivity.class, bundle);
        }
        // Cleared once the start call is made, so pendingBundle holds a value only between a tap
        // and the opening of its post.
        pendingBundle = null;
    }

    /**
     * Copies each entity field into a String or long Bundle entry. openPost reads "format" and
     * "m_module_player" back from it, so those keys must stay in step.
     */
    public static Bundle postToBundle(MubPostEntity post) {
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
}
