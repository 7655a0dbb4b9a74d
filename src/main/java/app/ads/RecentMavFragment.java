/*
 * Lists recent posts in a staggered grid and opens a tapped one in a detail screen or a player.
 * onCreateView inflates the layout and creates the adapter. onViewCreated wires the list, then
 * either loads stored posts through CategoryPostsViewModel or enqueues a unique refresh work
 * request, and observes both the paged list and that work's status by tag. A preferences listener
 * stays registered from onResume to onDestroyView, and the scroll position round-trips through the
 * saved state. A tap turns the record into a Bundle held in pendingBundle until openDetail starts
 * the activity chosen by format and player.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mav.MavPostRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;

import app.adapters.PostAdapter;
import app.dispatch2.CallbackHandler;
import app.listeners.MultiPrefsChangeListener;
import app.model.settings.SettingsRecordB;
import app.storage.NullCheck;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.TwitterClickListener;
import app.viewmodel.CategoryPostsViewModel;

import ads.AppPrefs;

public class RecentMavFragment extends BasePremiumActivity implements PostAdapter.OnItemClickListener {
    public static final int DEFAULT_FLAGS2 = 0;
    /**
     * Created in onCreateView and read by onViewCreated and onItemClick, so onCreateView must run
     * first.
     */
    public PostAdapter adapter;
    public ProgressBar progressBar;
    public AutoFitStagGridRecyclerView recyclerView;

    /**
     * Holds the extras of the last tapped post from onItemClick until openDetail runs, which sets
     * it back to null.
     */
    public Bundle pendingBundle = null;
    public View emptyView;

    /**
     * This listener is registered in onResume() and unregistered in onDestroyView(). It is a final field so both
     * calls use the same instance.
     */
    public final MultiPrefsChangeListener refreshListener = new MultiPrefsChangeListener(this, 3);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.fragment_mav_stag_grid, container, false);
        SwipeRefreshLayout swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout_mav);

        this.recyclerView = contentView.findViewById(R.id.mav_stag_grid);
        this.progressBar = contentView.findViewById(R.id.progress_bar);
        this.emptyView = contentView.findViewById(R.id.empty_view);
        // Pull-to-refresh is turned off. The list is filled by the stored posts or by the refresh
        // work started in onViewCreated().
        swipeRefreshLayout.setEnabled(false);

        ImageView emptyIcon = contentView.findViewById(R.id.empty_icon);
        // The empty icon may be absent from the layout, so it is only set when found.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_tv_play_24dp));
        }
        this.adapter = new PostAdapter(requireContext(), this);
        return contentView;
    }

    /**
     * Copies the record into a Bundle under fixed keys, all as strings except date_millis as a
     * long. openDetail later reads format and m_module_player from it.
     */
    public static Bundle toBundle(SettingsRecordB settingsDaoB) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", settingsDaoB.postId);
        bundle.putString("m_module", settingsDaoB.module);
        bundle.putString("m_module_player", settingsDaoB.player);
        bundle.putString("title", settingsDaoB.title);
        bundle.putString("duration", settingsDaoB.duration);
        bundle.putString("date", settingsDaoB.date);
        bundle.putLong("date_millis", settingsDaoB.dateMillis);
        bundle.putString("content", settingsDaoB.content);
        bundle.putString("format", settingsDaoB.format);
        bundle.putString("poster", settingsDaoB.poster);
        bundle.putString("thumb", settingsDaoB.thumb);
        bundle.putString("thumbFull", settingsDaoB.thumbFull);
        bundle.putString("stream_data", settingsDaoB.streamData);
        bundle.putString("b_url", settingsDaoB.url);
        bundle.putString("b_categories", settingsDaoB.categories);
        bundle.putString("b_tags", settingsDaoB.tags);
        bundle.putString("badge1", settingsDaoB.badge1);
        bundle.putString("badge2", settingsDaoB.badge2);
        bundle.putString("badge3", settingsDaoB.badge3);
        return bundle;
    }

    @Override
    public final void onDestroyView() {
        AppPrefs.unregisterPreferenceListener(requireContext(), this.refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The bar is null until onCreateView has run; hiding it on pause keeps it from still
        // showing when the screen comes back.
        if (this.progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), this.refreshListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        RecyclerView recyclerView = this.recyclerView;
        // Nothing is saved when the list or its layout manager is absent.
        if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
            // The scroll position is saved under the same key that onViewStateRestored reads back.
            bundle.putParcelable("parcelable.recycler.layout", this.recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // recyclerView and emptyView come from onCreateView, which must have run.
        PostAdapter recentMavAdapter = this.adapter;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(recentMavAdapter);
        recyclerView.setEmptyView(emptyView);
        // ViewModelProvider(this) ties the view model to this fragment, so it is reused across
        // configuration changes rather than rebuilt.
        CategoryPostsViewModel categoryPostsViewModel = new ViewModelProvider(this).get(CategoryPostsViewModel.class);
        // Load the stored posts once refreshed, otherwise schedule the refresh work
        if (NullCheck.getBoolean(requireContext(), 0, "is_recent_mav_refreshed", false)) {
            // With the refreshed flag set, posts already stored are loaded directly; the default
            // of false sends a first run to the work branch.
            categoryPostsViewModel.loadPosts();
        } else {
            Context applicationContext = categoryPostsViewModel.getApplication().getApplicationContext();
            // The tag given to the work request here is the one observed below.
            OneTimeWorkRequest autoCompleteUpdateWorker = new OneTimeWorkRequest.Builder(MavPostRecentWorker.class).addTag("recent_mav_post_refresh_work").build();
            // REPLACE cancels unfinished work under the same unique name and queues this request,
            // so reopening the view never stacks refreshes.
            WorkManager.getInstance(applicationContext).beginUniqueWork("name_recent_mav_refresh_work", ExistingWorkPolicy.REPLACE, autoCompleteUpdateWorker).enqueue();
        }
        // The paged list is observed with the view lifecycle owner, so delivery stops once the
        // view is destroyed.
        categoryPostsViewModel.pagedList.observe(getViewLifecycleOwner(), new CallbackHandler(this, 7));
        WorkManager workManager = categoryPostsViewModel.workManager;
        // pruneWork removes finished work records that WorkManager is allowed to delete, so the
        // tag query below sees fewer old entries.
        workManager.pruneWork();
        // The work-status observer is given the view model as well as this fragment.
        workManager.getWorkInfosByTagLiveData("recent_mav_post_refresh_work").observe(getViewLifecycleOwner(), new TwitterClickListener(this, 2, categoryPostsViewModel));
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // bundle is null when there is no saved state, so nothing is restored.
        if (bundle != null) {
            RecyclerView recyclerView = this.recyclerView;
            if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
                // Reads the value saved by onSaveInstanceState; restoring it returns the list to
                // its scroll position.
                Parcelable parcelable = bundle.getParcelable("parcelable.recycler.layout");
                this.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    /** A tap opens the post after a ready interstitial closes, else at once. */
    @Override
    public final void onItemClick(int position) {
        // Items are cast to SettingsRecordB; a null item ends the tap without opening anything.
        SettingsRecordB post = (SettingsRecordB) adapter.differ.getItem(position);
        if (post == null) return;
        pendingBundle = toBundle(post);
        // When showReadyInterstitial() returns true, nothing opens here and pendingBundle keeps
        // the extras.
        if (!showReadyInterstitial()) openDetail(pendingBundle);
    }

    /**
     * Picks the screen from format and m_module_player, both compared ignoring case. Formats other
     * than audio or video open PostDetailActivity. For audio or video, WEB, WEB_FS and YT pick
     * their players, and any other or missing player value falls to MavPlayerExoActivity. Example:
     * format "Video" with player "yt" opens MavPlayerYoutubeWebActivity.
     */
    public final void openDetail(Bundle bundle) {
        // The post extras ride nested under i_bundle, and the same bundle is also passed to
        // startActivityGated.
        Intent wrapBundle = new Intent().putExtra("i_bundle", bundle);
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
        // Cleared after the start request, so the extras of this tap are no longer held.
        this.pendingBundle = null;
    }
}
