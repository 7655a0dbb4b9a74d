/*
 * Lists saved posts in a vertical list and opens a tapped one in a detail screen or a player.
 * After onCreateView finds the views and builds the adapter, onViewCreated gives the list a layout
 * manager. It then either loads stored posts through AllPostsViewModel or enqueues a unique
 * refresh work request, and observes the paged list and the work status by tag. A preference
 * watcher is registered in onResume and removed in onDestroyView. Taps convert the record to a
 * Bundle held in pendingBundle, and openDetail routes it by format and player, also passing the
 * goHome flag.
 */
package app.ads;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mav.MavPostSavedWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;

import app.adapters.PostAdapter;
import app.model.settings.SettingsRecordD;
import app.player.PreferenceWatcher;
import app.storage.NullCheck;
import app.richinput.CallbackDispatcher;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.TaskResultCallback;
import app.viewmodel.AllPostsViewModel;

import ads.AppPrefs;

public class SavedMavFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener {
    public static final int DEFAULT_FLAGS3 = 0;

    /**
     * Built in onCreateView; onViewCreated attaches it to the list and onItemClick reads items
     * from it.
     */
    public PostAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerEmptyErrorView recyclerView;

    /**
     * Extras of the post waiting to be opened; set in onItemClick and reset to null at the end of
     * openDetail.
     */
    public Bundle pendingBundle = null;
    public View emptyView;

