/*
 * Hosts a ViewPager2 with a TabLayout whose pages and titles are built by tasks queued on
 * single-thread executors, which reach the fragment only through LoadRef or ResumeRef weak
 * holders. onCreate reads a version string, the saved state carries it across recreation, and each
 * onResume compares it with the stored value; a difference rebuilds the tabs. After the first
 * pause, every resume also queues a refresh. The menu hides the layout toggle, shows the
 * saved-posts item according to a preference flag, and sends search or saved taps through an
 * interstitial check on MyMainActivity, which must be the host.
 */
package app.rallanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.AppConfigs;
import ads.AppPrefs;
import analytics.Analytics;
import app.dispatch2.TaskRunnable;
import app.player.SettingsChangeListener;
import androidx.core.view.MenuProvider;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPostListSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MubTabsFragment extends androidx.fragment.app.Fragment implements MenuProvider {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public MenuItem selectedMenuItem = null;
    /**
     * Set in onPause and cleared by no method here, so only the first onResume after creation
     * skips refreshTabsAsync.
     */
    public boolean needsRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.jalnenex.app.R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        viewPager = view.findViewById(com.jalnenex.app.R.id.viewPager2);
        tabLayout = view.findViewById(com.jalnenex.app.R.id.tabs);

        // The shadow under the tabs shows only for the "LIGHT" theme and is set to GONE for any
        // other value, so it takes no layout space.
        boolean isLightTheme = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");
        view.findViewById(com.jalnenex.app.R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        if (AppConfigs.isReduceVpDragSensitivity()) {
            // Make swiping between pages less sensitive by enlarging the inner RecyclerView's touch slop
            try {
                // Both fields are private, so they are reached by reflection. If either is missing
                // or inaccessible, the exception is swallowed and the default sensitivity stays.
                // The value read from this view's RecyclerView is multiplied by four, e.g. a slop
                // of 8 px becomes 32 px, so a swipe must travel four times as far before paging
                // starts.
                final Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                final RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                final Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);
                touchSlopField.set(recyclerView, (touchSlop * 4));
            } catch (Exception ignored) {
            }
        }
        // onDestroyView removes this same listener instance, so it must stay the one final field.
        tabLayout.addOnTabSelectedListener(tabListener);
        // Tabs are built here for the first view. onResume only rebuilds them again if the stored
        // version differs from the baseline read in onCreate.
        loadTabs();
        // Tying the provider to the view lifecycle removes it when the view is destroyed, so menu
        // callbacks stop with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onViewStateRestored.
        outState.putString("module_mub_json_version", mubJsonVersion);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        // This runs after onCreate, so a restored value replaces the one just read from prefs. For
        // example, saved "3" and stored "4" make the next onResume rebuild the tabs. If the key is
        // absent, the field becomes null and onResume skips the version check.
        if (savedState != null) {
            mubJsonVersion = savedState.getString("module_mub_json_version");
        }
    }

    public static final int INITIAL_STATE = 0;
    /**
     * Version the current tabs were built for; null turns off the comparison in onResume.
     */
    public String mubJsonVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Baseline version for onResume; tabs reload only when the stored value later differs.
        mubJsonVersion = AppPrefs.getModuleMubJsonVersion(requireContext());
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }
        // Paired with the registration in onResume, so refreshTask listens only between onResume and onDestroyView.
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshTask);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Once set, every later onResume calls refreshTabsAsync.
        needsRefresh = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshTask);
        Analytics.logEvent(requireContext(), "LIVE_TV_MODULE", "n");

        if (mubJsonVersion != null) {
            String currentMubJsonVersion = AppPrefs.getModuleMubJsonVersion(requireContext());
            // Any difference triggers a reload, not only a newer value. The new value is stored
            // first, so a second onResume with no change does not reload again.
            if (!currentMubJsonVersion.equals(mubJsonVersion)) {
                mubJsonVersion = currentMubJsonVersion;
                loadTabs();
            }
        }
        if (needsRefresh) {
            refreshTabsAsync();
        }
    }

    /**
     * Final, so the register and unregister calls to AppPrefs both receive this same instance.
     */
    public final SettingsChangeListener refreshTask = new SettingsChangeListener(this, 8);

    /**
     * Weak holder given to the refresh task, so a queued task does not keep a destroyed fragment
     * reachable. TabRefreshTask kind 0 casts its target to this type.
     */
    public static final class ResumeRef {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public ResumeRef(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Each call builds a fresh single-thread executor. Calling shutdown right after execute lets
     * the one queued task finish and then ends the thread, so no thread stays pooled between
     * calls.
     */
    private void refreshTabsAsync() {
        final ResumeRef ref = new ResumeRef(this);

        try {
            final MubTabsFragment fragment = ref.fragmentRef.get();
            // Nothing is queued unless isAdded() holds and isRemoving() is false.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                executorService.execute(new TaskRunnable(ref, 10, fragment));
                executorService.shutdown();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The cast requires the host activity to be MyMainActivity; the app bar is expanded on every
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }


    /**
     * No items are added here; onPrepareMenu only adjusts items inflated elsewhere and checks each
     * for null.
     */
    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // The layout toggle stays hidden for as long as this provider is attached.
        final MenuItem toggleItem = menu.findItem(com.jalnenex.app.R.id.action_toggle_layout);
        if (toggleItem != null) {
            toggleItem.setVisible(false);
        }
        MenuItem favorite = menu.findItem(com.jalnenex.app.R.id.action_favorite);
        if (favorite != null) {
            Context context = requireContext();
            // The favorite item shows only when the "has_saved_mub" flag in default shared
            // preferences is true; a missing flag counts as false.
            boolean has_saved = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("has_saved_mub", false);
            favorite.setVisible(has_saved);
        }
    }

    /**
     * Uses the same guard and single-use executor as refreshTabsAsync, but with a LoadRef holder.
     * A fragment that is not added, or is being removed, queues nothing.
     */
    public void loadTabs() {

        final LoadRef ref = new LoadRef(this);

        try {
            final MubTabsFragment fragment = ref.fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new app.tasks.TaskRunnable(ref, 14, fragment));
                executorService.shutdown();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * TabLoadTask kind 0 casts its target to this type and builds the pager for the fragment it
     * still references.
     */
    public static final class LoadRef {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public LoadRef(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Kept so the choice survives an interstitial. handleMenuItem runs on this path only when
        // no ad is ready, and it clears the field afterwards.
        selectedMenuItem = item;
        if (((MyMainActivity) requireActivity()).hasInterstitialReady()) {
            ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
        } else {
            handleMenuItem(selectedMenuItem);
        }
        // Returning false reports the item as not consumed by this provider.
        return false;
    }


    /**
     * Search and favorite open their activities with no transition animation; any other id only
     * clears selectedMenuItem.
     */
    public void handleMenuItem(MenuItem item) {
        if (item.getItemId() == com.jalnenex.app.R.id.action_search) {
            Intent searchIntent = new Intent();
            searchIntent.setClass(requireContext(), MubPostListSearchActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(searchIntent);
        } else if (item.getItemId() == com.jalnenex.app.R.id.action_favorite) {
            Intent savedIntent = new Intent();
            savedIntent.setClass(requireContext(), MubPostListSavedActivity.class);
            savedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(savedIntent);
        }
        selectedMenuItem = null;
    }

    /**
     * Returns false on any exception or when the fragment fails the isAdded/isRemoving check, so errors read as
     * "nothing saved".
     */
    public static boolean hasSavedPosts(MubTabsFragment fragment) {
        try {
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                // Reads every row of artistDao on the calling thread through the application
                // repository; the cast requires the application object to be MyApplication.
                AppDatabase db = (AppDatabase) ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository().database;
                List mubSaved = db.artistDao().getAll();
                return mubSaved != null && !mubSaved.isEmpty();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Only reselecting the current tab does anything, by calling
     * AppPrefs.requestPrefToolbarClicked; changes of selection are ignored.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.requestPrefToolbarClicked(requireContext());
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Pages are held as instances in a list. createFragment returns the same object for a position each time,
     * and getItemCount reports the list size.
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        /**
         * Positions map one-to-one to list indices, so pages must be added before the adapter is
         * set on the pager, as TabLoadTask does.
         */
        public final ArrayList<androidx.fragment.app.Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(MubTabsFragment fragment) {
            super(fragment);
        }

        @Override
        public androidx.fragment.app.Fragment createFragment(int position) {
            return fragments.get(position);
        }

        public void addFragment(androidx.fragment.app.Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
