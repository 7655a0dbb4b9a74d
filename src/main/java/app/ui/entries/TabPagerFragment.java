/*
 * Hosts a ViewPager2 of entry pages under a TabLayout, plus menu items for search and for toggling
 * the layout. onViewCreated() adds the tab listener and, when config asks, raises the pager's drag
 * threshold. It then hands a weak reference to a TabInitTask on a background thread and registers
 * this fragment as menu provider for the view lifecycle. A pref listener lives from onResume() to
 * onDestroyView(). TabPagerAdapter serves pages from a plain list in insertion order.
 */
package app.ui.entries;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import app.player.PrefChangeDispatcher;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.feed.EntrySearchActivity;
import com.google.android.material.tabs.TabLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import tasks.TabInitTask;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TabPagerFragment extends Fragment implements MenuProvider {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public static final int UNUSED_TAB_INDEX = 0;

    public final TabSelectedListener tabListener = new TabSelectedListener();

    public final PrefChangeDispatcher pageChangeCallback =
            new PrefChangeDispatcher(this, 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
        viewPager = v.findViewById(R.id.viewPager2);
        tabLayout = v.findViewById(R.id.tabs);
        return v;
    }

    /**
     * Removes the tab listener added in onViewCreated() and drops the TabLayout reference. Also unregisters
     * the pref listener added in onResume().
     */
    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), pageChangeCallback);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), pageChangeCallback);
    }

    @Override
    public void onStart() {
        // The host must be MyMainActivity or the cast throws; the app bar is expanded each time
        // the fragment starts.
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Apply theme-specific views dynamically
        boolean isLightTheme = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");
        // The shadow under the tabs is shown only for the LIGHT theme.
        view.findViewById(R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        // Reads ViewPager2's inner RecyclerView through reflection and multiplies its touch slop
        // by 4, so a drag must travel four times farther before paging starts; a slop of 8 px
        // becomes 32 px. If the fields are missing or inaccessible, the default slop stays.
        if (AppConfigs.isReduceVpDragSensitivity()) {
            try {
                Field rv = ViewPager2.class.getDeclaredField("mRecyclerView");
                rv.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) rv.get(viewPager);

                Field touchSlop = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlop.setAccessible(true);
                int slop = (int) touchSlop.get(recyclerView) * 4; // here 4x = 4 times
                touchSlop.set(recyclerView, slop);
            } catch (Exception e) {
                // nothing
            }
        }

        // Added here, removed in onDestroyView.
        tabLayout.addOnTabSelectedListener(tabListener);
        initFragmentsAsync();
        // Because it is bound to the view lifecycle owner, the menu provider is removed when the
        // view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        // noop
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // Each item is shown only when its remote config flag is true; a missing item is skipped.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            boolean enable = FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_search_button");
            searchItem.setVisible(enable);
        }

        MenuItem toggleItem = menu.findItem(R.id.action_toggle_layout);
        if (toggleItem != null) {
            // The icon shows the next layout in the toggle cycle: compact shows staggered grid,
            // staggered grid shows grid, grid shows large, and large shows list. An unknown value
            // keeps the current icon.
            String layout = AppPrefs.getEntryLayoutType(requireContext());
            if ("layout_type_compact".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_stag_grid);
            } else if ("layout_type_staggered_grid".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_grid);
            } else if ("layout_type_grid".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_large);
            } else if ("layout_type_large".equals(layout)) {
                toggleItem.setIcon(R.drawable.ic_layout_list);
            }
            ActivityUtils.tintMenuItem(requireContext(), toggleItem);
            boolean enable = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_layout_toggle");
            toggleItem.setVisible(enable);
        }
    }

    @Override
    public void onMenuClosed(Menu menu) {
        // noop
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Search opens EntrySearchActivity without a transition animation.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), EntrySearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        }
        // Cycles compact, staggered grid, grid, large and back to compact. An unrecognised stored
        // value is left as it is, yet the click still counts as handled.
        if (item.getItemId() == R.id.action_toggle_layout) {
            String layout = AppPrefs.getEntryLayoutType(requireContext());
            if ("layout_type_compact".equals(layout)) {
                AppPrefs.setEntryLayoutType(requireContext(), "layout_type_staggered_grid");
            } else if ("layout_type_staggered_grid".equals(layout)) {
                AppPrefs.setEntryLayoutType(requireContext(), "layout_type_grid");
            } else if ("layout_type_grid".equals(layout)) {
                AppPrefs.setEntryLayoutType(requireContext(), "layout_type_large");
            } else if ("layout_type_large".equals(layout)) {
                AppPrefs.setEntryLayoutType(requireContext(), "layout_type_compact");
            }
            return true;
        }
        // Any other item is left for other menu providers or the activity to handle.
        return false;
    }

    /**
     * Only onTabReselected() reacts, by asking prefs to signal a toolbar click. onTabSelected() and onTabUnselected() do nothing.
     */
    private final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.requestPrefToolbarClicked(requireContext());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Returns early when the fragment is gone or fails the isAdded()/isRemoving() checks. Exceptions are swallowed,
     * so a failed start leaves the pager without pages.
     */
    public void initFragmentsAsync() {
        // Only a weak reference goes to the background task, so the task does not keep the
        // fragment reachable.
        WeakFragmentRef fragmentRefHolder = new WeakFragmentRef(this);
        try {
            Fragment fragment = fragmentRefHolder.fragmentRef.get();
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                return;
            }

            // A one-shot executor: shutdown() after submitting lets the single task finish and
            // then ends its thread.
            ExecutorService bgExec = Executors.newSingleThreadExecutor();

            bgExec.execute(new TabInitTask(fragmentRefHolder, 10, fragment));
            bgExec.shutdown();
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * The holder passed to TabInitTask; get() returns null once the fragment has been collected.
     */
    public static final class WeakFragmentRef {
        public final WeakReference<TabPagerFragment> fragmentRef;

        public WeakFragmentRef(TabPagerFragment f) { this.fragmentRef = new WeakReference<>(f); }
    }

    /**
     * createFragment returns the stored instance for an index instead of building a new one, and
     * the page count follows the list size, so pages exist only after addFragment().
     */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(TabPagerFragment f) { super(f); }

        @Override public Fragment createFragment(int position) { return fragments.get(position); }

        public void addFragment(Fragment f) { fragments.add(f); }

        @Override public int getItemCount() { return fragments.size(); }
    }
}
