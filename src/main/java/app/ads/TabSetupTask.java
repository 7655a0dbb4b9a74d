/*
 * Builds the pages of a MavTabsFragment and attaches them to its view pager and tab strip. It
 * fetches the fragment from the holder's reference and stops if it is gone, detached or being
 * removed. Otherwise it optionally puts a RecentMavFragment page first, then adds a page per
 * titled sub-module: a list fragment chosen by layout for mav types, or a VideoListFragment for
 * YouTube ones. Titles are gathered in the same order and handed to a TabLayoutMediator, with a
 * DummyFragment and an empty title filling in when nothing was added. Strip visibility and the
 * starting page follow from what was built.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnenex.app.R;
import com.google.android.material.tabs.TabLayoutMediator;

import modules.SubModule;
import app.ui.base.DummyFragment;
import app.ui.callbacks.MixedActionCallback;
import app.ui.fragments.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

public final class TabSetupTask implements Runnable {
    public final MavTabsFragment.RefreshRefHolder host;
    /**
     * Raw list whose elements are cast to SubModule; null or empty yields only the placeholder
     * page.
     */
    public final List tabs;
    public final boolean showRecent;

    @Override
    public final void run() {
        MavTabsFragment safeSelf;
        ArrayList titles;
        MavTabsFragment.MavTabsAdapter adapter;
        String recent;
        try {
            safeSelf = this.host.fragmentRef.get();
            // Nothing is built if the fragment is gone, not added, or being removed.
            if (safeSelf == null || !safeSelf.isAdded() || safeSelf.isRemoving()) {
                return;
            }
            titles = new ArrayList<>();
            adapter = new MavTabsFragment.MavTabsAdapter(safeSelf);
            // The recent title is read here, while the fragment is known to be added, and is also
            // handed to the tab callback.
            recent = safeSelf.getString(R.string.recent_watched);
        } catch (Exception e) {
            return;
        }
        // When shown, the recent page is index 0 and its title goes first, keeping titles in step
        // with pages.
        if (this.showRecent) {
            try {
                adapter.addFragment(new RecentMavFragment());
                titles.add(recent);
            } catch (Exception e) {
                return;
            }
        }
        List tabsList = this.tabs;
        try {
            // Any exception from here on is swallowed; one raised before setAdapter leaves the
            // pager untouched.
            VideoListFragment videoListFragment = null;
            if (tabsList != null && !tabsList.isEmpty()) {
                for (SubModule subModule : (List<SubModule>) tabsList) {
                    String title = subModule.title;
                    // A sub-module with an empty title adds no page and no title.
                    if (!TextUtils.isEmpty(title)) {
                        // Known English titles, compared ignoring case, become localized strings.
                        // For example, "most wanted" and "Most Popular" both become
                        // title_most_popular, while unknown titles pass through.
                        title = title.equalsIgnoreCase("For You") ? safeSelf.getString(R.string.title_for_you) : title.equalsIgnoreCase("Latest") ? safeSelf.getString(R.string.title_latest) : title.equalsIgnoreCase("Movies") ? safeSelf.getString(R.string.title_muv) : title.equalsIgnoreCase("TV Shows") ? safeSelf.getString(R.string.title_tam) : (title.equalsIgnoreCase("Most Popular") || title.equalsIgnoreCase("Most Wanted")) ? safeSelf.getString(R.string.title_most_popular) : title;
                        if (subModule.type.equalsIgnoreCase("sub_module_mav")) {
                            int moduleId = subModule.moduleId;
                            String catId = subModule.catId;
                            String layout = subModule.layout;
                            // The page fragment depends on the sub-module's layout
                            Fragment tFragment = "LINEAR".equals(layout) ? new MavListFragment() : "GRID".equals(layout) ? new BaseListFragment() : "STAGGERED_GRID".equals(layout) ? new NativeAdHolder() : new NativeAdHolder();
                            Bundle args = new Bundle();
                            args.putInt("module_id", moduleId);
                            args.putString("cat_id", catId);
                            tFragment.setArguments(args);
                            adapter.addFragment(tFragment);
                        } else if (subModule.type.equalsIgnoreCase("sub_module_youtube")) {
                            // The sub-module's moduleId and catId are passed on as kind_id and
                            // unique_id.
                            int kindId = subModule.moduleId;
                            String uniqueId = subModule.catId;
                            int isChannel = subModule.isChannel;
                            // Kept past the loop: it ends as the last YouTube page added, or null
                            // if none was.
                            videoListFragment = new VideoListFragment();
                            Bundle args = new Bundle();
                            args.putInt("kind_id", kindId);
                            args.putString("unique_id", uniqueId);
                            args.putInt("is_channel", isChannel);
                            videoListFragment.setArguments(args);
                            adapter.addFragment(videoListFragment);
                        } else {
                            // Other types add neither page nor title.
                            continue;
                        }
                        titles.add(title);
                    }
                }
            }
            // Placeholder page when no tab was added
            if (adapter.getItemCount() == 0) {
                adapter.addFragment(new DummyFragment());
                titles.add("");
            }
            safeSelf.viewPager.setAdapter(adapter);
            if (!titles.isEmpty()) {
                // Attaching the mediator fills the tab strip with one tab per adapter page, so
                // getTabCount below matches the page count.
                new TabLayoutMediator(safeSelf.tabLayout, safeSelf.viewPager, new MixedActionCallback(titles, 2, recent)).attach();
            }
            // The strip shows with more than one tab, or with a single YouTube page.
            if (safeSelf.tabLayout.getTabCount() > 1) {
                safeSelf.tabLayout.setVisibility(View.VISIBLE);
                if (adapter.fragments.get(0) instanceof RecentMavFragment) {
                    // With the recent page first, the pager opens on index 1, the first sub-module
                    // page.
                    safeSelf.viewPager.setCurrentItem(1);
                }
            } else if (videoListFragment != null) {
                safeSelf.tabLayout.setVisibility(View.VISIBLE);
            } else {
                safeSelf.tabLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public TabSetupTask(MavTabsFragment.RefreshRefHolder refreshRefHolder, List list, boolean z) {
        this.host = refreshRefHolder;
        this.tabs = list;
        this.showRecent = z;
    }
}
