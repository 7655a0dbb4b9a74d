/*
 * Reads categories and home feeds from the repository on the thread it runs on. It builds one
 * argument Bundle and one tab title per page, then posts to the main looper. There it adds an
 * EntryListFragment per Bundle to a new TabPagerAdapter and attaches a TabLayoutMediator. titles
 * and pages are filled in the same order, so tab i is named for page i.
 */
package tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayoutMediator;
import com.jalnenex.app.MyApplication;

import java.util.ArrayList;

import app.ui.entries.EntryListFragment;
import app.ui.entries.TabPagerFragment;
import app.ui.entries.TabTitleBinder;
import data.AppContainer;
import feeds.Category;
import feeds.Feed;

/** Kind 10: reads the feed categories and home feeds, then gives TabPagerFragment a list tab for each. */
public final class TabInitTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Fragment host;

    public TabInitTask(Object target, int kind, Fragment host) {
        this.target = target;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        // The weak reference lets a destroyed fragment be collected, and the task stops if the
        // fragment is gone or detached.
        TabPagerFragment fragment = ((TabPagerFragment.WeakFragmentRef) target).fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        AppContainer container = ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Bundle> pages = new ArrayList<>();
        // Categories are added before feeds, so every category tab comes before every feed tab.
        for (Category category : container.getCategories()) {
            Bundle args = new Bundle();
            args.putBoolean("is_category", true);
            args.putBoolean("is_refresh_category", true);
            args.putInt("cat_id", category.id);
            args.putString("cat_title", category.title);
            pages.add(args);
            titles.add(category.title);
        }
        for (Feed feed : container.database.feedDao().getAll()) {
            // Only feeds marked for home and not hidden get a tab.
            if (!feed.isShowInHome || feed.isHidden) continue;
            Bundle args = new Bundle();
            args.putInt("feed_id", feed.id);
            args.putString("feed_title", feed.name);
            pages.add(args);
            titles.add(feed.name);
        }
        // The fragment may be detached or lose its view before this runs, so its state is checked
        // again before any view is touched.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fragment.isAdded() || fragment.isRemoving() || fragment.viewPager == null) return;
            TabPagerFragment.TabPagerAdapter adapter = new TabPagerFragment.TabPagerAdapter(fragment);
            for (Bundle args : pages) {
                EntryListFragment page = new EntryListFragment();
                page.setArguments(args);
                adapter.addFragment(page);
            }
            fragment.viewPager.setAdapter(adapter);
            // attach throws if the pager has no adapter, so it must come after setAdapter.
            new TabLayoutMediator(fragment.tabLayout, fragment.viewPager, new TabTitleBinder(titles, 0)).attach();
        });
    }
}
