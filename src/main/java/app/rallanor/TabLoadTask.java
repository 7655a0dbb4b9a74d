/*
 * Builds the tab pages and titles for a tabs fragment and attaches them to its ViewPager2 and
 * TabLayout. Kind 0 fills MubTabsFragment through a LoadRef and picks each page class from the
 * sub-module's layout. Any other kind fills MuvTabsFragment through a LoadTaskRef and gives every
 * item a grid page. Both branches keep the page list and title list in step, put an optional
 * recent page first, fall back to one blank DummyFragment, and hide the tab row when only one tab
 * exists.
 */
package app.rallanor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnenex.app.R;

import app.ui.base.DummyFragment;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.MuvTabsFragment;
import app.ui.muv.RecentMuvFragment;

import modules.MubSubModule;
import modules.MuvSubModule;

import java.util.ArrayList;
import java.util.List;

public final class TabLoadTask implements Runnable {
    /**
     * 0 selects the MubTabsFragment branch and any other value the MuvTabsFragment branch. target
     * must be the matching ref type, since the cast sits before the try and throws otherwise.
     */
    public final int kind;
    /**
     * Weak reference holder of the fragment whose tabs are built
     */
    public final Object target;
    /**
     * Holds MubSubModule items for kind 0 and MuvSubModule items otherwise; a null or empty list
     * yields only the recent page or the dummy.
     */
    public final List items;
    /**
     * When true, a recent page and its label take position 0.
     */
    public final boolean recentEnabled;