    /**
     * This listener is registered in onResume() and unregistered in onDestroyView(). It is a final field so both
     * calls use the same instance.
     */
    public final PreferenceWatcher refreshListener = new PreferenceWatcher(this, 2);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.fragment_module_search, container, false);

        this.recyclerView = contentView.findViewById(R.id.rvMavList);
        this.progressBar = contentView.findViewById(R.id.progress_bar);
        this.emptyView = contentView.findViewById(R.id.empty_view);

        ImageView emptyIcon = contentView.findViewById(R.id.empty_icon);
        // Only set when the layout provides the icon.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_tv_play_24dp));
        }
        this.adapter = new PostAdapter(requireContext(), this);
        return contentView;
    }

    /**
     * Builds the extras for a saved record: each field under a fixed key, all strings but
     * date_millis. Of these, format and m_module_player steer openDetail.
     */
    public static Bundle toBundle(SettingsRecordD settingsDaoD) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", settingsDaoD.postId);
        bundle.putString("m_module", settingsDaoD.module);
        bundle.putString("m_module_player", settingsDaoD.player);
        bundle.putString("title", settingsDaoD.title);
        bundle.putString("duration", settingsDaoD.duration);
        bundle.putString("date", settingsDaoD.date);
        bundle.putLong("date_millis", settingsDaoD.dateMillis);
        bundle.putString("content", settingsDaoD.content);
        bundle.putString("format", settingsDaoD.format);
        bundle.putString("poster", settingsDaoD.poster);
        bundle.putString("thumb", settingsDaoD.thumb);
        bundle.putString("thumbFull", settingsDaoD.thumbFull);
        bundle.putString("stream_data", settingsDaoD.streamData);
        bundle.putString("b_url", settingsDaoD.url);
        bundle.putString("b_categories", settingsDaoD.categories);
        bundle.putString("b_tags", settingsDaoD.tags);
        bundle.putString("badge1", settingsDaoD.badge1);
        bundle.putString("badge2", settingsDaoD.badge2);
        bundle.putString("badge3", settingsDaoD.badge3);
        return bundle;
    }

    @Override
    public final void onDestroyView() {
        // Once unregistered, preference changes no longer reach this fragment after its view is
        // destroyed.
        AppPrefs.unregisterPreferenceListener(requireContext(), this.refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), this.refreshListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        RecyclerView recyclerView = this.recyclerView;
        if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
            // Scroll state is saved only once onViewCreated() has given the list a layout manager. It is saved
            // under the key that onViewStateRestored reads.
            bundle.putParcelable("parcelable.recycler.layout", this.recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        PostAdapter savedMavAdapter = this.adapter;
        // A vertical LinearLayoutManager is attached; a RecyclerView lays out no rows without one.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(savedMavAdapter);
        recyclerView.setEmptyView(emptyView);
        // Scoped to this fragment by ViewModelProvider(this), so one instance lives across
        // configuration changes.
        AllPostsViewModel allPostsViewModel = new ViewModelProvider(this).get(AllPostsViewModel.class);
        // Load the stored posts once refreshed, otherwise schedule the refresh work
        if (NullCheck.getBoolean(requireContext(), 0, "is_saved_mav_refreshed", false)) {
            // Runs only when the saved-posts flag is true; its default of false sends a first run
            // to the work branch.
            allPostsViewModel.loadPagedList();
        } else {
            Context applicationContext = allPostsViewModel.getApplication().getApplicationContext();
            // The tag given to the work request here is the one observed below.
            OneTimeWorkRequest autoCompleteUpdateWorker = new OneTimeWorkRequest.Builder(MavPostSavedWorker.class).addTag("saved_mav_post_refresh_work").build();
            // With REPLACE, any unfinished work already queued under this unique name is cancelled
            // and replaced by this request.
            WorkManager.getInstance(applicationContext).beginUniqueWork("name_saved_mav_refresh_work", ExistingWorkPolicy.REPLACE, autoCompleteUpdateWorker).enqueue();
        }
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        allPostsViewModel.pagedList.observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 11));
        WorkManager workManager = allPostsViewModel.workManager;
        // Finished work records that WorkManager may delete are pruned before the tag is observed.
        workManager.pruneWork();
        // The status observer gets the view model too, alongside this fragment.
        workManager.getWorkInfosByTagLiveData("saved_mav_post_refresh_work").observe(getViewLifecycleOwner(), new TaskResultCallback(this, 6, allPostsViewModel));
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // No saved state on a fresh start means there is nothing to restore.
        if (bundle != null) {
            RecyclerView recyclerView = this.recyclerView;
            if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
                // Same key as written in onSaveInstanceState; restoring it brings back the scroll
                // position.
                Parcelable parcelable = bundle.getParcelable("parcelable.recycler.layout");
                this.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    /** A tap opens the post after a ready interstitial closes, else at once. */
    @Override
    public final void onItemClick(int position) {
        // Items are cast to SettingsRecordD; a null item opens nothing.
        SettingsRecordD post = (SettingsRecordD) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = toBundle(post);
        // A true result from showReadyInterstitial() defers opening, leaving the extras in
        // pendingBundle.
        if (!showReadyInterstitial()) openDetail(pendingBundle);
    }

    /**
     * Routes by format and m_module_player, both compared ignoring case. Non-audio, non-video
     * formats go to PostDetailActivity. Audio or video goes to the web, full-screen web or YouTube
     * player for WEB, WEB_FS or YT, else to MavPlayerExoActivity, which also catches a missing
     * player. Example: format "audio" with player "WEB_FS" opens ModuleWebViewActivity.
     */
    public final void openDetail(Bundle bundle) {
        Intent wrapBundle = new Intent().putExtra("i_bundle", bundle);
        // is_go_home carries goHome from the base class to the opened screen.
        wrapBundle.putExtra("is_go_home", this.goHome);
        if (!bundle.getString("format").equalsIgnoreCase("audio") && !bundle.getString("format").equalsIgnoreCase("video")) {
            startActivityGated(wrapBundle, PostDetailActivity.class, bundle);
        } else {
            String player = bundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(player)) {
                startActivityGated(wrapBundle, MavPlayerWebActivity.class, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(player)) {
                startActivityGated(wrapBundle, ModuleWebViewActivity.class, bundle);
            } else if ("YT".equalsIgnoreCase(player)) {
                startActivityGated(wrapBundle, MavPlayerYoutubeWebActivity.class, bundle);
            } else {
                startActivityGated(wrapBundle, MavPlayerExoActivity.class, bundle);
            }
        }
        // The held extras are dropped once the start request is made.
        this.pendingBundle = null;
    }
}
