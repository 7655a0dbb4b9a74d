/*
 * Hosts the tabbed pager for the muv module and its toolbar menu. Tabs are built by a background
 * task started from refreshTabs(): once when the view is created, and again whenever onResume()
 * finds that the stored module JSON version differs from moduleVersion, which survives recreation
 * through the saved state. onPause() sets pendingRefresh so the next onResume() starts a second
 * background task. As a MenuProvider it hides or shows menu entries in onPrepareMenu() and, unless
 * an interstitial is ready, opens search, saved posts or a request e-mail.
 */
package app.ui.muv;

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

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.muv.IxraRenListSavedActivity;
import com.jalnenex.app.ui.activities.modules.muv.IxraRenListSearchActivity;
import com.google.android.material.tabs.TabLayout;

import app.tasks.TaskRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AppConfigs;
import ads.AppPrefs;
import ads.ActivityUtils;
import analytics.Analytics;
import app.storage.NullCheck;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import androidx.core.view.MenuProvider;
import app.player.SettingsChangeListener;

public class MuvTabsFragment extends Fragment implements MenuProvider {

    public static final int DEFAULT_TAB = 0;

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    /**
     * Returns false for a null fragment, when the isAdded() or isRemoving() check fails, or on any exception, such
     * as a failed cast or a database error.
     */
    public static boolean hasSavedPosts(MuvTabsFragment fragment) {
        try {
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving())
                return false;

            // Both casts, and any failure in the DAO call, end in the catch below and give false.
            final MyApplication app = (MyApplication) fragment.requireActivity().getApplicationContext();
            final AppDatabase db = (AppDatabase) app.getRepository().database;
            final List savedPosts = db.recordDao().getAll();
            if (savedPosts != null && !savedPosts.isEmpty()) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public String moduleVersion;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // The version the tabs are built for. onResume() compares the current preference against it.
        moduleVersion = AppPrefs.getModuleMuvJsonVersion(requireContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);
        String theme = AppPrefs.getAppTheme(requireContext());
        // Only the exact string "LIGHT" shows the tab shadow; a null theme would throw here.
        boolean isLightTheme = theme.equals("LIGHT");
        View tabShadow = view.findViewById(R.id.tabShadow);
        tabShadow.setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        // Fetches ViewPager2's RecyclerView by field name "mRecyclerView" and multiplies its int field "mTouchSlop" by
        // 4, e.g. 8 px becomes 32 px, so a drag must travel further before paging. If either field
        // is absent, the exception is swallowed and the default stays.
        if (AppConfigs.isReduceVpDragSensitivity()) {
            try {
                Field mRecyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                mRecyclerViewField.setAccessible(true);
                RecyclerView mRecyclerView = (RecyclerView) mRecyclerViewField.get(viewPager);

                Field mTouchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                mTouchSlopField.setAccessible(true);
                int mTouchSlop = (int) mTouchSlopField.get(mRecyclerView);
                mTouchSlopField.set(mRecyclerView, mTouchSlop * 4);
            } catch (Exception ignore) {
            }
        }

        // Removed again in onDestroyView().
        tabLayout.addOnTabSelectedListener(tabListener);
        // The listener is attached before the first tab build.
        refreshTabs();

        // Add menu provider
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    /**
     * A saved version takes the place of the one read in onCreate(). onResume() then compares against the
     * version the tabs were last built for.
     */
    @Override
    public final void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        if (state != null) {
            // state is non-null only on a restore; a missing key makes moduleVersion null, which
            // switches off the version check in onResume().
            moduleVersion = state.getString("module_muv_json_version");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the version the tabs were built for, so a recreated instance still rebuilds them
        // if the preference has moved on meanwhile.
        outState.putString("module_muv_json_version", moduleVersion);
    }

    /**
     * Makes the next onResume() start a refresh task.
     */
    @Override
    public final void onPause() {
        pendingRefresh = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), refreshCallback);
        Analytics.logEvent(requireContext(), "MOVIES_MODULE", "f");
        if (moduleVersion != null) {
            // Example: tabs built for "3" with the preference now "4" set moduleVersion to "4" and
            // rebuild the tabs once; the next resume sees the two equal.
            String newMuvJsonVersion = AppPrefs.getModuleMuvJsonVersion(requireContext());
            if (!newMuvJsonVersion.equals(moduleVersion)) {
                // Module version changed, reload the tabs
                moduleVersion = newMuvJsonVersion;
                refreshTabs();
            }
        }

        if (pendingRefresh) {
            // This path runs app.dispatch2.TaskRunnable, a different class from the
            // app.tasks.TaskRunnable used by refreshTabs().
            RefreshTaskRef taskRef = new RefreshTaskRef(this);
            try {
                final Fragment fragment = taskRef.fragmentRef.get();
                if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                    // Run task on background thread.
                    final ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new app.dispatch2.TaskRunnable(taskRef, 11, fragment));
                    executor.shutdown();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public final SettingsChangeListener refreshCallback = new SettingsChangeListener(this, 12);

    @Override
    public final void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    /**
     * Undoes the listener registrations made in onViewCreated() and onResume().
     */
    @Override
    public final void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }

        AppPrefs.unregisterPreferenceListener(requireContext(), refreshCallback);
        super.onDestroyView();
    }

    /**
     * Of the three callbacks, only onTabReselected() acts: it records a toolbar-click request in AppPrefs.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.requestPrefToolbarClicked(requireContext());
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }
    };


    /**
     * Serves the fragments held in pages by position, so the tab count is always pages.size() and
     * each page returned is the very instance stored.
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {

        public final ArrayList<Fragment> pages = new ArrayList<>();

        public TabPagerAdapter(MuvTabsFragment father) {
            super(father);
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

    @Override
    public final void onMenuClosed(Menu menu) {
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        // The layout toggle is hidden on this screen whatever its state.
        final MenuItem layoutItem = menu.findItem(R.id.action_toggle_layout);
        if (layoutItem != null) {
            layoutItem.setVisible(false);
        }

        final MenuItem savedMenu = menu.findItem(R.id.action_favorite);
        if (savedMenu != null) {
            Context context = requireContext();
            // Read from the default SharedPreferences; a missing "has_saved_muv" key hides the
            // saved-posts entry.
            savedMenu.setVisible(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_muv", false));
        }

        final MenuItem requestMenu = menu.findItem(R.id.menu_request);
        if (requestMenu != null) {
            String emailTo = FirebaseRemoteConfig.getInstance().getString("contact_email_muv");
            // The request entry is shown only when the remote config value "contact_email_muv" is
            // non-empty; handleMenuItem() sends to that same value.
            requestMenu.setVisible(!TextUtils.isEmpty(emailTo));
        }

        final MenuItem menuTitle = menu.findItem(R.id.menu_toggle_title);
        if (menuTitle != null) {
            // This is true exactly when AppPrefs.isShowMuvTitle() is true, whatever
            // AppConfigs.isShowMuvTitle() returns.
            boolean showTitle = (AppConfigs.isShowMuvTitle() && AppPrefs.isShowMuvTitle(requireContext())) || AppPrefs.isShowMuvTitle(requireContext());
            menuTitle.setChecked(showTitle);
            menuTitle.setVisible(true);
        }
    }

    public MenuItem pendingMenuItem = null;

    @Override
    public final boolean onMenuItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_toggle_title) {
            // The stored flag becomes the opposite of the current check mark; onPrepareMenu()
            // reads it back the next time the menu is prepared.
            NullCheck.setBoolean(requireContext(), 0, "is_show_muv_title", !item.isChecked());
            return true;
        } else {
            // Show interstitial here
            pendingMenuItem = item;
            if (((MyMainActivity) requireActivity()).hasInterstitialReady()) {
                ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
            } else {
                handleMenuItem(pendingMenuItem);
            }
        }
        return false;
    }

    public final void handleMenuItem(MenuItem item) {
        // Ids other than search, favorite and request fall through and only clear pendingMenuItem.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), IxraRenListSearchActivity.class);
            // setFlags() replaces all flags, so the activity starts with only
            // FLAG_ACTIVITY_NO_ANIMATION.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);
        } else if (item.getItemId() == R.id.action_favorite) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), IxraRenListSavedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);
        } else if (item.getItemId() == R.id.menu_request) {
            // Send request e-mail
            String title = String.format("%s — [%s]", getString(R.string.request), getString(R.string.title_muv));
            if (AppConfigs.isSearchMuvAndTamWeb())
                title = String.format("%s — [%s | %s]", getString(R.string.request), getString(R.string.title_muv), getString(R.string.title_tam));

            String countryCode = ActivityUtils.getRegionCode(requireContext());
            if (!TextUtils.isEmpty(countryCode)) {
                // Locale.US keeps the lowercase mapping independent of the device locale, so "TR"
                // becomes "tr" and not a dotless-i form.
                title = String.format("%s [%s]", title, ActivityUtils.getCountryName(countryCode.toLowerCase(Locale.US)));
            }

            String emailTo = FirebaseRemoteConfig.getInstance().getString("contact_email_muv");
            ActivityUtils.sendEmail(requireActivity(), title, null, emailTo);
        }

        pendingMenuItem = null;
    }

    /**
     * Set in onPause() and read in onResume().
     */
    public boolean pendingRefresh;

    public final void refreshTabs() {
        // Runs the tab-building task through app.tasks.TaskRunnable on a new single-thread
        // executor, only while the fragment is attached and not being removed; any exception is
        // swallowed and the tabs stay as they were.
        LoadTaskRef taskRef = new LoadTaskRef(this);
        try {
            final Fragment fragment = taskRef.fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                // Run task on background thread.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskRunnable(taskRef, 15, fragment));
                executor.shutdown();
            }
        } catch (Exception ignore) {
        }
    }

    public static final class LoadTaskRef {

        /**
         * Weak, so holding the task reference does not by itself keep the fragment reachable.
         */
        public final WeakReference<MuvTabsFragment> fragmentRef;

        public LoadTaskRef(MuvTabsFragment father) {
            this.fragmentRef = new WeakReference<>(father);
        }
    }

    /**
     * Same weak-reference holder, used for the refresh task started in onResume().
     */
    public static final class RefreshTaskRef {

        public final WeakReference<MuvTabsFragment> fragmentRef;

        public RefreshTaskRef(MuvTabsFragment father) {
            this.fragmentRef = new WeakReference<>(father);
        }
    }


}
