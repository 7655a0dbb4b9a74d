/*
 * Drives the MAV section from start to finish under Robolectric. Each test starts the app through
 * AppStart against StandInServer and opens the section from the drawer. It then exercises the
 * tabs, category lists, search, saved and recent posts, related posts under the player, and the ad
 * gate in front of a tapped post. setUp clears the default preferences and starts the server with
 * no update dialog. tearDown waits for non-periodic work to end before stopping the server and
 * forgetting the app. Waiting goes through await, which idles the main looper and sleeps until its
 * condition holds, and fails the test if it never does.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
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
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPostListSearchActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import ads.ActivityUtils;
import app.ads.rewarded.PremiumPromptTest;
import app.ads.rewarded.PremiumPromptFragment;
import app.model.settings.SettingsRecordA;
import app.ui.base.LegalDocsFragment;
import app.ui.fragments.VideoListFragment;
import parser.ModuleParser;
import standin.StandInServer;

/** The MAV section from the main screen's drawer, on the MAV posts of the stand-in WordPress site. */
@RunWith(RobolectricTestRunner.class)
public class MavSectionTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;
    /**
     * Kept so that a test can pause and resume the main screen, as when the user comes back to it
     * from another screen.
     */
    private ActivityController<MyMainActivity> controller;
    private MyMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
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
        // Only enqueued or running work counts as pending, so finished or cancelled work never
        // holds up the teardown.
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();
        // Periodic refresh work is left out because it stays enqueued between runs and would
        // otherwise keep the loop going for all 200 rounds, each moving the looper clock 100 ms
        // and sleeping 50 ms.
        for (int i = 0; i < 200 && work.getWorkInfos(pending).get().stream().anyMatch(w -> !w.getTags().contains("tag_periodic_refresh_work")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The server is stopped only after the wait above, and AdMob fill is turned off so the
        // next test starts unfilled.
        server.stop();
        AdMobStandIn.setFill(false);
        MainScreenTest.forgetConfigInstance();
        AppStart.forgetApp(); // each test's app opens its own database, saved and recent posts included
    }

    /**
     * Each round runs the posted main-thread work with the looper clock moved on by 100 ms, then
     * sleeps 50 ms so background threads can progress; the final assertTrue fails the test if the
     * condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) { // the machine may be busy: up to ~20 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The app from its start (as AppStart.startApp, the main screen kept under its controller), on the MAV section. */
    private MavTabsFragment openMav() throws Exception {
        // The main screen's intent is taken from the launch screen and then started under a
        // controller, so tests can pause and resume it.
        Intent next = AppStart.next(AppStart.launch());
        // Polls while the MAV flag still reads empty, for at most 250 × 20 ms = 5 s, before the
        // main screen is set up.
        for (int i = 0; i < 250 && FirebaseRemoteConfig.getInstance().getString("is_enable_mav_module").isEmpty(); i++) Thread.sleep(20);
        controller = Robolectric.buildActivity(MyMainActivity.class, next).setup();
        main = controller.get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the drawer item directly, as a tap would; after the looper idles, content_frame
        // holds MavTabsFragment.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navigation_mav));
        shadowOf(Looper.getMainLooper()).idle();
        MavTabsFragment tabs = (MavTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The pager gets its adapter later than the fragment appears, so the test waits for it
        // before reading any tab.
        await(() -> tabs.viewPager.getAdapter() != null);
        return tabs;
    }

    private static List<?> pages(MavTabsFragment tabs) {
        // The adapter's own page list, in tab order; the cast fails if the pager ever holds
        // another adapter type.
        return ((MavTabsFragment.MavTabsAdapter) tabs.viewPager.getAdapter()).fragments;
    }

    private static List<String> titles(MavTabsFragment tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabs.tabLayout.getTabAt(i).getText()));
        return titles;
    }

    /** The page of this category (catId), selected, once its list shows the given rows. */
    private static MavListFragment page(MavTabsFragment tabs, String catId, int rows) throws Exception {
        // The loop walks pages until the list fragment whose cat_id argument matches; a category
        // that is absent runs past the end and throws IndexOutOfBoundsException.
        int tab = 0;
        while (!(pages(tabs).get(tab) instanceof MavListFragment && catId.equals(((Fragment) pages(tabs).get(tab)).requireArguments().getString("cat_id")))) tab++;
        tabs.tabLayout.getTabAt(tab).select();
        MavListFragment page = (MavListFragment) pages(tabs).get(tab);
        // Waits for both the adapter count and the laid-out children, so rows can be read from the
        // views right after it returns.
        await(() -> page.getView() != null && page.adapter.getItemCount() == rows && page.recyclerView.getChildCount() == rows);
        return page;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are not in the result.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        return titles;
    }

    private Menu menu() {
        // Invalidated first, so the items' visibility reflects the current tab and saved state.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar redoes its menu on the next frame
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private AppDatabase db() {
        return ((MyApplication) context).getRepository().database;
    }

    private List<String> column(String sql, Object... args) throws Exception {
        // The query runs on its own thread, since Room refuses queries on the main thread by
        // default; get() waits for the result.
        return Executors.newSingleThreadExecutor().submit(() -> {
            List<String> values = new ArrayList<>();
            // The cursor is closed by try-with-resources, and only the first column of each row is
            // collected, as a string.
            try (Cursor cursor = db().query(sql, args)) {
                while (cursor.moveToNext()) values.add(cursor.getString(0));
            }
            return values;
        }).get();
    }

    /** The Exo player started with the post of a list row (the gate in front of a tap is PremiumPrompt's and the tapped-post test's). */
    private AppCompatActivity player(MavListFragment list, int row) throws Exception {
        // The list's own argument builder makes the bundle, so the player receives the same extras
        // a tap on that row would pass.
        Bundle post = list.buildPostArgs((SettingsRecordA) list.adapter.differ.getItem(row));
        return (AppCompatActivity) AppStart.start(new Intent(context, MavPlayerExoActivity.class).putExtra("i_bundle", post));
    }

    private static RelatedAdsFragment related(AppCompatActivity player, int rows) throws Exception {
        RelatedAdsFragment[] related = new RelatedAdsFragment[1];
        // The one-element array lets the lambda hand out the fragment it found; the lookup is
        // repeated on every round because the player can replace the fragment, as happens when a
        // related post plays in place.
        await(() -> (related[0] = (RelatedAdsFragment) player.getSupportFragmentManager().findFragmentByTag("mav_post_detail_fragment")) != null
                && related[0].adapter != null && related[0].adapter.getItemCount() == rows && related[0].recyclerView.getChildCount() == rows);
        return related[0];
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // Returns the first added fragment of the type, or null when none is shown.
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
        // Each page's exact class is recorded, and indexOf below finds the tab of each category
        // page kind, whose title is then checked.
        for (Object page : pages) kinds.add(page.getClass());
        assertTrue(kinds.contains(MavListFragment.class)); // Latest (its title follows the device language)
        assertEquals(context.getString(R.string.title_most_popular), titles.get(kinds.indexOf(BaseListFragment.class)));
        assertEquals("Archive", titles.get(kinds.indexOf(NativeAdHolder.class)));
        List<Integer> youtube = new ArrayList<>(); // the channel and the playlist (titled as their kind's details say)
        for (Object page : pages) if (page instanceof VideoListFragment) youtube.add(((VideoListFragment) page).requireArguments().getInt("is_channel"));
        // is_channel reads 1 for the channel page and 0 for the playlist, in that tab order.
        assertEquals(Arrays.asList(1, 0), youtube);
        assertEquals(View.VISIBLE, tabs.tabLayout.getVisibility());

        assertFalse(menu().findItem(R.id.action_favorite).isVisible()); // no saved post yet
        assertTrue(menu().findItem(R.id.menu_send).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Only the target class of the started intent is compared; the search screen is not
        // launched here.
        assertEquals(MavPostListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        tabs.tabLayout.getTabAt(kinds.indexOf(VideoListFragment.class)).select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_search); // a YouTube tab searches YouTube
        assertEquals(YoutubeSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());

        // Registers an app that handles mailto SENDTO intents, so the send item finds a handler to
        // start under Robolectric.
        ComponentName mailApp = new ComponentName("com.mail", "com.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        shadowOf(main).clickMenuItem(R.id.menu_send);
        Intent mail = AppStart.next(main);
        assertEquals("mailto:requests@127.0.0.1", mail.getDataString());
        // Only the start of the subject is checked: the localized send string, a dash and an
        // opening bracket.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(context.getString(R.string.send) + " — ["));

        shadowOf(main).clickMenuItem(R.id.menu_youtube_terms);
        // Idling lets the fragment transaction for the terms commit before the fragment is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main.getSupportFragmentManager(), LegalDocsFragment.class));

        // A module JSON of a new version, parsed and stored as at the start, with one more category: the tabs are rebuilt.
        String json = ActivityUtils.loadJsonFile(context, "module_mav.json").replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replace("\"isEnabled\": false", "\"isEnabled\": true");
        AppDatabase db = ((MyApplication) context).getRepository().database;
        // Parsing and inserting run off the main thread, and get() waits for them; only category
        // 4's row is inserted, so the existing categories stay as they were.
        Executors.newSingleThreadExecutor().submit(() -> {
            List<modules.SubModule> added = new ArrayList<>();
            for (modules.SubModule row : ModuleParser.parseMavModules(context, db, json)) if ("4".equals(row.catId)) added.add(row);
            db.mavModuleDao().insertModules(added);
        }).get();
        // The tabs pick up the inserted row without a restart, and the new category then brings
        // the page count to six.
        await(() -> titles(tabs).contains("Hidden"));
        assertEquals(6, pages(tabs).size());
    }

    @Test
    public void aCategoryTabShownAfterAYoutubeTabHasTheSectionsMenuAgain() throws Exception {
        MavTabsFragment tabs = openMav();
        // Finds the first YouTube page; if there were none, the loop would run past the list's
        // end.
        int youtube = 0;
        while (!(pages(tabs).get(youtube) instanceof VideoListFragment)) youtube++;
        tabs.tabLayout.getTabAt(youtube).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu().findItem(R.id.menu_youtube_terms).isVisible());
        page(tabs, "2", 2); // Latest, while the YouTube page keeps its view
        assertTrue(menu().findItem(R.id.menu_send).isVisible());
        assertFalse(menu().findItem(R.id.menu_youtube_terms).isVisible());
    }

    @Test
    public void categoryListsShowTheirPostsByLayoutAndAFailedRefreshShowsTheErrorUntilRetried() throws Exception {
        MavTabsFragment tabs = openMav();
        // Categories 2, 3 and 1 are Latest, Most popular and Archive, and page waits for each to
        // show its two rows.
        MavListFragment latest = page(tabs, "2", 2);
        assertEquals(Arrays.asList("Iron Hill", "Night Run"), rows(latest.recyclerView));
        assertEquals(LinearLayoutManager.class, latest.recyclerView.getLayoutManager().getClass());
        MavListFragment popular = page(tabs, "3", 2);
        assertEquals(Arrays.asList("Quiet Harbor", "River Days"), rows(popular.recyclerView));
        assertTrue(popular.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        MavListFragment archive = page(tabs, "1", 2);
        assertEquals(Arrays.asList("Low Tide", "Open Field"), rows(archive.recyclerView));
        assertTrue(archive.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The pull while the site is down (once the first load has ended): the refresh fails and the error view offers a retry.
        int moduleId = archive.requireArguments().getInt("module_id");
        // The flag defaults to true, so a missing key also keeps the test waiting; the pull
        // happens only once the flag reads false.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("current_mav_page_loading" + moduleId, true));
        // With the server down, the refresh's request has nowhere to go and the work ends as
        // failed.
        server.stop();
        // Calls the swipe listener directly, as a pull on the list would.
        archive.onRefresh();
        // Both conditions are awaited because the spinner and the error view change separately;
        // RefreshWorkObserver's kind 13, for one, sets the spinner from the work state and shows
        // the error only after the work has finished and is_has_failed is set.
        await(() -> archive.errorView.getVisibility() == View.VISIBLE && !archive.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, archive.recyclerView.getVisibility());
        // A new server is started on the same port as before the stop, ahead of the retry.
        server = StandInServer.start(8089);
        archive.errorView.findViewById(R.id.retry_btn).performClick();
        // The retry must hide the error view and bring back both rows.
        await(() -> archive.errorView.getVisibility() == View.GONE && archive.recyclerView.getChildCount() == 2);
        assertEquals(Arrays.asList("Low Tide", "Open Field"), rows(archive.recyclerView));
    }

    @Test
    public void searchFindsPostsSaysWhenThereAreNoneAndRetriesAFailedSearch() throws Exception {
        openMav();
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppCompatActivity search = (AppCompatActivity) AppStart.start(AppStart.next(main));
        AdListFragment fragment = (AdListFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Passing true submits the query, which starts the search.
        fragment.searchView.setQuery("Night", true);
        await(() -> fragment.adapter.getItemCount() == 1 && fragment.recyclerView.getChildCount() == 1);
        assertEquals(Arrays.asList("Night Run"), rows(fragment.recyclerView));
        assertEquals(View.GONE, fragment.emptyView.getVisibility());

        fragment.searchView.setQuery("zzzz", true);
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(context.getString(R.string.search_no_results), ((TextView) fragment.emptyView.findViewById(R.id.msg_1)).getText());
        // No retry button appears on an empty result, unlike the failed search below.
        assertEquals(View.GONE, fragment.emptyView.findViewById(R.id.retrySearchButton).getVisibility());

        // With the server stopped, the search request fails, so the empty view must tell a failure
        // apart from an empty result.
        server.stop();
        fragment.searchView.setQuery("Hill", true);
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.emptyView.findViewById(R.id.retrySearchButton).getVisibility()); // an error, not an empty result
        server = StandInServer.start(8089);
        fragment.emptyView.findViewById(R.id.retrySearchButton).performClick();
        // Waits on both the single row and the hidden empty view, so the retry's result has fully
        // replaced the error state.
        await(() -> rows(fragment.recyclerView).equals(Arrays.asList("Iron Hill")) && fragment.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void aPostSavedFromTheSaveDialogIsListedAsSavedUntilUnsaved() throws Exception {
        MavTabsFragment tabs = openMav();
        AppCompatActivity player = player(page(tabs, "1", 2), 0);
        RelatedAdsFragment related = related(player, 1);
        // A long press on the only related row opens the save dialog.
        related.recyclerView.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        RelatedPostsFragment dialog = shown(player.getSupportFragmentManager(), RelatedPostsFragment.class);
        // The action button saves the post, and the saved table is then polled from a background
        // thread.
        dialog.actionButton.performClick();
        await(() -> column("SELECT title FROM mav_post_saved").equals(Arrays.asList("Open Field")));
        controller.pause().resume(); // back on the main screen
        // The favorites item appears once a saved post exists.
        await(() -> menu().findItem(R.id.action_favorite).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_favorite);
        AppCompatActivity saved = (AppCompatActivity) AppStart.start(AppStart.next(main));
        assertEquals(MavPostListSavedActivity.class, saved.getClass());
        SavedMavFragment list = (SavedMavFragment) saved.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> list.recyclerView.getChildCount() == 1);
        assertEquals(Arrays.asList("Open Field"), rows(list.recyclerView));

        dialog.actionButton.performClick(); // the same dialog again: unsave
        await(() -> list.adapter.getItemCount() == 0 && list.emptyView.getVisibility() == View.VISIBLE);
        // Read with a default of true, so the assertion passes only if unsaving stored the flag as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_mav", true));
        assertFalse(menu().findItem(R.id.action_favorite).isVisible());
    }

    @Test
    public void anOpenedPostAddsTheRecentTabWhichItsWorkerRefreshes() throws Exception {
        MavTabsFragment tabs = openMav();
        player(page(tabs, "1", 2), 0);
        // Opening the player records post 105 in the recent table.
        await(() -> column("SELECT postId FROM mav_post_recent").equals(Arrays.asList("105")));
        // The stored title is overwritten in the database directly, so seeing Low Tide again
        // proves that the refresh worker rewrote the row from the site.
        Executors.newSingleThreadExecutor().submit(() -> db().getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE mav_post_recent SET title = ? WHERE postId = ?", new Object[]{"Old title", "105"})).get();

        controller.pause().resume(); // back on the main screen
        // The recent tab is added in front of the others, at index 0.
        await(() -> pages(tabs).get(0) instanceof RecentMavFragment);
        assertEquals(context.getString(R.string.recent_watched), titles(tabs).get(0));
        tabs.tabLayout.getTabAt(0).select();
        RecentMavFragment recent = (RecentMavFragment) pages(tabs).get(0);
        await(() -> recent.getView() != null && recent.recyclerView.getChildCount() == 1
                && rows(recent.recyclerView).equals(Arrays.asList("Low Tide")));
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag("recent_mav_post_refresh_work").get();
        // Only the first work returned for the tag is checked, and it must have succeeded.
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void relatedPostsListUnderThePlayerAndOnePlaysInPlaceOnceUnlocked() throws Exception {
        MavTabsFragment tabs = openMav();
        AppCompatActivity player = player(page(tabs, "1", 2), 0);
        RelatedAdsFragment related = related(player, 1);
        assertEquals(Arrays.asList("Open Field"), rows(related.recyclerView));

        // Load more asks the worker for the next page; the site has no more, so the list stays.
        related.actionView.performClick();
        // Waits for the tagged load-more work to finish in any end state; the row count is then
        // checked unchanged.
        await(() -> {
            List<WorkInfo> more = WorkManager.getInstance(context).getWorkInfosByTag("related_mav_post_load_more_work").get();
            return !more.isEmpty() && more.get(0).getState().isFinished();
        });
        assertEquals(1, related.adapter.getItemCount());

        // The related post is behind the gate: the prompt first, its rewarded ad (filled by this test) unlocks it.
        related.recyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on the locked post shows the prompt inside the player's own fragment
        // manager.
        PremiumPromptFragment prompt = shown(player.getSupportFragmentManager(), PremiumPromptFragment.class);
        assertNotNull(prompt);
        PremiumPromptTest.earnReward(prompt);
        related.recyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(player).getNextStartedActivity()); // played in place
        // The player's extras now hold the related post's id, so no new screen was needed.
        assertEquals("106", ((MavPlayerExoActivity) player).extras.getString("post_id"));
        // Looked up again because playing in place gives the fragment the new post's arguments;
        // its single row is then the first post.
        RelatedAdsFragment now = related(player, 1);
        assertEquals("106", now.requireArguments().getString("post_id"));
        assertEquals(Arrays.asList("Low Tide"), rows(now.recyclerView));
    }

    @Test
    public void aTappedPostOpensItsPlayerAfterTheInterstitialAndOtherwiseTheRewardedPrompt() throws Exception {
        AdMobStandIn.setFill(true); // the main screen's interstitial loads at its start
        MavTabsFragment tabs = openMav();
        // An interstitial is ready before any tap, so the first tap shows it instead of starting
        // the player.
        assertTrue(main.hasInterstitialReady());
        MavListFragment latest = page(tabs, "2", 2);
        latest.recyclerView.getChildAt(0).performClick(); // Iron Hill, a web-player video
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts while the interstitial is showing; the player is started only once the ad
        // is closed.
        assertNull(shadowOf(main).getNextStartedActivity());
        AdMobStandIn.closeShowingAd(false);
        Intent web = AppStart.next(main);
        assertEquals(MavPlayerWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("103", web.getBundleExtra("i_bundle").getString("post_id"));
        // The second row starts its player with no further ad close.
        latest.recyclerView.getChildAt(1).performClick(); // Night Run, an Exo video
        assertEquals(MavPlayerExoActivity.class.getName(), AppStart.next(main).getComponent().getClassName());

        // On another list, with no interstitial ready, the gate answers with the rewarded prompt.
        MavListFragment popular = page(tabs, "3", 2);
        popular.recyclerView.getChildAt(0).performClick(); // Quiet Harbor, a standard post
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The prompt lives in the tabs fragment's child manager, not in the activity's.
        PremiumPromptFragment prompt = shown(tabs.getChildFragmentManager(), PremiumPromptFragment.class);
        prompt.watchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdMobStandIn.closeShowingAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the rewarded ad closes, the same row's next tap opens the detail screen directly.
        popular.recyclerView.getChildAt(0).performClick();
        Intent detail = AppStart.next(main);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getBundleExtra("i_bundle").getString("post_id"));
    }
}
