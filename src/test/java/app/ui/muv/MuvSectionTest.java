/*
 * Robolectric tests that drive the main activity's MUV section end to end against a local HTTP
 * server and remote config: tab building, category grids backed by the database, the options menu,
 * search, saving, recent posts, related lists and how a tapped post opens. Each test starts from
 * cleared preferences and a fresh server in setUp, builds the activity through muvTabs, and
 * reaches deeper screens by taking the intent an activity started via AppStart.next and building
 * that activity. Background work runs on real threads, so the helpers alternately advance the main
 * looper's clock and sleep until a condition holds. tearDown waits for non-periodic work to end
 * before stopping the server and dropping the app's database and statics. A tap on a post can be
 * answered with the premium check's rewarded prompt; playerFromGrid gets past it by earning the
 * reward and tapping again.
 */
package app.ui.muv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.muv.IxraRenListSavedActivity;
import com.jalnenex.app.ui.activities.modules.muv.IxraRenListSearchActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;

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

import app.ads.rewarded.PremiumPromptTest;
import app.ads.rewarded.PremiumPromptFragment;
import ads.AppPrefs;
import standin.StandInServer;

/** The MUV section: tabs, category lists, search, saved, recent, related and opening a post. */
@RunWith(RobolectricTestRunner.class)
public class MuvSectionTest {
    /**
     * The application context Robolectric creates for each test; preferences, the package manager
     * and WorkManager are all reached through it.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The local HTTP server the app loads from; the search test and the failed-refresh test
     * replace it, and they reassign this field so tearDown stops whichever one is current.
     */
    private StandInServer server;
    /**
     * Null until muvTabs runs, which is why tearDown checks it before ending the activity.
     */
    private ActivityController<MyMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
        // A fresh install: no flag left by an earlier test's app (a category's "page loading" one would stop its loads).
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // Starts the server and the remote config with app_new_update_dialog_json set to an empty
        // string; the web-search test restarts both with one more key overridden.
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        FeedSyncTest.workManager(context);
    }

    @After
    public void tearDown() throws Exception {
        // No work of this test may run on into the next one: wait for it to end.
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(context);
        // Collects work still enqueued or running. A periodic request stays enqueued between runs,
        // so the loop below ignores work tagged tag_periodic_refresh_work; otherwise it would
        // never see the queue empty.
        androidx.work.WorkQuery pending = androidx.work.WorkQuery.Builder.fromStates(
                Arrays.asList(androidx.work.WorkInfo.State.ENQUEUED, androidx.work.WorkInfo.State.RUNNING)).build();
        // At most 200 rounds, each advancing the main looper's clock by 100 ms and sleeping 50 ms
        // of real time so worker threads can post their results; after that the teardown goes on
        // regardless.
        for (int i = 0; i < 200 && work.getWorkInfos(pending).get().stream().anyMatch(w -> !w.getTags().contains("tag_periodic_refresh_work")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The next test starts with ad fill off.
        AdMobStandIn.setFill(false);
        // Walks the main activity through the end of its lifecycle in order.
        if (controller != null) controller.pause().stop().destroy();
        // Stops whichever server is current, including one a test restarted.
        MainScreenTest.stopServerAndConfig(server);
        AppStart.forgetApp(); // each test's app opens its own database and settings
    }

    /** Idles the main looper while background work runs (up to 90 s of real time), until the condition holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds returns at once;
        // otherwise each round moves the looper clock 100 ms and sleeps 50 ms so background
        // threads progress, for at most 90 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 90_000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Evaluated once more so a timeout fails the test here, instead of letting a later
        // assertion fail on half-loaded state.
        assertTrue(done.call());
    }

    /** The main screen on its MUV section, once the tabs are built. */
    private MuvTabsFragment muvTabs() throws Exception {
        // setup() runs create, start and resume, so the activity is resumed on its default section
        // before the navigation.
        controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = controller.get();
        main.navigateToItem(R.id.navigation_muv);
        // Lets the navigation's queued work, fragment transactions included, run before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The section's fragment is added under the tag "frag" plus the menu item id.
        MuvTabsFragment tabs = (MuvTabsFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_muv);
        // The pager gets its adapter once the tabs are built; waiting for it makes tabLayout,
        // viewPager and the adapter's pages usable by callers.
        await(() -> tabs.viewPager.getAdapter() != null);
        return tabs;
    }

    /** The tab's page, once it lists rows. */
    private static MuvGridFragment grid(MuvTabsFragment tabs, int tab) throws Exception {
        // Selecting the tab makes the pager create that page, so its view and list come to exist.
        tabs.tabLayout.getTabAt(tab).select();
        // Call this only for a category tab: once the recent tab is present it sits at position 0,
        // and its page is a RecentMuvFragment, not a grid.
        MuvGridFragment grid = (MuvGridFragment) ((MuvTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter()).pages.get(tab);
        // Waits for attached rows, not just the view, because callers click children by index
        // straight away.
        await(() -> grid.getView() != null && grid.recyclerView.getChildCount() > 0);
        return grid;
    }

    /**
     * Reads the post_title text of each row in order; only rows currently attached as child views
     * are read, not every adapter item.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> tabTitles(MuvTabsFragment tabs) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab without text into "null" rather than failing.
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabs.tabLayout.getTabAt(i).getText()));
        return titles;
    }

    /** The rewarded prompt a tap got from the premium check, among the fragments of the given manager. */
    private static PremiumPromptFragment prompt(FragmentManager fragments) {
        // Idles first so a dialog shown from the click handler has been committed and appears in
        // the manager's list.
        shadowOf(Looper.getMainLooper()).idle();
        // Only an added instance counts, so a prompt already dismissed is skipped; null means the
        // tap did not raise the prompt.
        for (Fragment f : fragments.getFragments()) if (f instanceof PremiumPromptFragment && f.isAdded()) return (PremiumPromptFragment) f;
        return null;
    }

    @Test
    public void tabsFollowTheModuleCategoriesRebuildOnANewVersionAndTheMenuOpensSearchAndRequest() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        MyMainActivity main = controller.get();
        // A fresh install with the configured categories gives exactly these two category tabs in
        // this order, and no recent tab, since nothing has been opened yet.
        assertEquals(Arrays.asList(context.getString(R.string.title_muv), context.getString(R.string.title_tam)), tabTitles(tabs));
        assertEquals(View.VISIBLE, tabs.tabLayout.getVisibility());

        // A new module JSON version rebuilds the tabs when the section comes back.
        RecyclerView.Adapter<?> before = tabs.viewPager.getAdapter();
        // A new version string is stored; the pause and resume that follow make the section look
        // again, and the test expects a new adapter instance, not the old one refreshed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_muv_json_version", "2").commit();
        controller.pause().resume();
        // Compares by identity, so only a rebuilt adapter passes.
        await(() -> tabs.viewPager.getAdapter() != before);
        // The rebuilt pager keeps the two category pages.
        assertEquals(2, tabs.viewPager.getAdapter().getItemCount());

        // The menu: no saved posts, so no favourites; search and the request e-mail.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(main).getOptionsMenu();
        // The favourites item follows the saved flag, which the cleared preferences leave unset.
        assertFalse(menu.findItem(R.id.action_favorite).isVisible());
        assertTrue(menu.findItem(R.id.menu_request).isVisible());
        shadowOf(main).getNextStartedActivity(); // what the start left (the permission request)
        shadowOf(main).clickMenuItem(R.id.action_search);
        // next() idles until the click's intent appears; the drain above keeps the start-up intent
        // from being taken for it.
        assertEquals(IxraRenListSearchActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        android.content.ComponentName mailer = new android.content.ComponentName("mail.app", "mail.app.Compose"); // a phone with a mail app
        // Registers an activity with a mailto SENDTO filter so the request item has an app to
        // resolve to; Robolectric's package manager knows of none by default.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailer);
        android.content.IntentFilter mailto = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailer, mailto);
        shadowOf(main).clickMenuItem(R.id.menu_request);
        Intent mail = AppStart.next(main);
        assertEquals("mailto:requests@127.0.0.1", mail.getDataString());
        // The subject is passed as the assertion message, so a failure shows what it held.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(context.getString(R.string.title_muv)));
    }

    @Test
    public void aTapOpensThePostByFormatAndPlayerAfterTheInterstitialAndBehindThePremiumCheck() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        MyMainActivity main = controller.get();
        // The shows tab is loaded first and the movies tab second, so movies is the selected page
        // for the clicks that follow.
        MuvGridFragment shows = grid(tabs, 1);
        MuvGridFragment movies = grid(tabs, 0);
        // Drains intents started while loading, so only intents from the taps below are seen.
        shadowOf(main).getNextStartedActivity();

        // Without premium access the check answers a tap with the rewarded prompt, and nothing opens.
        movies.recyclerView.getChildAt(1).performClick();
        // The prompt is looked up among the fragments of the grid's parent fragment manager.
        PremiumPromptFragment prompt = prompt(movies.getParentFragmentManager());
        assertNotNull(prompt);
        // Nothing started: the tap was answered only with the prompt.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Dismissed so that later prompt lookups do not find it.
        prompt.dismiss();

        // A ready interstitial shows first; the tapped post waits and opens when it closes.
        AdMobStandIn.setFill(true);
        // With fill on, the interstitial loads and is ready before the tap.
        main.loadInterstitial(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.hasInterstitialReady());
        movies.recyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the ad shows, the grid holds the tapped post's intent bundle and nothing has
        // started.
        assertNotNull(movies.getPendingIntentBundle());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Closing the ad releases the held post; fill goes off right after, so later taps meet no
        // ad.
        AdMobStandIn.closeShowingAd(false);
        AdMobStandIn.setFill(false);
        // Row 0's post goes to the web player, and the held bundle is cleared once it has started.
        assertEquals(MuvPlayerWebActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
        assertNull(movies.getPendingIntentBundle());

        // This time row 1 opens straight into the Exo player, with its title passed in the
        // i_bundle extra.
        movies.recyclerView.getChildAt(1).performClick();
        Intent exo = AppStart.next(main);
        assertEquals(MuvPlayerExoActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("Red Sky Line", exo.getBundleExtra("i_bundle").getString("title"));

        // Back to the shows tab, whose first row opens the detail screen, not a player.
        tabs.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        shows.recyclerView.getChildAt(0).performClick(); // Glass Road, a standard post
        Intent detail = AppStart.next(main);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** The player of a grid row of the first tab, opened as a user does: the row is behind the premium check, so through the rewarded prompt. */
    private android.app.Activity openFromGrid(MuvTabsFragment tabs, int row) throws Exception {
        // Only the started activity is returned; its controller is dropped, and tearDown ends only
        // the main activity's.
        return playerFromGrid(tabs, 0, row).get();
    }

    /** As openFromGrid, for a row of any tab, the player kept under its own controller. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends android.app.Activity> playerFromGrid(MuvTabsFragment tabs, int tab, int row) throws Exception {
        MyMainActivity main = controller.get();
        MuvGridFragment movies = grid(tabs, tab);
        // Drains earlier intents so next() returns the one from the second tap.
        shadowOf(main).getNextStartedActivity();
        // The first tap gets the rewarded prompt; earning its reward lets the second tap on the
        // same row through to start the player.
        movies.recyclerView.getChildAt(row).performClick();
        PremiumPromptTest.earnReward(prompt(movies.getParentFragmentManager()));
        movies.recyclerView.getChildAt(row).performClick();
        Intent open = AppStart.next(main);
        // Builds the started activity from its own intent, with setup taking it to resumed; the
        // class comes from the intent, so the web or Exo player is built as the row's post
        // requires.
        return Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName()), open).setup();
    }

    /** The web player's related list, once it lists rows. */
    private static RelatedMuvFragment related(MuvPlayerWebActivity player) throws Exception {
        // The web player holds its related list under muv_post_detail_fragment; the Exo player
        // uses post_muv_detail_fragment, as aPlayerListsOnlyItsPostsRelatedPosts looks up.
        RelatedMuvFragment related = (RelatedMuvFragment) player.getSupportFragmentManager().findFragmentByTag("muv_post_detail_fragment");
        // recyclerView is null until the fragment's view is made, so it is checked before its
        // children.
        await(() -> related.recyclerView != null && related.recyclerView.getChildCount() > 0);
        return related;
    }

    @Test
    public void theWebPlayerListsRelatedPostsLoadsMoreAndHandsARelatedExoPostToTheExoPlayer() throws Exception {
        MuvPlayerWebActivity player = (MuvPlayerWebActivity) openFromGrid(muvTabs(), 0); // Last Lantern
        RelatedMuvFragment related = related(player);
        assertEquals(Arrays.asList("Red Sky Line"), titles(related.recyclerView));
        // The list's one control reads Load more and asks the related worker for the next page; there is none, so the list stays.
        assertEquals(context.getString(R.string.related_load_more), ((TextView) related.actionView).getText().toString());
        // Starts the load-more work; the wait below is on the work's state, since an unchanged
        // list gives nothing to watch for.
        related.actionView.performClick();
        await(() -> {
            List<androidx.work.WorkInfo> more = androidx.work.WorkManager.getInstance(context).getWorkInfosByTag("related_muv_post_load_more_work").get();
            // Only the first work info with the tag is checked; it must exist and have reached a
            // final state, whether it succeeded or not.
            return !more.isEmpty() && more.get(0).getState().isFinished();
        });
        // With no further page, the list is unchanged.
        assertEquals(Arrays.asList("Red Sky Line"), titles(related.recyclerView));

        // The related Exo post, behind the premium check too: the web player hands it to the Exo player.
        related.recyclerView.getChildAt(0).performClick();
        // The prompt is looked up in the manager that holds the related fragment.
        PremiumPromptTest.earnReward(prompt(related.getParentFragmentManager()));
        related.recyclerView.getChildAt(0).performClick();
        Intent exo = AppStart.next(player);
        assertEquals(MuvPlayerExoActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("Red Sky Line", exo.getBundleExtra("i_bundle").getString("title"));
        // The hand-off also finishes the web player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlayerListsOnlyItsPostsRelatedPostsThoughAnotherPlayerClosesAfterIt() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        ActivityController<? extends android.app.Activity> orchard = playerFromGrid(tabs, 1, 1); // Silent Orchard, Exo
        RelatedMuvFragment first = (RelatedMuvFragment) ((MuvPlayerExoActivity) orchard.get()).getSupportFragmentManager().findFragmentByTag("post_muv_detail_fragment");
        // Waits until Silent Orchard's related list shows only Glass Road, before the second
        // player opens.
        await(() -> first.getView() != null && titles(first.recyclerView).equals(Arrays.asList("Glass Road")));
        RelatedMuvFragment lantern = related((MuvPlayerWebActivity) playerFromGrid(tabs, 0, 0).get()); // Last Lantern, another category
        await(() -> titles(lantern.recyclerView).equals(Arrays.asList("Red Sky Line")));
        orchard.pause().stop().destroy(); // the first player goes after the second one's list loaded
        // Twenty rounds of looper clock and real time let anything the destroyed player set off
        // reach the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The second player's list still shows only its own related post.
        assertEquals(Arrays.asList("Red Sky Line"), titles(lantern.recyclerView));
    }

    @Test
    public void aSaveThatEndsAfterThePlayerClosedIsDropped() throws Exception {
        ActivityController<? extends android.app.Activity> player = playerFromGrid(muvTabs(), 0, 0); // Last Lantern
        RelatedMuvFragment related = related((MuvPlayerWebActivity) player.get());
        // A long click on a related row opens the save dialog.
        related.recyclerView.getChildAt(0).performLongClick();
        savePostDialog(related.getParentFragmentManager()).actionButton.performClick();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Polls with plain sleeps, up to 250 × 20 ms = 5 s, without idling the main looper, so a
        // result posted to it stays queued.
        for (int i = 0; i < 250 && !prefs.getBoolean("has_saved_muv", false); i++) Thread.sleep(20); // saved, the UI not idled
        Thread.sleep(300); // the task hands its result to the UI thread
        // The player is destroyed before the looper runs, so the save's result arrives after the
        // player is gone.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // the late result finds the player gone
        // The save itself stands: the flag stays set, and the idle above completed.
        assertTrue(prefs.getBoolean("has_saved_muv", false));
    }

    /** The search screen the MUV section's menu opens. */
    private IxraRenSearchFragment searchScreen() throws Exception {
        // Only the main activity's menu leads here, so the section is built first.
        muvTabs();
        MyMainActivity main = controller.get();
        // Drains earlier intents so next() returns the search screen's.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // AppStart.start builds the search activity from the started intent with setup.
        IxraRenListSearchActivity search = (IxraRenListSearchActivity) AppStart.start(AppStart.next(main));
        IxraRenSearchFragment fragment = (IxraRenSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // searchView is set once the fragment's view exists.
        await(() -> fragment.searchView != null);
        return fragment;
    }

    @Test
    public void aSearchTheSiteLacksListsTheWebSourcesResultsWhichOpen() throws Exception {
        // The MUV search JSON as served by config. Its first source's search_url is swapped for
        // the MUB site's, so the MUV web search reads the MUB site.
        String muvSearch = FirebaseRemoteConfig.getInstance().getString("muv_web_search_json");
        String mubUrl = new org.json.JSONObject(FirebaseRemoteConfig.getInstance().getString("mub_web_search_json"))
                .getJSONArray("sources").getJSONObject(0).getString("search_url"); // the MUB site's search page
        String otherSite = muvSearch.replace(new org.json.JSONObject(muvSearch).getJSONArray("sources").getJSONObject(0).getString("search_url"), mubUrl);
        MainScreenTest.stopServerAndConfig(server);
        // Server and config are restarted with the changed JSON in place before the screen opens.
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "", "muv_web_search_json", otherSite);
        IxraRenSearchFragment fragment = searchScreen();
        fragment.searchView.setQuery("Harbor", true); // no MUV post has it
        // search_url is a format string taking the query, so this is the exact URL the web view
        // should load.
        String page = String.format(mubUrl, "Harbor");
        await(() -> page.equals(shadowOf(fragment.webView).getLastLoadedUrl()));
        // Robolectric's web view loads nothing, so the test fires onPageFinished itself and then
        // answers the script call with the page's HTML.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, page);
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            // evaluateJavascript delivers string results JSON-encoded, so the HTML is quoted
            // before it is handed back.
            shadowOf(fragment.webView).getLastEvaluatedJavascriptCallback()
                    .onReceiveValue(org.json.JSONObject.quote(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        }
        // The web results list Harbor Tales, though no MUV post has it.
        await(() -> titles(fragment.recyclerView).equals(Arrays.asList("Harbor Tales")));
        fragment.recyclerView.getChildAt(0).performClick(); // behind the premium check like every MUV post
        PremiumPromptTest.earnReward(prompt(fragment.getParentFragmentManager()));
        fragment.recyclerView.getChildAt(0).performClick();
        Intent open = AppStart.next(fragment.requireActivity());
        assertEquals(MuvPlayerWebActivity.class.getName(), open.getComponent().getClassName());
        // The stream data carries the MUB site's API base URL followed by the post's slug.
        assertTrue(open.getBundleExtra("i_bundle").getString("stream_data").contains(AppPrefs.getWpMubApiBaseUrl(context) + "harbor-tales/"));
    }

    @Test
    public void aPostSavedFromTheSaveDialogShowsTheFavouritesMenuAndIsListedUntilUnsaved() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        MyMainActivity main = controller.get();
        RelatedMuvFragment related = related((MuvPlayerWebActivity) openFromGrid(tabs, 0));
        related.recyclerView.getChildAt(0).performLongClick();
        savePostDialog(related.getParentFragmentManager()).actionButton.performClick();
        // The save sets has_saved_muv, which the menu reads.
        await(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_muv", false));
        // The menu is rebuilt so it sees the new flag.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        IxraRenListSavedActivity savedScreen = (IxraRenListSavedActivity) AppStart.start(AppStart.next(main));
        SavedMuvFragment savedList = (SavedMuvFragment) savedScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // AppStart.find returns the first shown RecyclerView that is not a direct child of a
        // ViewPager2; its rows must be just the saved post.
        await(() -> savedList.getView() != null && AppStart.find(savedList.getView(), RecyclerView.class) != null
                && titles(AppStart.find(savedList.getView(), RecyclerView.class)).equals(Arrays.asList("Red Sky Line")));
        // Unsaving from the same dialog clears the flag that shows the menu.
        related.recyclerView.getChildAt(0).performLongClick();
        // On a post that is already saved, the same action button unsaves it.
        savePostDialog(related.getParentFragmentManager()).actionButton.performClick();
        // The default is true, so only an explicit false passes.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_saved_muv", true));
    }

    @Test
    public void anOpenedPostAddsTheRecentTabWhichTheRecentWorkerRefreshes() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        assertEquals(MuvPlayerExoActivity.class, openFromGrid(tabs, 1).getClass()); // Red Sky Line
        controller.pause().resume(); // back on the section
        // The recent tab appears only once a post has been opened, which makes three tabs.
        await(() -> tabs.tabLayout.getTabCount() == 3);
        // It comes first, ahead of the category tabs.
        assertEquals(context.getString(R.string.recent_watched), String.valueOf(tabs.tabLayout.getTabAt(0).getText()));
        tabs.tabLayout.getTabAt(0).select();
        // Position 0 now holds the recent page, a RecentMuvFragment, not a grid.
        RecentMuvFragment recent = (RecentMuvFragment) ((MuvTabsFragment.TabPagerAdapter) tabs.viewPager.getAdapter()).pages.get(0);
        await(() -> recent.postList != null && recent.postList.getChildCount() > 0);
        // Waits for the recent worker to mark its refresh done before reading the rows, so the
        // list checked is the refreshed one.
        await(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_recent_muv_refreshed", false));
        assertEquals(Arrays.asList("Red Sky Line"), titles(recent.postList));
    }

    @Test
    public void aCategoryGridPagesItsPostsFromTheDatabaseAndAFailedRefreshShowsTheErrorUntilRetried() throws Exception {
        MuvTabsFragment tabs = muvTabs();
        MuvGridFragment movies = grid(tabs, 0);
        // The grid's module id keys its loading flag, its unique work name and its database rows.
        int moduleId = movies.requireArguments().getInt("module_id");
        // Exactly two rows: the module's stored posts.
        await(() -> movies.recyclerView.getChildCount() == 2);
        assertEquals(Arrays.asList("Last Lantern", "Red Sky Line"), titles(movies.recyclerView));
        // The rows are the ones the module's post worker stored for this module.
        assertEquals(Arrays.asList("Last Lantern", "Red Sky Line"),
                column("SELECT title FROM muv_post WHERE muvModuleId = ? ORDER BY title", moduleId));

        // A pull while the site is down (once the first load has ended): the refresh fails and the error view offers a retry.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("current_muv_page_loading" + moduleId, true));
        // The wait above defaults to true, so a missing flag counts as loading and only an
        // explicit false ends it; then the server goes down.
        server.stop();
        // Calls the swipe-refresh callback directly, as a pull would.
        movies.onRefresh();
        // Both must hold: the error view is shown and the spinner has stopped.
        await(() -> movies.errorView.getVisibility() == View.VISIBLE && !movies.swipeRefresh.isRefreshing());
        // A new server on port 8089, so the retry has a server to reach.
        server = StandInServer.start(8089);
        movies.errorView.findViewById(R.id.retry_btn).performClick();
        await(() -> movies.errorView.getVisibility() == View.GONE && titles(movies.recyclerView).equals(Arrays.asList("Last Lantern", "Red Sky Line")));
        // The refresh runs as unique work named after the module; its first info must show success
        // after the retry.
        List<androidx.work.WorkInfo> work = androidx.work.WorkManager.getInstance(context).getWorkInfosForUniqueWork("muv_post_refresh_work" + moduleId).get();
        assertEquals(androidx.work.WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void searchFromTheMenuSuggestsTitlesFindsPostsAndSaysWhenThereAreNone() throws Exception {
        IxraRenSearchFragment fragment = searchScreen();

        // Typing asks the configured suggestions URL; titles of other types or with a filter word are dropped.
        fragment.searchView.setQuery("Red", false);
        // Suggestions arrive asynchronously in the adapter's cursor; the wait is for a non-empty
        // one.
        await(() -> fragment.suggestionsAdapter.getCursor() != null && fragment.suggestionsAdapter.getCursor().getCount() > 0);
        List<String> suggested = new ArrayList<>();
        // Column 1 holds the suggestion title; moveToNext from the cursor's start visits every
        // row.
        for (android.database.Cursor c = fragment.suggestionsAdapter.getCursor(); c.moveToNext(); ) suggested.add(c.getString(1));
        // Only these two titles are left after the drops.
        assertEquals(Arrays.asList("Red Sky Line", "Red Sky Line: The Series"), suggested);

        // Submitting runs the search worker, whose posts the list shows.
        fragment.searchView.setQuery("Red", true);
        // The search worker's result is exactly one row.
        await(() -> fragment.recyclerView.getChildCount() == 1);
        assertEquals(Arrays.asList("Red Sky Line"), titles(fragment.recyclerView));
        // Results were found, so the not-found view stays hidden.
        assertEquals(View.GONE, fragment.notFoundView.getVisibility());

        // Nothing found: the web search page of the configured source is loaded, finds nothing either, and the screen says so.
        fragment.searchView.setQuery("zzzz", true);
        // With no posts found, the fallback is the MUV site's own search URL with the query in s.
        String page = AppPrefs.getWpMuvApiBaseUrl(context) + "?s=zzzz";
        await(() -> page.equals(shadowOf(fragment.webView).getLastLoadedUrl()));
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, page); // the page has loaded
        String html;
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Handed back JSON-quoted, the way evaluateJavascript returns string values.
        shadowOf(fragment.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(org.json.JSONObject.quote(html));
        await(() -> fragment.notFoundView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(context.getString(R.string.search_no_results), ((TextView) fragment.notFoundView.findViewById(R.id.msg_1)).getText().toString());
        // The retry button stays hidden: an empty result is an answer, not a failure.
        assertEquals(View.GONE, fragment.notFoundView.findViewById(R.id.retrySearchButton).getVisibility());
    }

    private List<String> column(String sql, Object... args) throws Exception {
        // Runs the SQL on a separate thread and blocks on get() for the result, keeping the query
        // off the main thread; each row's first column is read as a string.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            List<String> values = new ArrayList<>();
            try (android.database.Cursor cursor = ((com.jalnenex.app.MyApplication) context).getRepository().database.query(sql, args)) {
                while (cursor.moveToNext()) values.add(cursor.getString(0));
            }
            return values;
        }).get();
    }

    private static SavePostFragment savePostDialog(FragmentManager fragments) throws Exception {
        // The one-element array carries the match out of the lambda; only an added
        // SavePostFragment whose actionButton is set (its view made) counts, and a later match in
        // the list overwrites an earlier one.
        SavePostFragment[] found = new SavePostFragment[1];
        await(() -> {
            for (Fragment f : fragments.getFragments()) {
                if (f instanceof SavePostFragment && f.isAdded() && ((SavePostFragment) f).actionButton != null) found[0] = (SavePostFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
