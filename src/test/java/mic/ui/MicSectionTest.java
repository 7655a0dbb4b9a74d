/*
 * Drives the MIC section of the main screen end to end under Robolectric: tabs built from the
 * module's category rows, paged category lists, search, saved and recent posts, related posts
 * under the player, and how a tapped post opens. Every wait goes through await, which polls a
 * condition while advancing the main looper, so background loads and WorkManager jobs can finish.
 * main, mic, tab, titles and tap build the screen, open the section, select a page and read or tap
 * its rows, in that order. Database reads and writes run through inBackground off the main thread.
 * moduleVersion2 rewrites the module table so the section rebuilds its tabs.
 */
package mic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdMobStandIn;
import data.AppContainer;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPostListSearchActivity;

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

import app.adapters.PostAdapter;
import app.ads.rewarded.PremiumPromptTest;
import app.ads.rewarded.PremiumPromptFragment;
import model.StreamPlayerFragment;
import modules.MicSubModule;
import parser.ModuleParser;
import standin.StandInServer;

/** The MIC section: tabs, category lists, search, saved, recent, related posts and opening a post. */
@RunWith(RobolectricTestRunner.class)
public class MicSectionTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;
    /**
     * Kept so a test can pause and resume the main screen, as when returning from a player.
     */
    private ActivityController<MyMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // no update dialog
        FeedSyncTest.workManager(context);
    }

    @After
    public void tearDown() throws Exception {
        // Resetting fill here means a test that turned it on and failed midway does not leave
        // later tests with ads.
        AdMobStandIn.setFill(false);
        MainScreenTest.stopServerAndConfig(server);
        AppStart.forgetApp(); // each test's app opens its own database
    }

    /**
     * Gives up after 600 rounds, each advancing the looper clock 100 ms and sleeping 20 ms of real
     * time for worker threads. The final assertTrue turns a timeout into a test failure rather
     * than a silent return.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Waits until no work but the periodic refresh is queued or running. */
    private void workDone() throws Exception {
        // allMatch on an empty stream is true, so no queued work counts as done; the periodic
        // refresh stays enqueued forever and is excluded by its tag.
        androidx.work.WorkQuery pending = androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.ENQUEUED, androidx.work.WorkInfo.State.RUNNING);
        await(() -> androidx.work.WorkManager.getInstance(context).getWorkInfos(pending).get().stream()
                .allMatch(w -> w.getTags().contains("tag_periodic_refresh_work")));
    }

    /** The main screen, as the launcher's splash opens it. */
    private MyMainActivity main() {
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS); // as on a set-up phone
        // setup() takes the activity through create, start and resume, with its menu built.
        controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        return controller.get();
    }

    /** The drawer's MIC item, once its tabs are built. */
    private static MicTabsFragment mic(MyMainActivity main) throws Exception {
        main.navigateToItem(R.id.navigation_mic);
        // Idling commits the fragment transaction so the tab fragment can be found by its "frag" +
        // item-id tag.
        shadowOf(Looper.getMainLooper()).idle();
        MicTabsFragment tabs = (MicTabsFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_mic);
        await(() -> tabs.viewPager.getAdapter() != null);
        settle(tabs);
        return tabs;
    }

    /**
     * Waits until the tabs stay as built: a first open of the database writes the module version, on which
     * the section builds its tabs once more.
     */
    private static void settle(MicTabsFragment tabs) throws Exception {
        // One-element arrays give the lambda mutable state across polls. same counts consecutive
        // polls that saw the identical adapter object and resets on any change. For example,
        // adapters A, A, B, B, B, B, B, B give counts 0, 1, 0, 1, 2, 3, 4, 5, and it returns true
        // only at the eighth poll.
        Object[] last = {null};
        int[] same = {0};
        await(() -> {
            Object now = tabs.viewPager.getAdapter();
            same[0] = now == last[0] ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 5;
        });
    }

    private static List<String> tabTitles(MicTabsFragment tabs) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab with null text into "null" instead of throwing.
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabs.tabLayout.getTabAt(i).getText()));
        return titles;
    }

    /** Selects a tab and returns its page once the page has its view. */
    private static Fragment tab(MicTabsFragment tabs, int position) throws Exception {
        tabs.tabLayout.getTabAt(position).select();
        // The page is taken from the adapter's own list by position; the wait covers the pager
        // attaching it and creating its view.
        Fragment page = ((MicTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter()).pages.get(position);
        await(() -> page.isAdded() && page.getView() != null);
        return page;
    }

    /** The titles a list shows (rows not loaded yet as ""), once it shows the given count. */
    private static List<String> titles(PostAdapter adapter, int count) throws Exception {
        try {
            // Requires an exact row count and a loaded first row, since rows not yet loaded are
            // null. On timeout the error is rethrown with the count and the list to show what was
            // there.
            await(() -> adapter.getItemCount() == count && adapter.differ.getCurrentList() != null
                    && adapter.differ.getCurrentList().get(0) != null);
        } catch (AssertionError e) {
            throw new AssertionError("rows " + adapter.getItemCount() + ": " + adapter.differ.getCurrentList());
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object post = adapter.differ.getCurrentList().get(i);
            // A non-null row is cast to StreamPlayerFragment to read its title.
            titles.add(post == null ? "" : ((StreamPlayerFragment) post).title);
        }
        return titles;
    }

    /** Taps the row at a position, as a finger does once the list shows it. */
    private static void tap(RecyclerView list, int position) throws Exception {
        // RecyclerView binds rows lazily, so the holder only exists after scrolling and a layout
        // pass; idling afterwards runs whatever the click posted.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rewarded prompt a gated tap opens in the given fragment manager. */
    private static PremiumPromptFragment prompt(FragmentManager manager) {
        // Returns the first added prompt in that manager, or null when none is showing.
        for (Fragment f : manager.getFragments()) if (f instanceof PremiumPromptFragment && f.isAdded()) return (PremiumPromptFragment) f;
        return null;
    }

    /** Taps a row: the premium gate answers with the rewarded prompt; after the reward the tap opens the post. */
    private static Intent openThroughPrompt(Activity host, FragmentManager manager, RecyclerView list, int position) throws Exception {
        // The first tap must start nothing and show the prompt; after earnReward the same tap
        // opens the post, whose intent is returned.
        tap(list, position);
        assertNull(shadowOf(host).getNextStartedActivity());
        PremiumPromptFragment prompt = prompt(manager);
        assertNotNull(prompt);
        PremiumPromptTest.earnReward(prompt);
        tap(list, position);
        return AppStart.next(host);
    }

    private <T> T inBackground(Callable<T> work) throws Exception {
        // Each call blocks on a fresh single-thread executor, keeping database access off the main
        // thread.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private AppDatabase db() {
        return ((MyApplication) context).getRepository().database;
    }

    private List<String> column(String sql) throws Exception {
        return inBackground(() -> {
            List<String> values = new ArrayList<>();
            // The query has no bind arguments and collects the first column of every row as a
            // string.
            try (Cursor cursor = db().query(sql, new Object[0])) {
                while (cursor.moveToNext()) values.add(cursor.getString(0));
            }
            return values;
        });
    }

    /** A new module JSON (version 2) as the app stores one: its settings, then its category rows. */
    private void moduleVersion2() throws Exception {
        // The four categories use layouts LINEAR, GRID, STAGGERED_GRID and LINEAR; the tests
        // expect them as MicPostListFragment, OptionsFragment, PrefsListFragment and
        // MicPostListFragment pages.
        String json = "{\"version\":\"2\",\"url\":\"" + server.baseUrl() + "wp/mic/\",\"googleBlogId\":\"\",\"postPerPage\":15,\"relatedPerPage\":10,\"categories\":["
                + "{\"catId\":\"2\",\"title\":\"Latest\",\"isEnabled\":true,\"layout\":\"LINEAR\",\"order\":1,\"orderBy\":\"date\",\"locales\":[]},"
                + "{\"catId\":\"3\",\"title\":\"Most Popular\",\"isEnabled\":true,\"layout\":\"GRID\",\"order\":2,\"orderBy\":\"date\",\"locales\":[]},"
                + "{\"catId\":\"5\",\"title\":\"Live\",\"isEnabled\":true,\"layout\":\"STAGGERED_GRID\",\"order\":3,\"orderBy\":\"date\",\"locales\":[]},"
                + "{\"catId\":\"9\",\"title\":\"Archive\",\"isEnabled\":true,\"layout\":\"LINEAR\",\"order\":4,\"orderBy\":\"date\",\"locales\":[]}]}";
        List<MicSubModule> rows = inBackground(() -> {
            // Clearing the table first leaves exactly the parsed rows, so the section sees only
            // the four new categories.
            db().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM mic_module");
            ArrayList<MicSubModule> parsed = ModuleParser.parseMicModules(context, json);
            db().micModuleDao().insertModules(parsed);
            return parsed;
        });
        assertEquals(4, rows.size());
    }

    @Test
    public void tabsFollowTheModuleCategoriesAreRebuiltOnANewModuleVersionAndTheMenuOpensSearch() throws Exception {
        MyMainActivity main = main();
        MicTabsFragment tabs = mic(main);
        // The module stored at start gives two tabs: a linear list and a grid.
        assertEquals(Arrays.asList(main.getString(R.string.title_latest), main.getString(R.string.title_most_popular)), tabTitles(tabs));
        List<Fragment> pages = ((MicTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter()).pages;
        assertTrue(pages.get(0) instanceof MicPostListFragment);
        assertTrue(pages.get(1) instanceof OptionsFragment);

        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        assertFalse(menu.findItem(R.id.action_favorite).isVisible()); // no saved MIC post yet
        assertFalse(menu.findItem(R.id.menu_request).isVisible());
        assertFalse(menu.findItem(R.id.menu_send).isVisible());
        assertFalse(menu.findItem(R.id.menu_youtube_terms).isVisible());
        // The search item starts the search screen directly, with no prompt.
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(MicPostListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());

        // Writing new rows triggers a rebuild to four tabs; settle waits out any repeat build
        // before the pages are read.
        moduleVersion2();
        await(() -> tabTitles(tabs).size() == 4);
        settle(tabs);
        assertEquals("Live", tabTitles(tabs).get(2));
        pages = ((MicTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter()).pages;
        assertTrue(pages.get(2) instanceof PrefsListFragment);
        assertTrue(pages.get(3) instanceof MicPostListFragment);
    }

    @Test
    public void categoryListsPageRefreshLoadMoreAndShowEmptyErrorAndRetry() throws Exception {
        MyMainActivity main = main();
        MicTabsFragment tabs = mic(main);
        // Latest shows two posts and the grid tab shows four.
        MicPostListFragment latest = (MicPostListFragment) tab(tabs, 0);
        assertEquals(Arrays.asList("Blue Echo", "Summer Song"), titles(latest.adapter, 2));
        OptionsFragment grid = (OptionsFragment) tab(tabs, 1);
        assertEquals(Arrays.asList("Night Stage", "Harbor Choir", "Paper Drums", "Loud Lights"), titles(grid.adapter, 4));

        // A pull drops what the category held and fetches again: with the server gone it fails with the error view and
        // its message; retry, with the server back, loads the posts again through the post worker.
        workDone(); // a pull while the first load runs is left to it
        server.stop();
        // With the server down, the refresh must end on the error view with a non-empty message.
        latest.onRefresh();
        await(() -> latest.errorView.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) latest.errorView.findViewById(R.id.error_msg)).getText().length() > 0);
        // The field is reassigned so tearDown stops the restarted server.
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        latest.errorView.findViewById(R.id.retry_btn).performClick();
        await(() -> latest.errorView.getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList("Blue Echo", "Summer Song"), titles(latest.adapter, 2));

        // A staggered category pages on from fifteen posts; a category with no posts shows the empty view.
        moduleVersion2();
        await(() -> tabTitles(tabs).size() == 4);
        PrefsListFragment live = (PrefsListFragment) tab(tabs, 2);
        // The first page is 15 rows; scrolling to row 14 pulls the next page, which brings the
        // list to 16 with Amber Live last.
        assertEquals("Pine Live", titles(live.adapter, 15).get(0));
        live.recyclerView.scrollToPosition(14);
        assertEquals("Amber Live", titles(live.adapter, 16).get(15));
        MicPostListFragment archive = (MicPostListFragment) tab(tabs, 3);
        // Archive gets no posts from the server, so the empty view shows with zero rows.
        await(() -> archive.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, archive.adapter.getItemCount());
    }

    @Test
    public void searchFindsPostsLoadsMoreAndShowsNoResultsErrorAndRetry() throws Exception {
        MyMainActivity main = main();
        mic(main);
        shadowOf(main).clickMenuItem(R.id.action_search);
        MicPostListSearchActivity search = (MicPostListSearchActivity) AppStart.start(AppStart.next(main));
        MicSearchFragment fragment = (MicSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> fragment.searchView != null);

        fragment.searchView.setQuery("stand-in", true);
        // A first page of 15, then scrolling to its last row loads a second page that brings the
        // total to 22.
        assertEquals(15, titles(fragment.adapter, 15).size());
        fragment.recyclerView.scrollToPosition(14);
        await(() -> fragment.adapter.getItemCount() == 22);
        workDone(); // a new search while a page still loads would race it

        fragment.searchView.setQuery("zzzz", true);
        // A query with no match shows the no-results view with zero rows.
        await(() -> fragment.noResultsView.getVisibility() == View.VISIBLE && fragment.adapter.getItemCount() == 0);

        server.stop();
        fragment.searchView.setQuery("Pine", true);
        // With the server down the search ends on the same no-results view, whose retry button
        // reruns the query once the server is back.
        await(() -> fragment.noResultsView.getVisibility() == View.VISIBLE);
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        fragment.noResultsView.findViewById(R.id.retrySearchButton).performClick();
        assertEquals(Arrays.asList("Pine Live"), titles(fragment.adapter, 1));
        assertEquals(View.GONE, fragment.noResultsView.getVisibility());
    }

    /** The section's menu search for a title, and the player of its one result, opened through the premium prompt. */
    private static MicPlayerExoActivity playerFromSearch(MyMainActivity main, String query) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_search);
        MicPostListSearchActivity search = (MicPostListSearchActivity) AppStart.start(AppStart.next(main));
        MicSearchFragment results = (MicSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> results.searchView != null);
        results.searchView.setQuery(query, true);
        // Waits for exactly one result row before tapping it.
        titles(results.adapter, 1);
        return (MicPlayerExoActivity) AppStart.start(openThroughPrompt(search, search.getSupportFragmentManager(), results.recyclerView, 0));
    }

    private static RelatedPostsFragment related(MicPlayerExoActivity player) throws Exception {
        // The detail fragment under the player is looked up by tag and must be a
        // RelatedPostsFragment; it is ready once its list has rows.
        await(() -> player.getSupportFragmentManager().findFragmentByTag("post_mic_detail_fragment") != null);
        RelatedPostsFragment related = (RelatedPostsFragment) player.getSupportFragmentManager().findFragmentByTag("post_mic_detail_fragment");
        await(() -> related.adapter != null && related.adapter.getItemCount() > 0);
        return related;
    }

    @Test
    public void savedPostsAreSavedAndUnsavedFromTheSaveDialogAndListedOnTheSavedScreen() throws Exception {
        MyMainActivity main = main();
        mic(main);
        MicPlayerExoActivity player = playerFromSearch(main, "Summer");
        RelatedPostsFragment related = related(player);
        assertEquals(Arrays.asList("Blue Echo"), titles(related.adapter, 1));

        // A long press on a related row opens the save dialog; the loop keeps the last
        // PostDetailFragment found.
        related.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PostDetailFragment dialog = null;
        for (Fragment f : player.getSupportFragmentManager().getFragments()) if (f instanceof PostDetailFragment) dialog = (PostDetailFragment) f;
        assertNotNull(dialog);
        PostDetailFragment save = dialog;
        shadowOf(Looper.getMainLooper()).idle();
        save.actionButton.performClick();
        await(() -> column("SELECT title FROM mic_post_saved").equals(Arrays.asList("Blue Echo")));
        // The default false means the wait passes only once the flag is stored as true.
        await(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_mic", false));

        // Back on the section, the favourites item shows and opens the saved posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        MicPostListSavedActivity saved = (MicPostListSavedActivity) AppStart.start(AppStart.next(main));
        SavedMicFragment list = (SavedMicFragment) saved.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(Arrays.asList("Blue Echo"), titles(list.adapter, 1));

        // The same dialog unsaves it.
        related.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PostDetailFragment again = null;
        // The earlier dialog may still be listed, so it is skipped to reach the new one.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) if (f instanceof PostDetailFragment && f != save) again = (PostDetailFragment) f;
        PostDetailFragment unsave = again;
        shadowOf(Looper.getMainLooper()).idle();
        unsave.actionButton.performClick();
        await(() -> column("SELECT title FROM mic_post_saved").isEmpty());
        // The default true means the wait passes only once the flag is stored as false.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_mic", true));
    }

    @Test
    public void recentTabAppearsAfterAPostWasOpenedAndIsRefreshedByTheRecentWorker() throws Exception {
        MyMainActivity main = main();
        MicTabsFragment tabs = mic(main);
        // No Recent tab exists before any post has been opened.
        assertEquals(2, tabTitles(tabs).size());
        playerFromSearch(main, "Summer");
        await(() -> column("SELECT postId FROM mic_post_recent").equals(Arrays.asList("201")));
        inBackground(() -> {
            // Overwriting the stored title lets the later check prove that the recent worker wrote
            // it back from the server.
            db().getOpenHelper().getWritableDatabase().execSQL("UPDATE mic_post_recent SET title = ?", new Object[]{"old title"});
            return null;
        });

        // Back from the player the section adds its Recent tab in front and keeps the first category shown.
        controller.pause().resume();
        await(() -> tabTitles(tabs).size() == 3);
        settle(tabs);
        assertEquals(main.getString(R.string.recent_watched), tabTitles(tabs).get(0));
        // Recent is inserted at position 0, so staying on the first category means current item 1.
        assertEquals(1, tabs.viewPager.getCurrentItem());
        RecentMicFragment recent = (RecentMicFragment) tab(tabs, 0);
        assertEquals(Arrays.asList("Summer Song"), titles(recent.adapter, 1));
        assertEquals(Arrays.asList("Summer Song"), column("SELECT title FROM mic_post_recent"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_recent_mic_refreshed", false));
    }

    @Test
    public void relatedPostsUnderThePlayerLoadMoreAndPlayInPlace() throws Exception {
        MyMainActivity main = main();
        mic(main);
        MicPlayerExoActivity player = playerFromSearch(main, "Pine");

        RelatedPostsFragment related = related(player);
        // The first page of ten, then the next page as the list reaches its end (or its load-more button is pressed).
        List<String> more = titles(related.adapter, 15);
        assertEquals("Opal Live", more.get(0));
        assertEquals("Amber Live", more.get(14));
        // The stored related page number must be 2 for this sum to read "3".
        assertEquals("3", String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mic_page_number_related", 0) + 1));

        // A related Exo post plays in this player, after the premium prompt.
        RelatedPostsFragment shown = related;
        tap(shown.recyclerView, 0);
        PremiumPromptFragment prompt = prompt(player.getSupportFragmentManager());
        assertNotNull(prompt);
        PremiumPromptTest.earnReward(prompt);
        tap(shown.recyclerView, 0);
        // After the reward the second tap starts no activity; the player switches to post 219
        // itself and replaces its detail fragment.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals("219", player.extras.getString("post_id"));
        await(() -> player.getSupportFragmentManager().findFragmentByTag("post_mic_detail_fragment") != shown);
        assertEquals("219", player.getSupportFragmentManager().findFragmentByTag("post_mic_detail_fragment").requireArguments().getString("post_id"));
    }

    @Test
    public void theRewardThatOpenedAModuleWebPageEndsWithIt() throws Exception {
        MyMainActivity main = main();
        MicTabsFragment tabs = mic(main);
        OptionsFragment grid = (OptionsFragment) tab(tabs, 1);
        titles(grid.adapter, 4);
        // The reward is spent on the module web page it opened, so a second tap on the same row
        // shows the prompt again.
        assertEquals(ModuleWebViewActivity.class, AppStart.start(openThroughPrompt(main, tabs.getChildFragmentManager(), grid.recyclerView, 0)).getClass());
        tap(grid.recyclerView, 0); // the same premium post again: the prompt, not the page
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(prompt(tabs.getChildFragmentManager()));
    }

    @Test
    public void aTappedPostOpensByFormatAndPlayerAfterTheInterstitialOrThePremiumPrompt() throws Exception {
        // Fill stays on only until the main screen has an interstitial ready, so later ad loads
        // come back empty.
        AdMobStandIn.setFill(true); // the main screen preloads an interstitial
        MyMainActivity main = main();
        await(main::hasInterstitialReady);
        AdMobStandIn.setFill(false);
        MicTabsFragment tabs = mic(main);
        MicPostListFragment latest = (MicPostListFragment) tab(tabs, 0);
        titles(latest.adapter, 2);

        // The tapped post waits for the interstitial and opens when it closes.
        tap(latest.recyclerView, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        AdMobStandIn.closeShowingAd(false);
        // Closing the ad releases the held tap, which opens the first post's web player.
        assertEquals(MicPlayerWebActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        tap(latest.recyclerView, 1);
        // With no interstitial left, the second row opens straight in the Exo player with post
        // 201.
        Intent exo = AppStart.next(main);
        assertEquals(MicPlayerExoActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("201", exo.getBundleExtra("i_bundle").getString("post_id"));

        // On another tab the premium check holds again: the rewarded prompt, then the posts open by player and format.
        OptionsFragment grid = (OptionsFragment) tab(tabs, 1);
        titles(grid.adapter, 4);
        assertEquals(ModuleWebViewActivity.class.getName(),
                openThroughPrompt(main, tabs.getChildFragmentManager(), grid.recyclerView, 0).getComponent().getClassName());
        // After the prompt and reward on the first grid row, the second and third rows open with
        // no further prompt, in the YouTube web player and the post detail screen.
        tap(grid.recyclerView, 1);
        assertEquals(MicPlayerYoutubeWebActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        tap(grid.recyclerView, 2);
        assertEquals(PostDetailActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }
}
