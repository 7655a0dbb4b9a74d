package app.rallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdMobStandIn;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPostListSavedActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPostListSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.ads.rewarded.PremiumPromptTest;
import app.ads.rewarded.PremiumPromptFragment;
import ads.AppPrefs;
import standin.StandInServer;

/** The MUB section, from the main screen's drawer, on the MUB posts of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MubSectionTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private StandInServer server;
    private ActivityController<MyMainActivity> controller;
    private MyMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
        prefs.edit().clear().commit(); // a fresh install: no flag left by an earlier test's app
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // no update dialog
        FeedSyncTest.workManager(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no screen stops to ask
    }

    @After
    public void tearDown() throws Exception {
        MainScreenTest.stopServerAndConfig(server);
        AdMobStandIn.setFill(false);
        AppStart.forgetApp(); // each test's app opens its own database and view models
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private AppDatabase database() {
        return (AppDatabase) ((MyApplication) context).getRepository().database;
    }

    private <T> T db(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The first column of a query's rows. */
    private List<String> strings(String sql, Object... args) throws Exception {
        return db(() -> {
            List<String> rows = new ArrayList<>();
            try (Cursor cursor = database().query(sql, args)) {
                while (cursor.moveToNext()) rows.add(cursor.getString(0));
            }
            return rows;
        });
    }

    /** The main screen's MUB section, once its tabs are built. */
    private static MubTabsFragment section(MyMainActivity main) throws Exception {
        main.navigateToItem(R.id.navigation_mub);
        shadowOf(Looper.getMainLooper()).idle();
        MubTabsFragment tabs = (MubTabsFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_mub);
        await(() -> tabs.viewPager.getAdapter() != null);
        return tabs;
    }

    private static MubTabsFragment.TabPagerAdapter pages(MubTabsFragment tabs) {
        return (MubTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter();
    }

    /** The For You tab (LINEAR) once it lists rows. */
    private static MavListFragment forYou(MubTabsFragment tabs) throws Exception {
        MavListFragment list = (MavListFragment) pages(tabs).fragments.get(pages(tabs).fragments.size() - 2);
        await(() -> list.recyclerView != null && list.recyclerView.getChildCount() > 0);
        return list;
    }

    /** The main screen from its start, kept under its controller. */
    private MyMainActivity start() {
        controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        return main = controller.get();
    }

    private Menu menu() {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar redoes its menu on the next frame
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** A shown fragment of this type anywhere on the screen (dialogs go to a list's parent manager). */
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? shown(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Taps a post behind the gate: the rewarded prompt shows and nothing opens; its ad, filled by this call,
     * unlocks the post, and the tap again opens it.
     */
    private static void tapThroughPrompt(FragmentActivity screen, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        PremiumPromptFragment prompt = shown(screen.getSupportFragmentManager(), PremiumPromptFragment.class);
        assertNotNull(prompt);
        PremiumPromptTest.earnReward(prompt);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles a list shows, in order. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.post_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.post_title);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    @Test
    public void tabsFollowTheCategoriesAddRecentAfterAPostWasOpenedReloadOnANewVersionAndTheMenuOpensItsScreens() throws Exception {
        MyMainActivity main = start();
        MubTabsFragment tabs = section(main);
        assertEquals(2, tabs.tabLayout.getTabCount());
        assertEquals(context.getString(R.string.title_for_you), tabs.tabLayout.getTabAt(0).getText());
        assertEquals(context.getString(R.string.title_latest), tabs.tabLayout.getTabAt(1).getText());
        assertTrue(pages(tabs).fragments.get(0) instanceof MavListFragment);
        assertTrue(pages(tabs).fragments.get(1) instanceof MubStagGridFragment);

        // A post opened from the list is kept as recent; back on the section, the Recent tab leads.
        MavListFragment list = forYou(tabs);
        tapThroughPrompt(main, row(list.recyclerView, "Harbor Tales"));
        Intent open = AppStart.next(main);
        assertEquals(MubPlayerExoActivity.class.getName(), open.getComponent().getClassName());
        AppStart.start(open);
        await(() -> db(() -> database().artistDao().getAll().size()) == 1);
        controller.pause().resume();
        await(() -> pages(tabs).fragments.get(0) instanceof RecentPostsFragment);
        assertEquals(context.getString(R.string.recent_watched), tabs.tabLayout.getTabAt(0).getText());
        assertEquals(1, tabs.viewPager.getCurrentItem());

        // A new module JSON version rebuilds the tabs.
        MubTabsFragment.TabPagerAdapter before = pages(tabs);
        prefs.edit().putString("module_mub_json_version", "2").apply();
        await(() -> pages(tabs) != before);

        // The menu: favourites stay hidden while nothing is saved (the save test shows them); search opens its screen.
        assertFalse(menu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(MubPostListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }

    @Test
    public void categoryListsShowTheirPostsByLayoutRefreshThroughThePostWorkerAndRetryAfterAFailedLoad() throws Exception {
        MyMainActivity main = start();
        MubTabsFragment tabs = section(main);
        MavListFragment list = forYou(tabs);
        assertTrue(list.recyclerView.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(Arrays.asList("Deep Woods", "Harbor Tales", "North Bridge"), titles(list.recyclerView));

        tabs.tabLayout.getTabAt(1).select();
        MubStagGridFragment latest = (MubStagGridFragment) pages(tabs).fragments.get(1);
        await(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() == 2);
        assertTrue(latest.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(Arrays.asList("Star Garage", "City Kitchen"), titles(latest.recyclerView));

        // The pull refreshes through the post worker; with the server down it fails and shows the error.
        WorkManager work = WorkManager.getInstance(context);
        String refresh = "mub_post_refresh_work" + latest.moduleArgs.getInt("module_id");
        await(() -> work.getWorkInfosByTag(refresh).get().get(0).getState().isFinished() && !latest.swipeRefresh.isRefreshing());
        server.stop();
        latest.onRefresh();
        await(() -> latest.errorView.getVisibility() == View.VISIBLE);
        assertEquals(WorkInfo.State.FAILED, work.getWorkInfosByTag(refresh).get().get(0).getState());
        assertEquals(0, latest.adapter.getItemCount());

        // Retry, with the server back, lists the posts again.
        server = StandInServer.start(8089);
        latest.errorView.findViewById(R.id.retry_btn).performClick();
        await(() -> latest.recyclerView.getChildCount() == 2 && latest.errorView.getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList("Star Garage", "City Kitchen"), titles(latest.recyclerView));
    }

    /** The search screen the section's menu opens. */
    private static MubPostSearchFragment2 searchScreen(MyMainActivity main) throws Exception {
        section(main);
        shadowOf(main).clickMenuItem(R.id.action_search);
        MubPostListSearchActivity search = (MubPostListSearchActivity) AppStart.start(AppStart.next(main));
        shadowOf(Looper.getMainLooper()).idle();
        return (MubPostSearchFragment2) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** What the search page at this address holds once loaded, as a page's script hands it back. */
    private static String page(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new com.google.gson.Gson().toJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test
    public void searchFindsPostsThroughTheSearchWorkerAddsTheWebSearchPageResultsAndAnEmptySearchSaysSo() throws Exception {
        MyMainActivity main = start();
        MubPostSearchFragment2 search = searchScreen(main);
        search.searchView.setQuery("harbor", true);
        await(() -> titles(search.getResultsRecyclerView()).equals(Arrays.asList("Harbor Tales")));

        // The web search then loads the configured search page in the hidden WebView; its results join the list.
        String url = AppPrefs.getWpMubApiBaseUrl(context) + "?s=harbor";
        ShadowWebView web = shadowOf(search.webView);
        await(() -> url.equals(web.getLastLoadedUrl()));
        assertEquals(View.INVISIBLE, search.getWebViewContainer().getVisibility());
        new HtmlValueCallback(search).onReceiveValue(page(url));
        await(() -> search.getResultsRecyclerView().getChildCount() == 2);
        assertEquals(Arrays.asList("301 EXO", AppPrefs.getWpMubApiBaseUrl(context) + "harbor-tales/ WEB"),
                strings("SELECT postId || ' ' || player FROM mub_post_search ORDER BY timestamp"));

        // A search that finds nothing, here or on the page, shows the no-results message.
        search.searchView.setQuery("nothing", true);
        String none = AppPrefs.getWpMubApiBaseUrl(context) + "?s=nothing";
        await(() -> none.equals(web.getLastLoadedUrl()));
        new HtmlValueCallback(search).onReceiveValue(page(none));
        await(() -> search.notFoundView.getVisibility() == View.VISIBLE);
        assertEquals(0, search.getResultsRecyclerView().getChildCount());
        assertEquals(context.getString(R.string.search_no_results), ((TextView) search.notFoundView.findViewById(R.id.msg_1)).getText().toString());
    }

    /** The post's player, opened from the For You list, once its related list shows rows. */
    private static PlayerRelated player(MyMainActivity main, String title) throws Exception {
        MavListFragment list = forYou(section(main));
        tapThroughPrompt(main, row(list.recyclerView, title));
        androidx.appcompat.app.AppCompatActivity player = (androidx.appcompat.app.AppCompatActivity) AppStart.start(AppStart.next(main));
        shadowOf(Looper.getMainLooper()).idle();
        RelatedPostsAdFragment related = (RelatedPostsAdFragment) player.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> related.recyclerView.getChildCount() == 2); // the posts of its category and tags
        return new PlayerRelated(player, related);
    }

    private static final class PlayerRelated {
        final androidx.appcompat.app.AppCompatActivity player;
        final RelatedPostsAdFragment related;

        PlayerRelated(androidx.appcompat.app.AppCompatActivity player, RelatedPostsAdFragment related) {
            this.player = player;
            this.related = related;
        }
    }

    /** Long-presses a related row and taps the save dialog's button. */
    private static void toggleSaved(PlayerRelated open, String title) throws Exception {
        row(open.related.recyclerView, title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        SavePostFragment dialog = null;
        for (androidx.fragment.app.Fragment f : open.player.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavePostFragment) dialog = (SavePostFragment) f;
        }
        SavePostFragment save = dialog;
        await(() -> save.getView() != null);
        save.actionButton.performClick();
    }

    @Test
    public void aRelatedPostSavedFromItsDialogShowsOnTheSavedScreenAndUnsavingRemovesIt() throws Exception {
        MyMainActivity main = start();
        PlayerRelated open = player(main, "Harbor Tales");
        toggleSaved(open, "Deep Woods");
        await(() -> prefs.getBoolean("has_saved_mub", false));
        assertEquals(Arrays.asList("303"), strings("SELECT postId FROM mub_post_saved"));

        // The section's menu now offers the saved posts; their screen lists the post, refreshed by the saved worker.
        controller.pause().resume(); // back on the main screen
        await(() -> menu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        MubPostListSavedActivity saved = (MubPostListSavedActivity) AppStart.start(AppStart.next(main));
        MubPostSearchFragment screen = (MubPostSearchFragment) saved.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> titles(screen.recyclerView).equals(Arrays.asList("Deep Woods")));
        assertTrue(prefs.getBoolean("is_saved_mub_refreshed", false));

        toggleSaved(open, "Deep Woods");
        await(() -> !prefs.getBoolean("has_saved_mub", true));
        assertTrue(strings("SELECT postId FROM mub_post_saved").isEmpty());
    }

    @Test
    public void aSaveThatEndsAfterItsSheetClosedIsDropped() throws Exception {
        PlayerRelated open = player(start(), "Harbor Tales");
        toggleSaved(open, "Deep Woods");
        for (int i = 0; i < 250 && !prefs.getBoolean("has_saved_mub", false); i++) Thread.sleep(20); // saved, the UI not idled
        Thread.sleep(300); // the task hands its result to the UI thread
        for (Fragment f : open.player.getSupportFragmentManager().getFragments()) if (f instanceof SavePostFragment) ((SavePostFragment) f).dismissNow();
        shadowOf(Looper.getMainLooper()).idle(); // the late result finds the sheet gone
        assertEquals(Arrays.asList("303"), strings("SELECT postId FROM mub_post_saved"));
    }

    @Test
    public void relatedPostsListUnderThePlayerLoadMoreAndARelatedPostPlaysInPlace() throws Exception {
        MyMainActivity main = start();
        PlayerRelated open = player(main, "Harbor Tales");
        assertTrue(open.player instanceof MubPlayerExoActivity);
        assertEquals(Arrays.asList("Deep Woods", "North Bridge"), titles(open.related.recyclerView));

        // Load more asks the related worker for the next page, which holds nothing more.
        WorkManager work = WorkManager.getInstance(context);
        open.related.loadMoreButton.performClick();
        await(() -> !work.getWorkInfosByTag("related_mub_post_load_more_work").get().isEmpty()
                && work.getWorkInfosByTag("related_mub_post_load_more_work").get().get(0).getState().isFinished());
        assertEquals(2, titles(open.related.recyclerView).size());

        // A related Exo post plays in this same player.
        tapThroughPrompt(open.player, row(open.related.recyclerView, "North Bridge"));
        assertNull(shadowOf(open.player).getNextStartedActivity());
        assertEquals("305", ((MubPlayerExoActivity) open.player).extras.getString("post_id"));
    }

    @Test
    public void recentTabListsTheOpenedPostAsTheRecentWorkerRefreshedIt() throws Exception {
        MyMainActivity main = start();
        MubTabsFragment tabs = section(main);
        tapThroughPrompt(main, row(forYou(tabs).recyclerView, "Harbor Tales"));
        AppStart.start(AppStart.next(main));
        await(() -> strings("SELECT postId FROM mub_post_recent").equals(Arrays.asList("301")));
        // What was kept is stale until the recent worker fetches the post again.
        db(() -> {
            database().getOpenHelper().getWritableDatabase().execSQL("UPDATE mub_post_recent SET title = ? WHERE postId = ?", new Object[]{"Old title", "301"});
            return null;
        });
        controller.pause().resume();
        await(() -> pages(tabs).fragments.get(0) instanceof RecentPostsFragment);
        tabs.tabLayout.getTabAt(0).select();
        RecentPostsFragment recent = (RecentPostsFragment) pages(tabs).fragments.get(0);
        await(() -> recent.recyclerView != null && titles(recent.recyclerView).equals(Arrays.asList("Harbor Tales")));
        assertTrue(prefs.getBoolean("is_recent_mub_refreshed", false));

        tapThroughPrompt(main, recent.recyclerView.getChildAt(0));
        assertEquals(MubPlayerExoActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }

    @Test
    public void aPostOpensItsPlayerOrDetailByFormatThePendingPostAfterTheInterstitialAndOtherwiseThroughTheRewardedPrompt() throws Exception {
        AdMobStandIn.setFill(true); // the main screen's interstitial loads at its start
        MyMainActivity main = start();
        MubTabsFragment tabs = section(main);
        MavListFragment forYou = forYou(tabs);
        await(main::hasInterstitialReady);
        AdMobStandIn.setFill(false);
        row(forYou.recyclerView, "Harbor Tales").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity()); // the interstitial shows first
        AdMobStandIn.closeShowingAd(false);
        Intent exo = AppStart.next(main);
        assertEquals(MubPlayerExoActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("301", exo.getBundleExtra("i_bundle").getString("post_id"));
        row(forYou.recyclerView, "Deep Woods").performClick();
        assertEquals(MubPlayerWebActivity.class.getName(), AppStart.next(main).getComponent().getClassName());

        // On another list, with no interstitial ready, the gate answers with the rewarded prompt.
        tabs.tabLayout.getTabAt(1).select();
        MubStagGridFragment latest = (MubStagGridFragment) pages(tabs).fragments.get(1);
        await(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() == 2);
        tapThroughPrompt(main, row(latest.recyclerView, "Star Garage"));
        Intent detail = AppStart.next(main);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("standard", detail.getBundleExtra("i_bundle").getString("format"));
    }
}
