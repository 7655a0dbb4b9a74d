package app.rallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.TextView;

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

import ads.AppPrefs;
import app.ads.rewarded.PremiumPromptFragment;
import data.AppContainer;
import standin.StandInServer;

/** The MUB section (J18-J24), from the main screen's drawer, on the MUB posts of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MubSectionTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private StandInServer server;
    static final String PREMIUM = "{\"is_enable\":true,\"is_global_premium\":false,\"buttons\":{\"subscribe\":{\"is_show\":true},\"reward\":{\"is_show\":true}}}";

    @Before
    public void setUp() throws Exception {
        // No update announced (see MainScreenTest); the premium gate on, for posts marked premium.
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "", "app_premium_dialog_json", PREMIUM);
        FeedSyncTest.workManager(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no screen stops to ask
    }

    @After
    public void tearDown() throws Exception {
        MainScreenTest.stopServerAndConfig(server);
        AdMobStandIn.setFill(false);
        AppDatabase.instance = null; // each test's app opens its own database
        AppContainer.instance = null;
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        if (!done.call() && System.getProperty("mub.dump") != null) {
            StringBuilder dump = new StringBuilder();
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] st = t.getValue();
                if (st.length == 0 || st[0].getClassName().contains("Unsafe") && st.length > 3 && st[3].getClassName().contains("ThreadPoolExecutor") ) continue;
                dump.append("\n").append(t.getKey().getName()).append(" ").append(t.getKey().getState());
                for (int i = 0; i < Math.min(12, st.length); i++) dump.append("\n  ").append(st[i]);
            }
            System.out.println("DUMP" + dump);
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
        try {
            await(() -> list.recyclerView != null && list.recyclerView.getChildCount() > 0);
        } catch (AssertionError e) {
            WorkManager work = WorkManager.getInstance(ApplicationProvider.getApplicationContext());
            String id = list.moduleArgs == null ? "?" : "" + list.moduleArgs.getInt("module_id");
            throw new AssertionError("prefs " + new java.util.TreeMap<>(PreferenceManager.getDefaultSharedPreferences(list.requireContext()).getAll()).toString().replaceAll("(?s)(\\w*(json|html)\\w*)=.{0,40}.*?,", "$1,") + " view " + list.getView() + " adapter " + (list.adapter == null ? null : list.adapter.getItemCount())
                    + " work " + work.getWorkInfosByTag("mub_post_refresh_work" + id).get() + " lm " + work.getWorkInfosByTag("mub_load_more_work" + id).get()
                    + " rows " + Executors.newSingleThreadExecutor().submit(() -> ((AppDatabase) ((MyApplication) ApplicationProvider.getApplicationContext()).getRepository().database).trackDao().getAll().size()).get());
        }
        return list;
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
        ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = controller.get();
        MubTabsFragment tabs = section(main);
        assertEquals(2, tabs.tabLayout.getTabCount());
        assertEquals(context.getString(R.string.title_for_you), tabs.tabLayout.getTabAt(0).getText());
        assertEquals(context.getString(R.string.title_latest), tabs.tabLayout.getTabAt(1).getText());
        assertTrue(pages(tabs).fragments.get(0) instanceof MavListFragment);
        assertTrue(pages(tabs).fragments.get(1) instanceof MubStagGridFragment);

        // A post opened from the list is kept as recent; back on the section, the Recent tab leads.
        MavListFragment list = forYou(tabs);
        row(list.recyclerView, "Harbor Tales").performClick();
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

        // The menu: search opens the search screen; favourites show once posts are saved.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(MubPostListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }

    @Test
    public void categoryListsShowTheirPostsByLayoutRefreshThroughThePostWorkerAndRetryAfterAFailedLoad() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        MubTabsFragment tabs = section(main);
        MavListFragment list = forYou(tabs);
        assertTrue(list.recyclerView.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(Arrays.asList("Deep Woods", "Harbor Tales"), titles(list.recyclerView));

        tabs.tabLayout.getTabAt(1).select();
        MubStagGridFragment latest = (MubStagGridFragment) pages(tabs).fragments.get(1);
        try {
            await(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() == 2);
        } catch (AssertionError e) {
            throw new AssertionError("current " + tabs.viewPager.getCurrentItem() + " view " + latest.getView() + " adapter " + (latest.adapter == null ? null : latest.adapter.getItemCount())
                    + " children " + (latest.recyclerView == null ? null : latest.recyclerView.getChildCount()) + " rows " + db(() -> database().trackDao().getAll().size())
                    + " lm " + (latest.recyclerView == null ? null : latest.recyclerView.getLayoutManager()) + " h " + (latest.recyclerView == null ? 0 : latest.recyclerView.getHeight()));
        }
        assertTrue(latest.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(Arrays.asList("Star Garage", "City Kitchen"), titles(latest.recyclerView));

        // The pull refreshes through the post worker; with the server down it fails and shows the error.
        WorkManager work = WorkManager.getInstance(context);
        String refresh = "mub_post_refresh_work" + latest.moduleArgs.getInt("module_id");
        await(() -> work.getWorkInfosByTag(refresh).get().get(0).getState().isFinished() && !latest.swipeRefresh.isRefreshing());
        server.stop();
        latest.onRefresh();
        try {
            await(() -> latest.errorView.getVisibility() == View.VISIBLE);
        } catch (AssertionError e) {
            throw new AssertionError("work " + work.getWorkInfosByTag(refresh).get() + " unique " + work.getWorkInfosForUniqueWork("name_mub_refresh_work" + latest.moduleArgs.getInt("module_id")).get()
                    + " db " + context.getDatabasePath("x"));
        }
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
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        MubPostSearchFragment2 search = searchScreen(main);
        search.searchView.setQuery("harbor", true);
        await(() -> titles(search.getResultsRecyclerView()).equals(Arrays.asList("Harbor Tales")));

        // The web search then loads the configured search page in the hidden WebView; its results join the list.
        String url = server.baseUrl() + "wp/mub/?s=harbor";
        ShadowWebView web = shadowOf(search.webView);
        await(() -> url.equals(web.getLastLoadedUrl()));
        assertEquals(View.INVISIBLE, search.getWebViewContainer().getVisibility());
        new HtmlValueCallback(search).onReceiveValue(page(url));
        await(() -> search.getResultsRecyclerView().getChildCount() == 2);
        assertEquals(Arrays.asList("301 EXO", server.baseUrl() + "wp/mub/harbor-tales/ WEB"),
                strings("SELECT postId || ' ' || player FROM mub_post_search ORDER BY timestamp"));

        // A search that finds nothing, here or on the page, shows the no-results message.
        search.searchView.setQuery("nothing", true);
        String none = server.baseUrl() + "wp/mub/?s=nothing";
        await(() -> none.equals(web.getLastLoadedUrl()));
        new HtmlValueCallback(search).onReceiveValue(page(none));
        await(() -> search.notFoundView.getVisibility() == View.VISIBLE);
        assertEquals(0, search.getResultsRecyclerView().getChildCount());
        assertEquals(context.getString(R.string.search_no_results), ((TextView) search.notFoundView.findViewById(R.id.msg_1)).getText().toString());
    }

    /** The post's player, opened from the For You list, once its related list shows rows. */
    private static PlayerRelated player(MyMainActivity main, String title) throws Exception {
        MavListFragment list = forYou(section(main));
        row(list.recyclerView, title).performClick();
        androidx.appcompat.app.AppCompatActivity player = (androidx.appcompat.app.AppCompatActivity) AppStart.start(AppStart.next(main));
        shadowOf(Looper.getMainLooper()).idle();
        RelatedPostsAdFragment related = (RelatedPostsAdFragment) player.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> related.recyclerView.getChildCount() > 0);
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
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        PlayerRelated open = player(main, "Harbor Tales");
        toggleSaved(open, "City Kitchen");
        await(() -> prefs.getBoolean("has_saved_mub", false));
        assertEquals(Arrays.asList("302"), strings("SELECT postId FROM mub_post_saved"));

        // The section's menu now offers the saved posts; their screen lists the post, refreshed by the saved worker.
        await(() -> shadowOf(main).getOptionsMenu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        MubPostListSavedActivity saved = (MubPostListSavedActivity) AppStart.start(AppStart.next(main));
        MubPostSearchFragment screen = (MubPostSearchFragment) saved.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> titles(screen.recyclerView).equals(Arrays.asList("City Kitchen")));
        assertTrue(prefs.getBoolean("is_saved_mub_refreshed", false));

        toggleSaved(open, "City Kitchen");
        await(() -> !prefs.getBoolean("has_saved_mub", true));
        assertTrue(strings("SELECT postId FROM mub_post_saved").isEmpty());
    }

    @Test
    public void relatedPostsListUnderThePlayerLoadMoreAndARelatedPostPlaysInPlace() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        PlayerRelated open = player(main, "Harbor Tales");
        assertTrue(open.player instanceof MubPlayerExoActivity);
        await(() -> titles(open.related.recyclerView).size() == 3);
        assertEquals(Arrays.asList("Star Garage", "Deep Woods", "City Kitchen"), titles(open.related.recyclerView));

        // Load more asks the related worker for the next page, which holds nothing more.
        WorkManager work = WorkManager.getInstance(context);
        open.related.loadMoreButton.performClick();
        await(() -> !work.getWorkInfosByTag("related_mub_post_load_more_work").get().isEmpty()
                && work.getWorkInfosByTag("related_mub_post_load_more_work").get().get(0).getState().isFinished());
        assertEquals(3, titles(open.related.recyclerView).size());

        // A related Exo post plays in this same player.
        row(open.related.recyclerView, "City Kitchen").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(open.player).getNextStartedActivity());
        assertEquals("302", ((MubPlayerExoActivity) open.player).extras.getString("post_id"));
    }

    @Test
    public void recentTabListsTheOpenedPostAsTheRecentWorkerRefreshedIt() throws Exception {
        ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = controller.get();
        MubTabsFragment tabs = section(main);
        row(forYou(tabs).recyclerView, "Harbor Tales").performClick();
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

        recent.recyclerView.getChildAt(0).performClick();
        assertEquals(MubPlayerExoActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }

    @Test
    public void aPostOpensItsPlayerOrDetailByFormatThePendingPostAfterTheInterstitialAndAPremiumPostThePrompt() throws Exception {
        MainScreenTest.stopServerAndConfig(server); // the main screen preloads an interstitial, which fills
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "", "app_premium_dialog_json", PREMIUM,
                "load_interstitial_ad_main_activity", "true");
        AdMobStandIn.setFill(true);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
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
        tabs.tabLayout.getTabAt(1).select();
        MubStagGridFragment latest = (MubStagGridFragment) pages(tabs).fragments.get(1);
        await(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() == 2);
        row(latest.recyclerView, "Star Garage").performClick();
        Intent detail = AppStart.next(main);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("standard", detail.getBundleExtra("i_bundle").getString("format"));

        // With MUB posts made premium, a tap opens the rewarded prompt, and nothing else.
        MainScreenTest.stopServerAndConfig(server);
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "", "app_premium_dialog_json",
                PREMIUM.replace("\"is_global_premium\":false", "\"is_global_premium\":false,\"is_global_premium_mub\":true"));
        AppPrefs.setHasPremium(context, false); // as a new screen leaves it
        row(latest.recyclerView, "City Kitchen").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        boolean prompt = false;
        for (androidx.fragment.app.Fragment f : tabs.getChildFragmentManager().getFragments()) prompt |= f instanceof PremiumPromptFragment;
        assertTrue(prompt);
    }
}
