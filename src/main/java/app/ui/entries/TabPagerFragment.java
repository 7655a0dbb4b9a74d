package app.ui.entries;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import app.player.TabPrefChangeListener;
import app.view.coroutines.OptionsMenuHost;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.feed.EntrySearchActivity;
import com.google.android.material.tabs.TabLayout;

import remoteconfig.RemoteConfig;
import tasks.TabInitTask;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Hosts the tabbed ViewPager2. Pages are built off the main thread by TabInitTask.
 */
public class TabPagerFragment extends Fragment implements OptionsMenuHost {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public static final int UNUSED_TAB_INDEX = 0;

    public final TabSelectedListener tabListener = new TabSelectedListener();

    public final TabPrefChangeListener pageChangeCallback =
            new TabPrefChangeListener(this, 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
        viewPager = v.findViewById(R.id.viewPager2);
        tabLayout = v.findViewById(R.id.tabs);
        return v;
    }

    /**
     * Removes the tab listener added in Z() and drops the TabLayout reference. Also unregisters
     * the pref listener added in V().
     */
    @Override
    public void P() {
        if (tabLayout != null) {
            tabLayout.l(tabListener);
            tabLayout = null;
        }
        AppPrefs.unregisterPreferenceListener(e0(), pageChangeCallback);
        F = true;
    }

    @Override
    public void V() {
        F = true;
        AppPrefs.registerPreferenceListener(e0(), pageChangeCallback);
    }

    /**
     * The cast means this fragment can only be hosted by MyMainActivity.
     */
    @Override
    public void X() {
        F = true;
        ((MyMainActivity) c0()).expandAppBar();
    }

    @Override
    public void Z(Bundle savedInstanceState, View view) {

        // Apply theme-specific views dynamically
        boolean isLightTheme = AppPrefs.getAppTheme(e0()).equals("LIGHT");
        // The tab shadow shows only in the LIGHT theme. getAppTheme must not return null.
        view.findViewById(R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        // Reads the pager's inner RecyclerView and multiplies its touch slop by 4. Example: 8 px
        // becomes 32 px, so sideways paging needs a longer drag. The field names must match the
        // library's private fields. Any failure is ignored and default sensitivity stays.
        if (AppConfigs.isReduceVpDragSensitivity()) {
            try {
                Field rv = ViewPager2.class.getDeclaredField("j");
                rv.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) rv.get(viewPager);

                Field touchSlop = RecyclerView.class.getDeclaredField("V");
                touchSlop.setAccessible(true);
                int slop = (int) touchSlop.get(recyclerView) * 4; // here 4x = 4 times
                touchSlop.set(recyclerView, slop);
            } catch (Exception e) {
                // nothing
            }
        }

        // Added here, removed in P().
        tabLayout.a(tabListener);
        initFragmentsAsync();
        c0().E(this, D());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // noop
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The toggle icon shows the layout the next tap switches to, following the cycle in
        // onMenuItemSelected. An unknown stored value keeps the current icon.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            boolean enable = RemoteConfig.getInstance().getBoolean("is_show_feed_search_button");
            searchItem.setVisible(enable);
        }

        MenuItem toggleItem = menu.findItem(R.id.action_toggle_layout);
        if (toggleItem != null) {
            String layout = AppPrefs.getEntryLayoutType(e0());
            if ("layout_type_compact".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_stag_grid);
            } else if ("layout_type_staggered_grid".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_grid);
            } else if ("layout_type_grid".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_large);
            } else if ("layout_type_large".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_list);
            }
            ActivityUtils.tintMenuItem(e0(), toggleItem);
            boolean enable = RemoteConfig.getInstance().getBoolean("is_enable_layout_toggle");
            toggleItem.setVisible(enable);
        }
    }

    @Override
    public void onDestroyOptionsMenu(Menu menu) {
        // noop
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(e0(), EntrySearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            m0(intent);
            return true;
        }
        // Cycles compact, staggered grid, grid, large, back to compact. An unknown value is left
        // as is, but the tap is still consumed.
        if (item.getItemId() == R.id.action_toggle_layout) {
            String layout = AppPrefs.getEntryLayoutType(e0());
            if ("layout_type_compact".equals(layout)) {
                AppPrefs.setEntryLayoutType(e0(), "layout_type_staggered_grid");
            } else if ("layout_type_staggered_grid".equals(layout)) {
                AppPrefs.setEntryLayoutType(e0(), "layout_type_grid");
            } else if ("layout_type_grid".equals(layout)) {
                AppPrefs.setEntryLayoutType(e0(), "layout_type_large");
            } else if ("layout_type_large".equals(layout)) {
                AppPrefs.setEntryLayoutType(e0(), "layout_type_compact");
            }
            return true;
        }
        return false;
    }

    /**
     * Only a() reacts, by asking prefs to signal a toolbar click. b() and c() do nothing.
     */
    private final class TabSelectedListener implements TabLayout.d_2 {
        @Override
        public void a() {
            AppPrefs.requestPrefToolbarClicked(e0());
        }

        @Override
        public void b(TabLayout.Tab tab) {
        }

        @Override
        public void c() {
        }
    }

    /**
     * Returns early when the fragment is gone or fails the G()/m checks. Exceptions are swallowed,
     * so a failed start leaves the pager without pages.
     */
    public void initFragmentsAsync() {
        WeakFragmentRef fragmentRefHolder = new WeakFragmentRef(this);
        try {
            Fragment fragment = fragmentRefHolder.fragmentRef.get();
            if (fragment == null || !fragment.G() || fragment.m) {
                return;
            }

            Executor bgExec = Executors.newSingleThreadExecutor();
            Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());

            bgExec.execute(new TabInitTask(fragmentRefHolder, 10, fragment));
        } catch (Exception e) {
            // noop
        }
    }

    public static final class WeakFragmentRef {
        public final WeakReference<TabPagerFragment> fragmentRef;

        public WeakFragmentRef(TabPagerFragment f) { this.fragmentRef = new WeakReference<>(f); }
    }

    /**
     * Returns the stored fragment instances, so every page must be added before the pager asks for
     * it.
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(TabPagerFragment f) { super(f); }

        @Override public Fragment A(int position) { return fragments.get(position); }

        public void addFragment(Fragment f) { fragments.add(f); }

        @Override public int f() { return fragments.size(); }
    }
}
