package app.rallanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import app.dispatch2.DispatchRunnable;
import app.player.SettingsChangeListener;
import app.tasks.TaskRunnable;
import app.view.coroutines.OptionsMenuHost;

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

/**
 * Hosts the module's tab strip and pager. Tabs are rebuilt whenever the stored module JSON version
 * differs from the one this fragment last saw.
 */
public class MubTabsFragment extends androidx.fragment.app.q_2 implements OptionsMenuHost {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public MenuItem selectedMenuItem = null;
    public boolean needsRefresh;


    @Override
    public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.jalnenex.app.R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void Z(Bundle savedInstanceState, final View view) {

        viewPager = view.findViewById(com.jalnenex.app.R.id.viewPager2);
        tabLayout = view.findViewById(com.jalnenex.app.R.id.tabs);

        // The shadow under the tabs is shown only for the "LIGHT" theme string; any other value
        // hides it.
        boolean isLightTheme = AppPrefs.getAppTheme(e0()).equals("LIGHT");
        view.findViewById(com.jalnenex.app.R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        if (AppConfigs.isReduceVpDragSensitivity()) {
            // Make swiping between pages less sensitive by enlarging the inner RecyclerView's touch slop
            try {
                // Fields are looked up by exact name. If the name is missing or the cast fails,
                // the catch leaves swiping at its normal sensitivity.
                final Field recyclerViewField = ViewPager2.class.getDeclaredField("j");
                recyclerViewField.setAccessible(true);
                final RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                final Field touchSlopField = RecyclerView.class.getDeclaredField("V");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);
                // A slop of 8 px becomes 32 px, so a drag must travel four times as far before the
                // pager takes it.
                touchSlopField.set(recyclerView, (touchSlop * 4));
            } catch (Exception ignored) {
            }
        }
        // P removes this same listener instance, so it must stay the one final field.
        tabLayout.a(tabListener);
        loadTabs();
        c0().E(this, D());
    }

    @Override
    public void W(Bundle outState) {
        // Saves the version the current tabs were built from, so a recreated fragment can detect a
        // change made while it was gone.
        outState.putString("module_mub_json_version", mubJsonVersion);
    }

    @Override
    public void a0(Bundle savedState) {
        F = true;
        if (savedState != null) {
            // This overrides the value read in M. A bundle without the key yields null, and V then
            // skips the version check.
            mubJsonVersion = savedState.getString("module_mub_json_version");
        }
    }

    public static final int INITIAL_STATE = 0;
    public String mubJsonVersion;

    @Override
    public void M(Bundle savedInstanceState) {
        super.M(savedInstanceState);
        // Baseline version for V; tabs reload only when the stored value later differs.
        mubJsonVersion = AppPrefs.getModuleMubJsonVersion(e0());
    }

    @Override
    public void P() {
        if (tabLayout != null) {
            tabLayout.l(tabListener);
            tabLayout = null;
        }
        // Paired with the registration in V, so refreshTask listens only between V and P.
        AppPrefs.unregisterPreferenceListener(e0(), refreshTask);
        F = true;
    }

    @Override
    public void T() {
        // Once set, every later V calls refreshTabsAsync.
        needsRefresh = true;
        F = true;
    }

    @Override
    public void V() {
        F = true;
        AppPrefs.registerPreferenceListener(e0(), refreshTask);
        Analytics.logEvent(e0(), "LIVE_TV_MODULE", "n");

        // A null version skips the comparison entirely.
        if (mubJsonVersion != null) {
            String currentMubJsonVersion = AppPrefs.getModuleMubJsonVersion(e0());
            // Any difference triggers a reload, not only a newer value. The new value is stored
            // first, so a second V with no change does not reload again.
            if (!currentMubJsonVersion.equals(mubJsonVersion)) {
                mubJsonVersion = currentMubJsonVersion;
                loadTabs();
            }
        }
        if (needsRefresh) {
            refreshTabsAsync();
        }
    }

    public final SettingsChangeListener refreshTask = new SettingsChangeListener(this, 8);

