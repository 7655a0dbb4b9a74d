/*
 * Builds the tab pages of a MIC tabs fragment from a list of MicSubModule entries and hooks them
 * to its ViewPager and TabLayout. run() reads the fragment from a weak reference and can put a
 * recent tab first. It then adds one page per module that has a title, choosing the page class
 * from the module layout. The titles go in a list kept in step with the pages, and a
 * TabLayoutMediator uses that list to label the tabs.
 */
package mic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnenex.app.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.base.DummyFragment;
import app.ui.callbacks.ConfigFetchCallback;
import modules.MicSubModule;

public final class MicTabsLoader implements Runnable {

    public final MicTabsFragment.JsonLoadHolder fragmentRef;
    public final List modules;
    public final boolean showRecent;

    public MicTabsLoader(MicTabsFragment.JsonLoadHolder holder, List modulesList, boolean showRecent) {
        this.fragmentRef = holder;
        this.modules = modulesList;
        this.showRecent = showRecent;
    }

    @Override
    public final void run() {
        // Throws NullPointerException on a null holder before any try block.
        fragmentRef.getClass();
        MicTabsFragment fragment1;
        String titleRecent;
        List list;
        MicTabsFragment.TabPagerAdapter tabAdapter;

        try {
            fragment1 = fragmentRef.fragmentRef.get();
            // Stops when the fragment is gone, isAdded() is false or isRemoving() is set. Nothing on screen is
            // touched then.
            if (fragment1 == null || !fragment1.isAdded() || fragment1.isRemoving()) {
                return;
            }

        list = new ArrayList<>();
        tabAdapter = new MicTabsFragment.TabPagerAdapter(fragment1);
        titleRecent = fragment1.getString(R.string.recent_watched);
        } catch (Exception e) {
            return;
        }

        // When the recent tab is asked for, it is always page 0, and the check at the end relies
        // on that.
        if (showRecent) {
            try {
                RecentMicFragment recentFragment = new RecentMicFragment();
                tabAdapter.addFragment(recentFragment);
                list.add(titleRecent);
            } catch (Exception e) {
                return;
            }
        }

        // Any exception from here on ends run without a message, possibly after the adapter is
        // already set on the pager.
        try {
        if (modules != null && !modules.isEmpty()) {
        Iterator iterator = modules.iterator();
        while (iterator.hasNext()) {
            MicSubModule module = (MicSubModule) iterator.next();
            String title = module.title;
            // A module with an empty or null title gets no page at all.
            if (!TextUtils.isEmpty(title)) {
                // Known English titles are swapped for string resources, ignoring case. Most
                // Popular and Most Wanted both map to one string, and any other title stays as
                // sent.
                if (title.equalsIgnoreCase("For You")) {
                    title = fragment1.getString(R.string.title_for_you);
                } else if (title.equalsIgnoreCase("Latest")) {
                    title = fragment1.getString(R.string.title_latest);
                } else if (title.equalsIgnoreCase("Movies")) {
                    title = fragment1.getString(R.string.title_muv);
                } else if (title.equalsIgnoreCase("TV Shows")) {
                    title = fragment1.getString(R.string.title_tam);
                } else if (title.equalsIgnoreCase("Most Popular") || title.equalsIgnoreCase("Most Wanted")) {
                    title = fragment1.getString(R.string.title_most_popular);
                }
                Bundle args = new Bundle();
                args.putInt("module_id", module.moduleId);
                args.putString("cat_id", module.catId);
                // STAGGERED_GRID and any other or null layout all give a PrefsListFragment.
                if ("LINEAR".equals(module.layout)) {
                    MicPostListFragment listFragment = new MicPostListFragment();
                    listFragment.setArguments(args);
                    tabAdapter.addFragment(listFragment);
                } else if ("GRID".equals(module.layout)) {
                    OptionsFragment gridFragment = new OptionsFragment();
                    gridFragment.setArguments(args);
                    tabAdapter.addFragment(gridFragment);
                } else if ("STAGGERED_GRID".equals(module.layout)) {
                    PrefsListFragment listFragment = new PrefsListFragment();
                    listFragment.setArguments(args);
                    tabAdapter.addFragment(listFragment);
                } else {
                    PrefsListFragment listFragment = new PrefsListFragment();
                    listFragment.setArguments(args);
                    tabAdapter.addFragment(listFragment);
                }
                // The title is added after its page, so list index i labels page i.
                list.add(title);
            }
        }
        }

        // With no pages, a DummyFragment with a blank title keeps the pager from being empty.
        if (tabAdapter.getItemCount() == 0) {
            tabAdapter.addFragment(new DummyFragment());
            list.add("");
        }

        fragment1.viewPager.setAdapter(tabAdapter);

        if (!list.isEmpty()) {
            new TabLayoutMediator(
                    fragment1.tabLayout,
                    fragment1.viewPager,
                    new ConfigFetchCallback(list, 4, titleRecent)
            ).attach();
        }

        // The tab strip shows only with two or more tabs. With recent plus two modules there are
        // three tabs, and the pager opens on index 1, the first module.
        if (fragment1.tabLayout.getTabCount() > 1) {
            fragment1.tabLayout.setVisibility(View.VISIBLE);
            if (tabAdapter.pages.get(0) instanceof RecentMicFragment) {
                fragment1.viewPager.setCurrentItem(1);
            }
        } else {
            fragment1.tabLayout.setVisibility(View.GONE);
        }
        } catch (Exception e) {
        }
    }
}
