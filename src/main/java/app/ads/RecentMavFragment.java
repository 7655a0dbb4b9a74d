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

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.service.modules.mav.MavPostRecentWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;

import app.adapters.RecentMavAdapter;
import app.dispatch2.CallbackHandler;
import app.intents.BundleUtils;
import app.listeners.MultiPrefsChangeListener;
import app.model.settings.SettingsRecordB;
import app.prefs.NullCheck;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.TwitterClickListener;
import app.viewmodel.CategoryPostsViewModel;

import ads.AppPrefs;

import t4.a0_2;

/**
 * Lists recently watched posts. Tapping an item opens the player or detail screen chosen by the
 * post's format and player.
 */
public class RecentMavFragment extends BasePremiumActivity implements RecentMavAdapter.ItemListener {
    public static final int DEFAULT_FLAGS2 = 0;
    public RecentMavAdapter adapter;
    public ProgressBar progressBar;
    public AutoFitStagGridRecyclerView recyclerView;

    public Bundle pendingBundle = null;
    public View emptyView;

    /**
     * This listener is registered in V() and unregistered in P(). It is a final field so both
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
        // work started in Z().
        swipeRefreshLayout.setEnabled(false);

        ImageView emptyIcon = (ImageView) contentView.findViewById(R.id.empty_icon);
        // The layout may not contain empty_icon, so it is only set when it is found.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(i.a_2.a(c0(), R.drawable.ic_tv_play_24dp));
        }
        this.adapter = new RecentMavAdapter(e0(), this);
        return contentView;
    }

    /**
     * The keys must match those read by openDetail and the player screens. The post id is stored
     * under "post_id" and comes from the record's text field.
     */
    public static Bundle toBundle(SettingsRecordB settingsDaoB) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", settingsDaoB.text);
        bundle.putString("m_module", settingsDaoB.module);
        bundle.putString("m_module_player", settingsDaoB.modulePlayer);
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
        bundle.putString("b_url", settingsDaoB.bUrl);
        bundle.putString("b_categories", settingsDaoB.bCategories);
        bundle.putString("b_tags", settingsDaoB.bTags);
        bundle.putString("badge1", settingsDaoB.badge1);
        bundle.putString("badge2", settingsDaoB.badge2);
        bundle.putString("badge3", settingsDaoB.badge3);
        return bundle;
    }

    @Override
    public final void P() {
        AppPrefs.unregisterPreferenceListener(e0(), this.refreshListener);
        this.F = true;
    }

    @Override
    public final void T() {
        this.F = true;
        // The progress bar is hidden only if onCreateView has set it.
        if (this.progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void V() {
        super.V();
        AppPrefs.registerPreferenceListener(e0(), this.refreshListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        RecyclerView recyclerView = this.recyclerView;
        if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
            // The scroll position is saved under the same key that a0 reads back.
            bundle.putParcelable("parcelable.recycler.layout", this.recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void Z(Bundle bundle, View view) {
        RecentMavAdapter recentMavAdapter = this.adapter;
        // recyclerView and emptyView are used without null checks, so onCreateView must have run
        // first.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(recentMavAdapter);
        recyclerView.setEmptyView(emptyView);
        // Once "is_recent_mav_refreshed" is set, the stored posts are loaded directly. Otherwise
        // the refresh work is scheduled.
        CategoryPostsViewModel categoryPostsViewModel = new ViewModelProvider(this).get(CategoryPostsViewModel.class);
        // Load the stored posts once refreshed, otherwise schedule the refresh work
        if (NullCheck.getFlag(e0(), 0, "is_recent_mav_refreshed", false)) {
            categoryPostsViewModel.loadPosts();
        } else {
            Context applicationContext = categoryPostsViewModel.c().getApplicationContext();
            // The name given to the work builder here is the same string passed to h() below,
            // whose result is observed.
            s4.i_2 autoCompleteUpdateWorker = new s4.i_2.a_2(MavPostRecentWorker.class).a("recent_mav_post_refresh_work").b();
            // The unique name differs from the string above. REPLACE applies to earlier work under
            // this unique name.
            a0_2.g(applicationContext).a("name_recent_mav_refresh_work", s4.c_2.REPLACE, autoCompleteUpdateWorker).q();
        }
        // Both observers are bound to getViewLifecycleOwner(), not to the fragment itself.
        categoryPostsViewModel.pagedList.d(getViewLifecycleOwner(), new CallbackHandler(this, 7));
        a0_2 workManager = categoryPostsViewModel.workManager;
        workManager.k();
        workManager.h("recent_mav_post_refresh_work").d(getViewLifecycleOwner(), new TwitterClickListener(this, 2, categoryPostsViewModel));
    }

    @Override
    public final void a0(Bundle bundle) {
        this.F = true;
        if (bundle != null) {
            RecyclerView recyclerView = this.recyclerView;
            if (!(recyclerView == null || recyclerView.getLayoutManager() == null)) {
                Parcelable parcelable = bundle.getParcelable("parcelable.recycler.layout");
                // State is restored only when a layout manager already exists. A missing key
                // passes null to the layout manager.
                this.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    /**
     * Formats other than "audio" or "video" open PostDetailActivity. Otherwise m_module_player
     * picks the screen, case-insensitively: "WEB", "WEB_FS" or "YT", with any other or missing
     * value falling back to MavPlayerExoActivity. The bundle must contain "format", because a
     * missing value throws.
     */
    public final void openDetail(Bundle bundle) {
        Intent wrapBundle = BundleUtils.wrapBundle("i_bundle", bundle);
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
        // The pending item is cleared once a screen has been started.
        this.pendingBundle = null;
    }
}