    /**
     * Holds the fragment weakly, so a queued task does not keep a destroyed fragment reachable.
     */
    public static final class ResumeRef {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public ResumeRef(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    private void refreshTabsAsync() {
        final ResumeRef ref = new ResumeRef(this);

        try {
            final MubTabsFragment fragment = ref.fragmentRef.get();
            // Nothing is queued unless G() holds and m is false.
            if (fragment != null && fragment.G() && !fragment.m) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                ExecutorService mExecutor = Executors.newFixedThreadPool(3);
                Handler mHandler = new Handler(Looper.getMainLooper());

                executorService.execute(new DispatchRunnable(ref, 10, fragment));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void X() {
        this.F = true;
        ((MyMainActivity) c0()).expandAppBar();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem toggleItem = menu.findItem(com.jalnenex.app.R.id.action_toggle_layout);
        if (toggleItem != null) {
            toggleItem.setVisible(false);
        }
        MenuItem favorite = menu.findItem(com.jalnenex.app.R.id.action_favorite);
        if (favorite != null) {
            Context context = e0();
            // The saved-posts entry stays hidden until the "has_saved_mub" flag is true; a missing
            // flag counts as false.
            boolean has_saved = context.getSharedPreferences(androidx.preference.e_2.a(context), 0)
                    .getBoolean("has_saved_mub", false);
            favorite.setVisible(has_saved);
        }
    }

    /**
     * TabLoadTask kind 0 casts its target to LoadRef, so this holder type must stay as it is.
     */
    public void loadTabs() {

        final LoadRef ref = new LoadRef(this);

        try {
            final MubTabsFragment fragment = ref.fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                ExecutorService mExecutor = Executors.newFixedThreadPool(3);
                Handler mHandler = new Handler(Looper.getMainLooper());
                executorService.execute(new TaskRunnable(ref, 14, fragment));
            }
        } catch (Exception ignored) {
        }

    }

    public static final class LoadRef {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public LoadRef(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Kept so the item can still be handled when an interstitial is shown first;
        // handleMenuItem clears it.
        selectedMenuItem = item;
        if (((MyMainActivity) c0()).hasInterstitialReady()) {
            ((MyMainActivity) c0()).showInterstitial(c0());
        } else {
            handleMenuItem(selectedMenuItem);
        }
        return false;
    }


    public void handleMenuItem(MenuItem item) {
        if (item.getItemId() == com.jalnenex.app.R.id.action_search) {
            Intent searchIntent = new Intent();
            searchIntent.setClass(e0(), MubPostListSearchActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            c0().startActivity(searchIntent);
        } else if (item.getItemId() == com.jalnenex.app.R.id.action_favorite) {
            Intent savedIntent = new Intent();
            savedIntent.setClass(e0(), MubPostListSavedActivity.class);
            savedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            c0().startActivity(savedIntent);
        }
        // Cleared for every item, including unmatched ids, so a stale selection is never handled
        // twice.
        selectedMenuItem = null;
    }

    /**
     * Returns false on any exception or when the fragment fails the G/m check, so errors read as
     * "nothing saved".
     */
    public static boolean hasSavedPosts(MubTabsFragment fragment) {
        try {
            if (fragment != null && fragment.G() && !fragment.m) {
                AppDatabase db = (AppDatabase) ((MyApplication) fragment.c0().getApplicationContext()).getRepository().database;
                List mubSaved = db.artistDao().getAll();
                return mubSaved != null && !mubSaved.isEmpty();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public final TabLayout.d_2 tabListener = new TabLayout.d_2() {

        @Override
        public final void a() {
            AppPrefs.requestPrefToolbarClicked(e0());
        }

        @Override
        public final void b(TabLayout.g tab) {
        }

        @Override
        public final void c() {
        }
    };

    /**
     * Pages are held as instances in a list. A returns the same object for a position each time,
     * and f reports the list size.
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        public final ArrayList<androidx.fragment.app.q_2> fragments = new ArrayList<>();

        public TabPagerAdapter(MubTabsFragment fragment) {
            super(fragment);
        }

        @Override
        public androidx.fragment.app.q_2 A(int position) {
            return fragments.get(position);
        }

        public void addFragment(androidx.fragment.app.q_2 fragment) {
            fragments.add(fragment);
        }

        @Override
        public int f() {
            return fragments.size();
        }
    }
}
