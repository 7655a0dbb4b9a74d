/*
 * Hosts the mic module as tabs in a ViewPager2 and adds search and saved-posts menu actions to the
 * host activity. The module's JSON load and any later reload run on fresh single-thread executors
 * through two holder classes. These holders keep only a weak reference to the fragment and give up
 * once it is detached or being removed. On each resume, the module JSON version seen at creation
 * is compared with the stored one, and a change loads the module again; a pause sets
 * reloadPending, so the next resume also starts a reload. Menu selections wait in pendingMenuItem
 * while the activity shows an interstitial.
 */
package mic.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.a1_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.AppConfigs;
import ads.AppPrefs;

import app.tasks.TaskRunnable;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPostListSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.player.PreferenceWatcher;

import analytics.Analytics;

public class MicTabsFragment extends Fragment implements MenuProvider {

    public static final int ZERO_INT = 0;

    /**
     * Null skips the version check in onResume, which happens when restored state lacks the saved
     * version.
     */
    public String moduleJsonVersion;
    /**
     * Set on every pause; onResume reads it to decide whether to start a reload.
     */
    public boolean reloadPending;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Holds the chosen menu item while an interstitial is showing; handleMenuItem clears it.
     */
    public MenuItem pendingMenuItem = null;

    public final PreferenceWatcher prefsListener = new PreferenceWatcher(this, 3);

    public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
        }

        // Selecting or leaving a tab is ignored; only reselecting the current tab has an effect.
        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.requestPrefToolbarClicked(requireContext());
        }
    };

    /**
     * The weak reference means a pending reload does not keep a destroyed fragment alive. The task
     * gets a strong reference only after the fragment has been checked as attached.
     */
    public static final class ReloadHolder {
        public final WeakReference<MicTabsFragment> fragmentRef;

        public ReloadHolder(MicTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        void runReload() {
            try {
                MicTabsFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                    return;
                }
                // A new executor is created for each call. shutdown still lets the submitted task
                // finish, and then the thread ends, so no executor outlives its task.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskRunnable(this, 13, fragment));
                executor.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    public static final class JsonLoadHolder {
        public final WeakReference<MicTabsFragment> fragmentRef;

        public JsonLoadHolder(MicTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Uses the same guard and executor pattern as runReload; a failure to start the task is
         * swallowed.
         */
        void loadModuleJson() {
            try {
                MicTabsFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                    return;
                }
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new a1_2(this, 13, fragment));
                executor.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the baseline version that onResume compares against.
        moduleJsonVersion = AppPrefs.getModuleMicJsonVersion(requireContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public final void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabLayout = null;
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        reloadPending = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
        Analytics.logEvent(requireContext(), "LIVE_SPORTS_MODULE", "o");

        if (moduleJsonVersion != null) {
            String latestVersion = AppPrefs.getModuleMicJsonVersion(requireContext());
            // For example, a stored "3" and a current "4" update the field and load the module
            // again, while equal versions do nothing.
            if (!latestVersion.equals(moduleJsonVersion)) {
                moduleJsonVersion = latestVersion;
                refreshModule();
            }
        }
        // The reload and any module refresh each use their own executor, so there is no order
        // between them.
        if (reloadPending) {
            new ReloadHolder(this).runReload();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("module_mic_json_version", moduleJsonVersion);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            moduleJsonVersion = savedInstanceState.getString("module_mic_json_version");
        }
    }

    @Override
    public final void onMenuClosed(Menu menu) {
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.action_toggle_layout);
        if (saveItem != null) {
            saveItem.setVisible(false);
        }

        MenuItem favItem = menu.findItem(R.id.action_favorite);
        if (favItem != null) {
            // The favorites item shows only when the default preferences hold "has_saved_mic" as
            // true; when the key is absent, the item stays hidden.
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
                    requireContext());
            favItem.setVisible(prefs.getBoolean("has_saved_mic", false));
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        pendingMenuItem = menuItem;
        // When an interstitial is ready, the item is handled later from pendingMenuItem; otherwise
        // it is handled at once.
        if (((MyMainActivity) requireActivity()).hasInterstitialReady()) {
            ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
        } else {
            handleMenuItem(pendingMenuItem);
        }
        // Returning false reports the item as not consumed, so other menu handlers still see it.
        return false;
    }

    /**
     * Any other item id opens nothing and only clears pendingMenuItem.
     */
    public final void handleMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            Intent searchIntent = new Intent();
            searchIntent.setClass(requireContext(), MicPostListSearchActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(searchIntent);
        } else if (menuItem.getItemId() == R.id.action_favorite) {
            Intent favIntent = new Intent();
            favIntent.setClass(requireContext(), MicPostListSavedActivity.class);
            favIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(favIntent);
        }
        pendingMenuItem = null;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        viewPager = root.findViewById(R.id.viewPager2);
        tabLayout = root.findViewById(R.id.tabs);

        boolean isLightTheme = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");
        root.findViewById(R.id.tabShadow).setVisibility(
                isLightTheme ? View.VISIBLE : View.GONE);

        if (AppConfigs.isReduceVpDragSensitivity()) {
            // Scale the pager's inner RecyclerView touch slop so page swipes need a longer drag.
            try {
                Field recyclerField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerField.get(viewPager);
                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (Integer) touchSlopField.get(recyclerView);
                // A default slop of 8 pixels becomes 32; if either private field is missing, the
                // pager keeps its default.
                touchSlopField.set(recyclerView, touchSlop * 4);
            } catch (Exception e) {
            }
        }

        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The module loads each time the view is created. The menu provider is tied to the view
        // lifecycle and is removed with the view.
        refreshModule();
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    public final void refreshModule() {
        new JsonLoadHolder(this).loadModuleJson();
    }

    /**
     * Serves pre-built fragments in insertion order. createFragment returns the stored instance
     * for a position instead of building a new one, so pages must be added before the pager asks
     * for them.
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        public final ArrayList<Fragment> pages = new ArrayList<>();

        public TabPagerAdapter(MicTabsFragment parent) {
            super(parent);
        }

        public final void addFragment(Fragment fragment) {
            pages.add(fragment);
        }

        @Override
        public final Fragment createFragment(int position) {
            return pages.get(position);
        }

        @Override
        public final int getItemCount() {
            return pages.size();
        }
    }

    /**
     * Returns true only when the fragment is attached, not being removed, and the history table
     * returns a non-empty list. A null list or any exception yields false, and the query runs on
     * the calling thread.
     */
    public static boolean hasCachedPosts(MicTabsFragment fragment) {
        try {
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                AppDatabase database = (AppDatabase) ((MyApplication) fragment.requireActivity().getApplicationContext())
                        .getRepository().database;
                List posts = database.historyDao().getAll();
                if (posts != null && !posts.isEmpty()) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
