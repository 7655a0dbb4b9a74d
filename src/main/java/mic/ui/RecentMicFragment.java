package mic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mic.MicPostRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;

import adapters.RecentMicAdapter;
import app.listeners2.PreferenceDispatchListener;
import app.ui.base.BasePremiumActivity;
import app.ui.viewmodel.PostListViewModel;
import drawables.DrawableLoader;
import intents.BundleUtils;
import observers.RefreshWorkObserver;
import posts.RecentPost;
import prefs.NullCheck;

import ads.AppPrefs;
import scheduling.WorkRepository;
import work.SingleWorkRequest;
import work.WorkPolicy;

/**
 * Grid of recently watched mic posts. The view model fills it either directly or after
 * MicPostRecentWorker has run. A tap opens the post according to its format and player.
 */
public class RecentMicFragment extends BasePremiumActivity implements RecentMicAdapter.ItemClickListener {

    public RecentMicAdapter adapter;
    public AutoFitStagGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public PostListViewModel viewModel;

    public Bundle pendingBundle = null;

    public final PreferenceDispatchListener refreshObserver = new PreferenceDispatchListener(this, 7);
    public static final int DEFAULT_FLAGS4 = 0;

    /**
     * These key names are what openPost passes on under "i_bundle". Renaming one means changing
     * every reader of that bundle as well.
     */
    public static Bundle postToBundle(RecentPost post) {
        Bundle bundle = new Bundle();

        bundle.putString("post_id", post.postId);
        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.modulePlayer);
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
        // Refresh comes from the worker, not from a pull gesture.
        swipeRefreshLayout.setEnabled(false);

// optional empty icon
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // A layout without an empty_icon view is tolerated.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(c0(), R.drawable.ic_mic_96dp));
        }

        adapter = new RecentMicAdapter(e0(), this);

        return rootView;
    }

    @Override
    public final void P() {
        // Pairs with the registration in V(). Both calls must use the same refreshObserver
        // instance.
        AppPrefs.unregisterPreferenceListener(e0(), refreshObserver);
        this.F = true;
    }

    @Override
    public final void T() {
        this.F = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void V() {
        super.V();
        AppPrefs.registerPreferenceListener(e0(), refreshObserver);
    }

    @Override
    public final void W(Bundle outState) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Restored in a0 under the same key.
            outState.putParcelable("parcelable.recycler.layout", recyclerView.getLayoutManager().i0());
        }
    }

    @Override
    public final void Z(final Bundle savedInstanceState, final View view) {
        RecentMicAdapter commentsAdapter = this.adapter;

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(commentsAdapter);
        recyclerView.setEmptyView(emptyView);

        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(PostListViewModel.class);

        // Once "is_recent_mic_refreshed" is set, posts load straight from the view model. Until
        // then the worker is enqueued to fetch them first.
        if (NullCheck.readFlag(e0(), 0, "is_recent_mic_refreshed", false)) {
            viewModel.loadPosts();
        } else {
            AndroidViewModel f = this.viewModel;
            if (f != null) {
                Context context = f.c().getApplicationContext();
                SingleWorkRequest.Builder worker = new SingleWorkRequest.Builder(MicPostRecentWorker.class);
                // This tag must match the one observed below, or the screen never sees the work's
                // progress.
                SingleWorkRequest build = (SingleWorkRequest) ((SingleWorkRequest.Builder) worker.addTag("recent_mic_post_refresh_work")).build();
                WorkRepository.getInstance(context).beginUniqueWork("name_recent_mic_refresh_work", WorkPolicy.REPLACE, build).enqueue();
            }
        }

        viewModel.postsLiveData.d(
                D(),
                new RefreshWorkObserver(this, 10));

        PostListViewModel viewModel2 = viewModel;
        WorkRepository workManager = viewModel2.workManager;
        workManager.prepare();
        // Same tag as the request built above.
        workManager.liveDataByTag("recent_mic_post_refresh_work").d(
                D(),
                new androidx.fragment.app.i_2(this, 5, viewModel2));
    }

    @Override
    public final void a0(Bundle savedInstanceState) {
        this.F = true;
        // There is nothing to restore on a first start or before a layout manager is attached.
        if (savedInstanceState != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable recyclerState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
            }
        }
    }

    /**
     * Videos go to a player chosen by "m_module_player", matched case-insensitively: WEB, WEB_FS
     * and YT each have their own screen. Any other or missing value goes to the Exo player. Other
     * formats open the detail screen, and pendingBundle is cleared afterwards.
     */
    public final void openPost(Bundle bundle) {

        Intent intent = BundleUtils.newIntent("i_bundle", bundle);

        // Requires a "format" value in the bundle.
        if (bundle.getString("format").equalsIgnoreCase("video")) {

            String moduleType = bundle.getString("m_module_player", "");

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
            startActivityGated(intent, PostDetailActivity.class, bundle);
        }

        pendingBundle = null;
    }
}
