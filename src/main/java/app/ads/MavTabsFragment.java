/*
 * Hosts the Mav module's tabs in a ViewPager2 with a TabLayout, plus the toolbar menu for search,
 * saved posts, a feedback email and terms. reloadTabs starts a background task that holds the
 * fragment only weakly. It runs when the view is created and again on resume when the stored
 * module JSON version differs from moduleVersion, which survives recreation through the saved
 * state. A second background task runs on each resume that follows a pause. Menu taps are kept in
 * pendingMenuItem and handled at once unless the host activity has an interstitial ready, in which
 * case the interstitial is shown instead.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.a1_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.core.view.MenuProvider;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.service.modules.youtube.YoutubeKindDetailWorker;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPostListSearchActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.base.LegalDocsFragment;
import app.ui.fragments.VideoListFragment;
import app.player.PrefChangeDispatcher;

import app.storage.NullCheck;
import analytics.Analytics;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

public class MavTabsFragment extends androidx.fragment.app.Fragment implements MenuProvider {

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    public final PrefChangeDispatcher lifecycleListener = new PrefChangeDispatcher(this, 4);
    /**
     * Holds the module JSON version last seen. onResume compares it with the stored version and
     * calls reloadTabs on a mismatch, and a null value turns that check off.
     */
    public String moduleVersion;
    /**
     * Set by onPause. onResume runs its background refresh only once this is true.
     */
    public boolean needsRefresh;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Holds the menu item awaiting handling. onMenuItemSelected sets it and handleMenuItem clears
     * it at its end.
     */
    @Nullable
    public MenuItem pendingMenuItem = null;
    /**
     * Removed from tabLayout in onDestroyView.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab reports a toolbar click through AppPrefs; first
            // selection and unselection do nothing.
            AppPrefs.requestPrefToolbarClicked(requireContext());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Returns true only when the isAdded() and isRemoving() checks pass and the saved-post table has at least one
     * row. Null, no rows or any exception give false.
     */
    public static boolean hasSavedItems(@Nullable MavTabsFragment fragment) {
        try {
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                AppDatabase db = ((MyApplication) fragment.requireActivity()
                        .getApplicationContext()).getRepository().database;
                // The DAO query runs on the calling thread, and any exception it throws leads to
                // false.
                List items = db.settingsDao().getAll();
                return items != null && !items.isEmpty();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version read at creation is the baseline that onResume compares against.
        moduleVersion = AppPrefs.getModuleMavJsonVersion(requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);

        String currentTheme = AppPrefs.getAppTheme(requireContext());
        // The comparison is case-sensitive: only exactly "LIGHT" shows the tab shadow.
        boolean isLightTheme = currentTheme.equals("LIGHT");
        View tabShadow = view.findViewById(R.id.tabShadow);
        tabShadow.setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        if (AppConfigs.isReduceVpDragSensitivity()) {
            // Raises the touch slop of ViewPager2's inner RecyclerView so horizontal swipes need a longer drag.
            try {
                // Both private fields are read by reflection. If either is missing or
                // inaccessible, the exception is swallowed and the default slop stays; otherwise a
                // slop of 8 becomes 32.
                Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);

                touchSlopField.set(recyclerView, touchSlop * 4);
            } catch (Exception ignored) {
            }
        }

        tabLayout.addOnTabSelectedListener(tabListener);

        // When the flag reads false, it is set to true in the default preferences before the
        // worker is enqueued. KEEP leaves an already pending kind_update_work job untouched.
        if (!NullCheck.getBoolean(requireContext(), 0, "is_youtube_kinds_updated", false)) {
            Context context = requireContext();
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("is_youtube_kinds_updated", true).apply();
            Context workContext = requireContext();
            Map<String, Object> inputMap = new HashMap<>();
            // The worker receives empty input data.
            Data data = new Data.Builder().putAll(inputMap).build();
            OneTimeWorkRequest.Builder builder =
                    new OneTimeWorkRequest.Builder(YoutubeKindDetailWorker.class);
            builder.setInputData(data);
            OneTimeWorkRequest request = builder.build();
            WorkManager.getInstance(workContext)
                    .beginUniqueWork("kind_update_work", ExistingWorkPolicy.KEEP, request).enqueue();
        }
        reloadTabs();
        // The menu provider is bound to the view lifecycle, so it is removed when the view is
        // destroyed and added again with the next view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    public void reloadTabs() {
        // The task gets only a weak reference, so it does not keep a destroyed fragment alive. It
        // also stops early when the fragment is gone or fails the isAdded() or isRemoving() checks.
        MavTabsFragment.RefreshRefHolder refHolder = new MavTabsFragment.RefreshRefHolder(this);
        try {
            MavTabsFragment self = refHolder.fragmentRef.get();
            if (self == null || !self.isAdded() || self.isRemoving()) return;
            // Each call creates a fresh single-thread executor. shutdown lets the queued task
            // finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new androidx.fragment.app.h_2(refHolder, 14, self));
            executor.shutdown();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the version kept across recreation, so onResume can compare it with the
            // stored one.
            moduleVersion = savedInstanceState.getString("module_mav_json_version");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), lifecycleListener);
        // A module view is logged on every resume.
        Analytics.logEvent(requireContext(), "MAV_MODULE", "n");
        // For example, saved version 3 and stored version 4 set moduleVersion to 4 and reload the
        // tabs, while equal versions do nothing.
        if (moduleVersion != null) {
            String freshVersion = AppPrefs.getModuleMavJsonVersion(requireContext());
            if (!freshVersion.equals(moduleVersion)) {
                moduleVersion = freshVersion;
                reloadTabs();
            }
        }
        // The resume right after creation skips the task, because only onPause sets needsRefresh
        // and this method never resets it.
        if (!needsRefresh) return;
        MavTabsFragment.ViewRefHolder refHolder = new MavTabsFragment.ViewRefHolder(this);
        try {
            // This uses the same weak-reference and isAdded/isRemoving guard as reloadTabs, on an
            // executor of its own.
            MavTabsFragment self = refHolder.fragmentRef.get();
            if (self == null || !self.isAdded() || self.isRemoving()) return;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new a1_2(refHolder, 12, self));
            executor.shutdown();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the version lets a recreated fragment keep comparing against the version it last
        // saw.
        outState.putString("module_mav_json_version", moduleVersion);
    }

    @Override
    public void onPause() {
        needsRefresh = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // tabLayout is set to null after its listener is removed, so a later call skips this
        // block.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), lifecycleListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // The terms open straight away as a dialog fragment, with no interstitial check.
        if (item.getItemId() == R.id.menu_youtube_terms) {
            LegalDocsFragment.newInstance(false)
                    .show(getParentFragmentManager(), "legalDocsFragment");
            return true;
        }
        // Other items are kept in pendingMenuItem while an interstitial is shown, and are handled
        // now when none is ready. Returning false does not mark the event as consumed.
        pendingMenuItem = item;
        if (((MyMainActivity) requireActivity()).hasInterstitialReady()) {
            ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
        } else {
            handleMenuItem(pendingMenuItem);
        }
        return false;
    }

    public void handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            boolean isYoutubeTab = false;
            // YouTube search opens only when the current tab's fragment is a VideoListFragment. A
            // lookup error, an empty adapter or another adapter type leads to post search instead.
            try {
                MavTabsAdapter adapter = (MavTabsAdapter) viewPager.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    int selectedTabPosition = viewPager.getCurrentItem();
                    androidx.fragment.app.Fragment selectedFrag =
                            (androidx.fragment.app.Fragment) adapter.fragments.get(selectedTabPosition);
                    isYoutubeTab = selectedFrag instanceof VideoListFragment;
                }
            } catch (Exception ignored) {
            }
            if (isYoutubeTab) {
                Bundle args = new Bundle();
                FragmentActivity activity = requireActivity();
                try {
                    Intent intent = new Intent();
                    intent.putExtra("i_bundle", args);
                    intent.setClass(
                            activity.getApplicationContext(),
                            YoutubeSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(requireContext(), MavPostListSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                requireActivity().startActivity(intent);
            }
        } else if (item.getItemId() == R.id.action_favorite) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), MavPostListSavedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);
        } else if (item.getItemId() == R.id.menu_send) {
            // The text joins three string resources. When a region code exists, it appends the
            // country name that ActivityUtils gives for the lower-cased code in brackets.
            String baseText = String.format("%s — [%s | %s]",
                    getString(R.string.send),
                    getString(R.string.title_video),
                    getString(R.string.title_audio));
            String contentId = ActivityUtils.getRegionCode(requireContext());
            String dynamicText = !TextUtils.isEmpty(contentId)
                    ? String.format("%s [%s]", baseText, ActivityUtils.getCountryName(contentId.toLowerCase(Locale.US)))
                    : baseText;
            String extraContext = AppConfigs.getContactEmail();
            ActivityUtils.sendEmail(requireActivity(), dynamicText, null, extraContext);
        }
        // The field is cleared for every item, including one that matches no branch.
        pendingMenuItem = null;
    }

    @Override
    public void onMenuClosed(Menu menu) {
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // The layout toggle is always hidden. Favorites show only when has_saved_mav is true in
        // the default preferences, and send only when a contact email is configured.
        MenuItem toggleItem = menu.findItem(R.id.action_toggle_layout);
        if (toggleItem != null) {
            toggleItem.setVisible(false);
        }
        MenuItem favItem = menu.findItem(R.id.action_favorite);
        if (favItem != null) {
            Context prefCtx = requireContext();
            boolean showFav = androidx.preference.PreferenceManager.getDefaultSharedPreferences(prefCtx)
                    .getBoolean("has_saved_mav", false);
            favItem.setVisible(showFav);
        }
        MenuItem sendItem = menu.findItem(R.id.menu_send);
        if (sendItem != null) {
            boolean showSend = !TextUtils.isEmpty(AppConfigs.getContactEmail());
            sendItem.setVisible(showSend);
        }
    }

    public static final class MavTabsAdapter extends FragmentStateAdapter {
        /**
         * createFragment returns the stored instance at each position, so fragments must be added
         * with addFragment in tab order before the pager asks for them.
         */
        public final ArrayList fragments = new ArrayList();

        public MavTabsAdapter(final MavTabsFragment mavTabsFragment) {
            super(mavTabsFragment);
        }

        @NonNull
        @Override
        public androidx.fragment.app.Fragment createFragment(int position) {
            return (androidx.fragment.app.Fragment) this.fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }

        public void addFragment(@NonNull androidx.fragment.app.Fragment fragment) {
            this.fragments.add(fragment);
        }
    }

    /**
     * Holds the fragment weakly for the refresh task started in onResume.
     */
    public static final class ViewRefHolder {
        public final WeakReference<MavTabsFragment> fragmentRef;

        public ViewRefHolder(final MavTabsFragment mavTabsFragment) {
            this.fragmentRef = new WeakReference(mavTabsFragment);
        }
    }

    /**
     * Holds the fragment weakly for the task started by reloadTabs.
     */
    public static final class RefreshRefHolder {
        public final WeakReference<MavTabsFragment> fragmentRef;

        public RefreshRefHolder(final MavTabsFragment mavTabsFragment) {
            this.fragmentRef = new WeakReference(mavTabsFragment);
        }
    }
}
