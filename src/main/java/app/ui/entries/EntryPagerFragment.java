/*
 * Pages through entry details, one EntryDetailFragment per ViewPager2 page, using the list context
 * (feed, category or neither) taken from saved state or from the hosting activity's i_bundle
 * extra. onViewCreated builds an EntryLoader from that context and hands it to a LoadTask on a
 * single-thread executor; the loader queries the matching entry ids. EntryPagerAdapter builds its
 * pages from its entryIds array. The page change callback, registered in onCreateView and removed
 * in onDestroyView, keeps entryId on the selected page and reports the position to pageIndicator.
 */
package app.ui.entries;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;

import app.richinput.CallbackDispatcher;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import tasks.LoadTask;
import data.AppContainer;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntryPagerFragment extends Fragment {

    public static final int NO_ID = 0;
    public EntryPagerAdapter pagerAdapter;
    
    /**
     * Set in onCreateView from saved state or the intent, and written back in onSaveInstanceState;
     * entryId is also updated on each page change.
     */
    public int feedId;
    public int entryId;
    public boolean isCategory;
    public int catId;
    public ViewPager2 viewPager;
    public CallbackDispatcher pageIndicator;

    /**
     * FragmentStateAdapter creates pages as they are needed; the page count follows entryIds, so a
     * null array shows no pages.
     */
    public static final class EntryPagerAdapter extends FragmentStateAdapter {

        public int[] entryIds;


        public EntryPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final Fragment createFragment(int position) {
            // Each page gets its entry id under "entry_id"; without ids, a page is created with no
            // arguments.
            if (entryIds != null && entryIds.length > 0) {
                int id = entryIds[position];
                Fragment fragment = new EntryDetailFragment();
                Bundle args = new Bundle();
                args.putInt("entry_id", id);
                fragment.setArguments(args);
                return fragment;
            }
            return new EntryDetailFragment();
        }

        @Override
        public final int getItemCount() {
            return entryIds == null ? 0 : entryIds.length;
        }

    }
    
    public static final class EntryLoader {
        
        /**
         * Held weakly so that a pending load does not keep a destroyed fragment alive.
         */
        public final WeakReference<EntryPagerFragment> hostRef;
        public final Bundle args; 

        public EntryLoader(EntryPagerFragment host, Bundle args) {
            this.hostRef = new WeakReference<>(host);
            this.args = args;
        }

        /**
         * Chooses the query in order: is_category first, then a feed id above 0, else all entries.
         * A missing or detached host, or any exception such as a failed cast or database error,
         * gives null.
         */
        public final int[] loadEntries() {
            Bundle args = this.args;
            try {
                EntryPagerFragment host = hostRef.get();
                if (host != null && host.isAdded()) {
                    MyApplication app = (MyApplication) host.requireActivity().getApplicationContext();
                    AppContainer container = app.getRepository(); 
                    int feedId = args.getInt("feed_id", -1);
                    int[] entryIds;
                    if (args.getBoolean("is_category")) {
                        entryIds = ((AppDatabase) container.database).logDao()
                                .getEntryIdsByCategory(args.getInt("cat_id", -1));
                    } else if (feedId > 0) {
                        entryIds = ((AppDatabase) container.database).logDao()
                                .getEntryIdsByFeed(feedId);
                    } else {
                        entryIds = ((AppDatabase) container.database).logDao()
                                .getAllEntryIds();
                    }
                    return entryIds;
                }
            } catch (Exception e) {
                // ignored
            }
            return null;
        }
    }

    public final ViewPager2.OnPageChangeCallback pageChangeListener =
            new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageSelected(int position) {
            // Before ids are loaded the callback does nothing; afterwards entryId follows the
            // selected page and pageIndicator gets the position and the total, e.g. 2 and 10 for
            // the third of ten ids.
            EntryPagerAdapter adapter = pagerAdapter;
            if (adapter != null) {
                int[] entryIds = adapter.entryIds;
                if (entryIds != null && entryIds.length > 0) {
                    entryId = entryIds[position];
                    pageIndicator.onPageChanged(position, entryIds.length);
                }
            }
        }
    };

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viewpager, container, false);
        if (savedInstanceState != null) {
            // Saved state falls back to -1, while the intent path's getInt falls back to 0.
            entryId = savedInstanceState.getInt("entry_id", -1);
            catId = savedInstanceState.getInt("cat_id", -1);
            feedId = savedInstanceState.getInt("feed_id", -1);
            isCategory = savedInstanceState.getBoolean("is_category");
        } else {
            Intent intent = requireActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                Bundle args = intent.getBundleExtra("i_bundle");
                if (args != null) {
                    entryId = args.getInt("entry_id");
                    catId = args.getInt("cat_id");
                    feedId = args.getInt("feed_id");
                    isCategory = args.getBoolean("is_category");
                }
            }
        }
        pagerAdapter = new EntryPagerAdapter(this);
        viewPager = root.findViewById(R.id.viewPager2);
        // A Remote Config flag decides whether one neighbouring page on each side is kept;
        // otherwise ViewPager2's default applies.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_allow_vp_offscreen_page_limit")) {
            viewPager.setOffscreenPageLimit(1);
        }
        // Registered once per view here and removed in onDestroyView, so a recreated view does not stack
        // listeners.
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        pageIndicator = new CallbackDispatcher(this, 4);
        return root;
    }

    @Override
    public final void onDestroyView() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // onCreateView reads these keys back when the fragment is recreated.
        outState.putInt("entry_id", entryId);
        outState.putInt("cat_id", catId);
        outState.putInt("feed_id", feedId);
        outState.putBoolean("is_category", isCategory);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the list context is copied; entryId is not passed to the loader.
        Bundle args = new Bundle();
        args.putInt("cat_id", catId);
        args.putInt("feed_id", feedId);
        args.putBoolean("is_category", isCategory);
        EntryLoader loader = new EntryLoader(this, args);
        try {
            EntryPagerFragment host = loader.hostRef.get();
            // This repeats the loader's host check, so no task is submitted for a detached
            // fragment; shutdown still lets the submitted task run.
            if (host != null && host.isAdded()) {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(new LoadTask(loader, 8, host));
                es.shutdown();
            }
        } catch (Exception e) {
        }
    }
}
