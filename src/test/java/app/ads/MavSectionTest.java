package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.android.gms.ads.AdMobStandIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPostListSearchActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import ads.ActivityUtils;
import app.ui.base.LegalDocsFragment;
import app.ui.fragments.VideoListFragment;
import data.AppContainer;
import parser.ModuleParser;
import standin.StandInServer;

/** The MAV section (J18, J20) from the main screen's drawer, on the MAV posts of the stand-in WordPress site. */
@RunWith(RobolectricTestRunner.class)
public class MavSectionTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;
    private MyMainActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh install: no flag left by an earlier test's app (a category's "page loading" one would stop its loads).
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // no update dialog
        FeedSyncTest.workManager(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no screen stops to ask
    }

    @After
    public void tearDown() throws Exception {
        // No work of this test may run on into the next one: wait for it to end.
        WorkManager work = WorkManager.getInstance(context);
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();
        for (int i = 0; i < 200 && work.getWorkInfos(pending).get().stream().anyMatch(w -> !w.getTags().contains("tag_periodic_refresh_work")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        server.stop();
        AdMobStandIn.setFill(false);
        java.lang.reflect.Field config = FirebaseRemoteConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        AppDatabase.instance = null; // each test's app opens its own database, saved and recent posts included
        AppContainer.instance = null;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) { // the machine may be busy: up to ~20 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The app from its start, on the MAV section (the drawer item). */
    private MavTabsFragment openMav() throws Exception {
        main = (MyMainActivity) AppStart.startApp();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navigation_mav));
        shadowOf(Looper.getMainLooper()).idle();
        MavTabsFragment tabs = (MavTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> tabs.viewPager.getAdapter() != null);
        return tabs;
    }

    private static List<?> pages(MavTabsFragment tabs) {
        return ((MavTabsFragment.MavTabsAdapter) tabs.viewPager.getAdapter()).fragments;
    }

    private static List<String> titles(MavTabsFragment tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabs.tabLayout.getTabAt(i).getText()));
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        return titles;
    }

    private Menu menu() {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getOptionsMenu();
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    @Test
    public void tabsFollowTheModuleCategoriesAndItsVersionAndTheMenuSearchesSendsAndShowsTerms() throws Exception {
        MavTabsFragment tabs = openMav();
        List<String> titles = titles(tabs);
        assertEquals(5, titles.size());
        List<?> pages = pages(tabs);
        List<Class<?>> kinds = new ArrayList<>();
        for (Object page : pages) kinds.add(page.getClass());
        assertTrue(kinds.contains(MavListFragment.class)); // Latest (its title follows the device language)
        assertEquals(context.getString(R.string.title_most_popular), titles.get(kinds.indexOf(BaseListFragment.class)));
        assertEquals("Archive", titles.get(kinds.indexOf(NativeAdHolder.class)));
        List<Integer> youtube = new ArrayList<>(); // the channel and the playlist (titled as their kind's details say)
        for (Object page : pages) if (page instanceof VideoListFragment) youtube.add(((VideoListFragment) page).requireArguments().getInt("is_channel"));
        assertEquals(Arrays.asList(1, 0), youtube);
        assertEquals(View.VISIBLE, tabs.tabLayout.getVisibility());

        assertFalse(menu().findItem(R.id.action_favorite).isVisible()); // no saved post yet
        assertTrue(menu().findItem(R.id.menu_send).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(MavPostListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        tabs.tabLayout.getTabAt(kinds.indexOf(VideoListFragment.class)).select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_search); // a YouTube tab searches YouTube
        assertEquals(YoutubeSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());

        ComponentName mailApp = new ComponentName("com.mail", "com.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        shadowOf(main).clickMenuItem(R.id.menu_send);
        Intent mail = AppStart.next(main);
        assertEquals("mailto:requests@127.0.0.1", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(context.getString(R.string.send) + " — ["));

        shadowOf(main).clickMenuItem(R.id.menu_youtube_terms);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main.getSupportFragmentManager(), LegalDocsFragment.class));

        // A module JSON of a new version, parsed and stored as at the start, with one more category: the tabs are rebuilt.
        String json = ActivityUtils.loadJsonFile(context, "module_mav.json").replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replace("\"isEnabled\": false", "\"isEnabled\": true");
        AppDatabase db = ((MyApplication) context).getRepository().database;
        Executors.newSingleThreadExecutor().submit(() -> {
            List<modules.SubModule> added = new ArrayList<>();
            for (modules.SubModule row : ModuleParser.parseMavModules(context, db, json)) if ("4".equals(row.catId)) added.add(row);
            db.mavModuleDao().insertModules(added);
        }).get();
        await(() -> titles(tabs).contains("Hidden"));
        assertEquals(6, pages(tabs).size());
    }

    @Test
    public void searchFindsPostsSaysWhenThereAreNoneAndRetriesAFailedSearch() throws Exception {
        openMav();
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppCompatActivity search = (AppCompatActivity) AppStart.start(AppStart.next(main));
        AdListFragment fragment = (AdListFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        fragment.searchView.setQuery("Night", true);
        await(() -> fragment.adapter.getItemCount() == 1 && fragment.recyclerView.getChildCount() == 1);
        assertEquals(Arrays.asList("Night Run"), rows(fragment.recyclerView));
        assertEquals(View.GONE, fragment.emptyView.getVisibility());

        fragment.searchView.setQuery("zzzz", true);
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(context.getString(R.string.search_no_results), ((TextView) fragment.emptyView.findViewById(R.id.msg_1)).getText());
        assertEquals(View.GONE, fragment.emptyView.findViewById(R.id.retrySearchButton).getVisibility());

        server.stop();
        fragment.searchView.setQuery("Hill", true);
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.emptyView.findViewById(R.id.retrySearchButton).getVisibility()); // an error, not an empty result
        server = StandInServer.start(8089);
        fragment.emptyView.findViewById(R.id.retrySearchButton).performClick();
        await(() -> rows(fragment.recyclerView).equals(Arrays.asList("Iron Hill")) && fragment.emptyView.getVisibility() == View.GONE);
    }

}