    public TabLoadTask(Object target, List items, boolean recentEnabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
        this.recentEnabled = recentEnabled;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MubTabsFragment.LoadRef ref = (MubTabsFragment.LoadRef) target;

                try {
                    final MubTabsFragment fragment = ref.fragmentRef.get();
                    if (fragment != null) {
                        // A fragment that is gone, detached or being removed gets no changes.
                        if (fragment.isAdded() && !fragment.isRemoving()) {

                            final ArrayList tabData = new ArrayList<>();
                            final MubTabsFragment.TabPagerAdapter adapter = new MubTabsFragment.TabPagerAdapter(fragment);

                            // Used both as the recent tab's title and as the badge target in
                            // TabConfigurator.
                            final String initial_state = fragment.getString(R.string.recent_watched);
                            if (recentEnabled) {
                                adapter.addFragment(new RecentPostsFragment());
                                tabData.add(initial_state);
                            }

                            if (items != null && !items.isEmpty()) {

                                for (final MubSubModule item : (List<MubSubModule>) items) {
                                    String title = item.title;
                                    // Items with an empty or null title add neither a page nor a
                                    // tab. Known English titles are swapped for string resources,
                                    // e.g. "most wanted" and "Most Popular" both show
                                    // title_most_popular; unknown titles stay as given.
                                    if (!TextUtils.isEmpty(title)) {
                                        if (title.equalsIgnoreCase("For You")) {
                                            title = fragment.getString(R.string.title_for_you);
                                        } else if (title.equalsIgnoreCase("Latest")) {
                                            title = fragment.getString(R.string.title_latest);
                                        } else if (title.equalsIgnoreCase("Movies")) {
                                            title = fragment.getString(R.string.title_muv);
                                        } else if (title.equalsIgnoreCase("TV Shows")) {
                                            title = fragment.getString(R.string.title_tam);
                                        } else if (title.equalsIgnoreCase("Most Popular") || title.equalsIgnoreCase("Most Wanted")) {
                                            title = fragment.getString(R.string.title_most_popular);
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("module_id", item.moduleId);
                                        bundle.putString("cat_id", item.catId);

                                        // "STAGGERED_GRID", a null layout and any unknown value
                                        // all get MubStagGridFragment; only exact upper-case
                                        // "LINEAR" and "GRID" pick the other classes.
                                        if ("LINEAR".equals(item.layout)) {
                                            MavListFragment postListFragment = new MavListFragment();
                                            postListFragment.setArguments(bundle);
                                            adapter.addFragment(postListFragment);
                                        } else if ("GRID".equals(item.layout)) {
                                            ArticleFragment postListFragment = new ArticleFragment();
                                            postListFragment.setArguments(bundle);
                                            adapter.addFragment(postListFragment);
                                        } else if ("STAGGERED_GRID".equals(item.layout)) {
                                            MubStagGridFragment postListFragment = new MubStagGridFragment();
                                            postListFragment.setArguments(bundle);
                                            adapter.addFragment(postListFragment);
                                        } else {
                                            MubStagGridFragment postListFragment = new MubStagGridFragment();
                                            postListFragment.setArguments(bundle);
                                            adapter.addFragment(postListFragment);
                                        }
                                        tabData.add(title);
                                    }
                                }
                            }

                            // Example: with recent disabled and every item untitled, no pages
                            // exist, so one DummyFragment with an empty title keeps the pager
                            // non-empty.
                            if (adapter.getItemCount() == 0) {
                                adapter.addFragment(new DummyFragment());
                                tabData.add("");
                            }

                            fragment.viewPager.setAdapter(adapter);


                            // Every page added above came with one title, so tabData holds exactly
                            // getItemCount entries for the mediator.
                            if (!tabData.isEmpty()) {
                                new com.google.android.material.tabs.TabLayoutMediator(fragment.tabLayout, fragment.viewPager,
                                        new TabConfigurator(0, initial_state, tabData)).attach();
                            }

                            // Example: recent enabled plus two titled items gives three tabs, so
                            // the row shows and the pager opens on position 1, the first category.
                            // A single tab hides the row.
                            if (fragment.tabLayout.getTabCount() > 1) {
                                fragment.tabLayout.setVisibility(View.VISIBLE);
                                if (adapter.fragments.get(0) instanceof RecentPostsFragment) {
                                    fragment.viewPager.setCurrentItem(1);
                                }
                            } else {
                                fragment.tabLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }

            default: {
                // Same steps as kind 0, except that every titled item becomes a MuvGridFragment
                // whatever its layout, and pages go straight into adapter.pages.
                MuvTabsFragment.LoadTaskRef ref = (MuvTabsFragment.LoadTaskRef) target;
                try {
                    final MuvTabsFragment fragment = ref.fragmentRef.get();
                    if (fragment != null) {
                        if (fragment.isAdded() && !fragment.isRemoving()) {

                            final ArrayList heads = new ArrayList<>();
                            final MuvTabsFragment.TabPagerAdapter adapter = new MuvTabsFragment.TabPagerAdapter(fragment);
                            final ArrayList pages = adapter.pages;

                            final String initial_state = fragment.getString(R.string.recent_watched);
                            if (recentEnabled) {
                                pages.add(new RecentMuvFragment());
                                heads.add(initial_state);
                            }

                            if (items != null && !items.isEmpty()) {

                                for (final MuvSubModule item : (List<MuvSubModule>) items) {
                                    String title = item.title;
                                    if (!TextUtils.isEmpty(title)) {
                                        if (title.equalsIgnoreCase("For You")) {
                                            title = fragment.getString(R.string.title_for_you);
                                        } else if (title.equalsIgnoreCase("Latest")) {
                                            title = fragment.getString(R.string.title_latest);
                                        } else if (title.equalsIgnoreCase("Movies")) {
                                            title = fragment.getString(R.string.title_muv);
                                        } else if (title.equalsIgnoreCase("TV Shows")) {
                                            title = fragment.getString(R.string.title_tam);
                                        } else if (title.equalsIgnoreCase("Most Popular") || title.equalsIgnoreCase("Most Wanted")) {
                                            title = fragment.getString(R.string.title_most_popular);
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("module_id", item.moduleId);
                                        bundle.putString("cat_id", item.catId);
                                        MuvGridFragment postListFragment = new MuvGridFragment();
                                        postListFragment.setArguments(bundle);
                                        pages.add(postListFragment);
                                        heads.add(title);
                                    }
                                }
                            }

                            if (adapter.getItemCount() == 0) {
                                pages.add(new DummyFragment());
                                heads.add("");
                            }

                            fragment.viewPager.setAdapter(adapter);


                            if (!heads.isEmpty()) {
                                new com.google.android.material.tabs.TabLayoutMediator(fragment.tabLayout, fragment.viewPager,
                                        new TabConfigurator(1, initial_state, heads)).attach();
                            }

                            if (fragment.tabLayout.getTabCount() > 1) {
                                fragment.tabLayout.setVisibility(View.VISIBLE);
                                // Same rule for the tab row: position 1 is selected when the
                                // recent page leads.
                                if (pages.get(0) instanceof RecentMuvFragment) {
                                    fragment.viewPager.setCurrentItem(1);
                                }
                            } else {
                                fragment.tabLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
