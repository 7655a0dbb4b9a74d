/*
 * Drives the feed screens end to end under Robolectric: each test starts the app against a local
 * test server with chosen remote-config entries and waits for the feed sync to fill the home tabs.
 * It then clicks through lists, entry details, bookmarks, search and ad slots, and checks views,
 * started intents, web view loads and download records. The helpers share state: start sets the
 * server and main fields that later steps and tearDown use, and page and visiblePage poll through
 * waitFor until asynchronous loads settle. tearDown resets the ad fill switches, the config and
 * the app, so each test begins from a fresh start.
 */
package app.ui.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.facebook.ads.AudienceNetworkStandIn;
import com.google.android.gms.ads.AdMobStandIn;
import com.google.android.material.navigation.NavigationView;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.WebLinksTest;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

import ads.AppPrefs;
import app.nativeads.AdListAdapter;
import standin.StandInServer;

/** Feed screens from the main screen, on the news entries the feed sync stores from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
    /**
     * The application context, used for the server setup, WorkManager, permissions, preferences,
     * the package manager and DownloadManager.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by start, which every test calls, and stopped by tearDown.
     */
    private StandInServer server;
    /**
     * The main activity from startApp; tests take the intents it starts and select drawer items on
     * it.
     */
    private MyMainActivity main;

    /** The app from its start, no update announced (see MainScreenTest), with these remote-config entries. */
    private TabPagerFragment start(String... config) throws Exception {
        // Two slots more than the caller's strings, so the update-dialog key and its empty value
        // come first. For start("is_single_layout_entry_detail", "true") the array is that key,
        // "", then the two given strings.
        String[] entries = new String[config.length + 2];
        entries[0] = "app_new_update_dialog_json";
        entries[1] = "";
        System.arraycopy(config, 0, entries, 2, config.length);
        // Kept in the field so tearDown can stop it and tests can build links from its base URL.
        server = MainScreenTest.startServerAndConfig(context, entries);
        // Done before startApp, because the refresh work the app enqueues at start is queried
        // later through WorkManager.
        FeedSyncTest.workManager(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no screen stops to ask
        main = (MyMainActivity) AppStart.startApp();
        // The home screen is the fragment in content_frame; any other fragment there fails this
        // cast with a ClassCastException.
        return (TabPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Both ad fill switches go back to off, so a test that turned fill on cannot pass it to the
     * next test; then the server, config and app are dropped.
     */
    @After
    public void tearDown() throws Exception {
        AdMobStandIn.setFill(false);
        AudienceNetworkStandIn.setFill(false);
        server.stop();
        MainScreenTest.forgetConfigInstance();
        AppStart.forgetApp();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each idling the main looper for 100 ms of virtual time and sleeping 20
        // ms of real time so background threads can run. The condition is checked before each
        // round, so one that is already true costs no idling.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails the test here, instead of letting it go on
        // with unloaded views.
        assertTrue(done.call());
    }

    /** The home tab's list, once its refresh has ended with the given number of rows. */
    private static EntryListFragment page(TabPagerFragment home, int tab, int rows) throws Exception {
        // Selecting the tab makes its page exist, so the lookup below can find it.
        home.tabLayout.getTabAt(tab).select();
        // A one-slot array lets the lambda keep the fragment it found, since a lambda cannot
        // assign a local variable.
        EntryListFragment[] page = new EntryListFragment[1];
        // The page is found by the tag "f" plus its tab index. The wait also needs its view, a
        // finished refresh and exactly rows items, so a page that still shows an older count keeps
        // waiting.
        waitFor(() -> (page[0] = (EntryListFragment) home.getChildFragmentManager().findFragmentByTag("f" + tab)) != null
                && page[0].getView() != null && !page[0].swipeRefresh.isRefreshing() && page[0].adapter.getItemCount() == rows);
        return page[0];
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
     * pass only visible positions.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.entry_title)).getText().toString();
    }

    @Test
    public void homeTabsShowTheSyncedEntriesRefreshWithoutDuplicatesAndAnEmptyFeedShowsItsEmptyView() throws Exception {
        TabPagerFragment home = start();
        // Tab titles come from the synced categories, with Football at index 4.
        assertEquals("Football", home.tabLayout.getTabAt(4).getText());
        EntryListFragment news = page(home, 0, 3);
        assertEquals("Rain expected", row(news.recyclerView, 0));
        // Rows in a category list show their feed's title, here World.
        assertEquals("World", ((TextView) news.recyclerView.getChildAt(0).findViewById(R.id.entry_feed_title)).getText());

        // The unique work name is the prefix plus this tab's category id, so only this tab's
        // refresh runs are returned.
        String unique = "tag_cat_feeds_refresh_work" + news.requireArguments().getInt("cat_id");
        WorkManager work = WorkManager.getInstance(context);
        // The run from the app's start; its id is kept to tell a new run apart from it.
        WorkInfo first = work.getWorkInfosForUniqueWork(unique).get().get(0);
        news.onRefresh(); // the pull
        // Needs a different id that has also succeeded, so the old finished run cannot satisfy the
        // check.
        waitFor(() -> {
            WorkInfo again = work.getWorkInfosForUniqueWork(unique).get().get(0);
            return !again.getId().equals(first.getId()) && again.getState() == WorkInfo.State.SUCCEEDED;
        });
        // Still three rows after a second sync of the same entries, so the refresh stored no
        // duplicates.
        page(home, 0, 3);

        // The Football feed's site has entries but no scraping rule: its refresh stores none.
        EntryListFragment football = page(home, 4, 0);
        // The refreshed flag is awaited too, because zero rows also holds before the refresh has
        // run at all.
        waitFor(() -> AppPrefs.isFeedRefreshed(context, football.requireArguments().getInt("feed_id")) && !football.swipeRefresh.isRefreshing());
        assertEquals(0, football.adapter.getItemCount());
        assertEquals(View.VISIBLE, football.empty.getVisibility());
    }

    @Test
    public void bookmarkAnEntryThenUnbookmarkItFromTheBookmarksList() throws Exception {
        EntryListFragment news = page(start(), 0, 3);
        // The click starts the details activity; its intent is taken from main and that activity
        // is launched.
        news.recyclerView.getChildAt(0).performClick();
        Activity details = AppStart.start(AppStart.next(main));
        EntryDetailFragment entry = visiblePage(details);
        shadowOf(details).clickMenuItem(R.id.menu_toggle_bookmark);
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        // Both the page state and the toolbar title are polled, since the bookmark write and the
        // menu update finish after the click.
        waitFor(() -> entry.bookmarkState == 1 // and the menu tells the shown page's state
                && "Remove bookmark".equals(toolbar.getMenu().findItem(R.id.menu_toggle_bookmark).getTitle().toString()));
        details.finish();

        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navigation_bookmarks));
        EntryListFragment[] bookmarks = new EntryListFragment[1];
        // The content fragment is replaced asynchronously, so the wait checks its type before it
        // casts and reads the count.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EntryListFragment
                && (bookmarks[0] = (EntryListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).adapter.getItemCount() == 1);
        assertEquals("Rain expected", row(bookmarks[0].recyclerView, 0));

        bookmarks[0].recyclerView.getChildAt(0).performClick();
        Activity detail = AppStart.start(AppStart.next(main)); // a bookmark opens alone
        // There is no pager on this screen, so the page is found by its own tag instead of through
        // visiblePage.
        EntryDetailFragment single = (EntryDetailFragment) ((AppCompatActivity) detail).getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        // The bookmark state is only read once the entry has loaded.
        waitFor(() -> single.entryUrl != null);
        assertEquals(1, single.bookmarkState);
        shadowOf(detail).clickMenuItem(R.id.menu_toggle_bookmark);
        // The bookmarks list in main is polled without any reload by the test, so it must follow
        // the removal by itself.
        waitFor(() -> bookmarks[0].adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, bookmarks[0].empty.getVisibility());
    }

    @Test
    public void readAnEntryWithItsFontSizeShareButtonsBrowserAndImageMenu() throws Exception {
        EntryListFragment news = page(start("is_single_layout_entry_detail", "true"), 0, 3);
        news.recyclerView.getChildAt(0).performClick();
        AppCompatActivity detail = (AppCompatActivity) AppStart.start(AppStart.next(main));
        // With the single-layout config the entry is found under frag_entry_detail, as on the
        // bookmark screen.
        EntryDetailFragment entry = (EntryDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        ShadowWebView web = shadowOf(entry.webView);
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Rain expected. A stand-in news article."));
        // The default page style sets an 18px body font, which the dialog below changes.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("body{font-size:18px;}"));
        waitFor(() -> entry.relatedAdapter.getItemCount() == 2); // the feed's other entries

        shadowOf(detail).clickMenuItem(R.id.menu_font_size);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("body{font-size:24px;}"));

        String link = server.baseUrl() + "wp/news/rain-expected/";
        // An activity with a SEND text/plain filter is registered under the package the share
        // button targets, so the share has a target to resolve.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send);
        detail.findViewById(R.id.share_whatsapp).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // The shared text is the title, a newline, then the entry's link on the server.
        assertEquals("Rain expected\n" + link, shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(R.id.menu_open_in_browser);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), browser.getComponent().getClassName());
        // Opening in the browser stays in the app: the link travels in the i_bundle extra under
        // b_url.
        assertEquals(link, browser.getBundleExtra("i_bundle").getString("b_url"));

        // One builder collects the menu items for the next two hit tests.
        ContextMenuBuilder menu = new ContextMenuBuilder(detail);
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.baseUrl() + "media/n903.jpg"));
        entry.webView.createContextMenu(menu);
        assertEquals(0, menu.size()); // an image of the entry's own site has no menu
        String image = "http://localhost:8089/media/n903.jpg"; // one from another site
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The builder is reused; the own-site image left it empty, so item ids 1 and 2 come from
        // this image's menu.
        entry.webView.createContextMenu(menu);
        // Item 1 starts a view intent whose data is the image URL; item 2 enqueues a download,
        // which is read back from DownloadManager below.
        menu.performIdentifierAction(1, 0);
        assertEquals(image, shadowOf(detail).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(2, 0);
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        try (Cursor saved = downloads.query(new DownloadManager.Query())) {
            assertTrue(saved.moveToFirst());
            // The first download record holds the image URL; try-with-resources closes the cursor.
            assertEquals(image, saved.getString(saved.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        }
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KGgo="));
        // A fresh builder, so the items from the earlier image cannot answer this tap.
        menu = new ContextMenuBuilder(detail);
        entry.webView.createContextMenu(menu);
        menu.performIdentifierAction(2, 0); // an embedded image is not downloaded, and the tap does not crash
        try (Cursor saved = downloads.query(new DownloadManager.Query())) {
            // Still one record, the earlier download.
            assertEquals(1, saved.getCount());
        }
    }

    @Test
    public void homeListsShowTheirNativeAds() throws Exception {
        // With fill on and the first ad index set to 1, the list gains one ad among its three
        // entries.
        AdMobStandIn.setFill(true);
        EntryListFragment news = page(start("first_ad_index_entry_grid", "1"), 0, 3);
        // The recycler's adapter wraps the entries with ads, while the fragment's adapter field
        // still counts the three entry rows that page waited for.
        waitFor(() -> ((AdListAdapter<?>) news.recyclerView.getAdapter()).getAdCount() == 1);
    }

    @Test
    public void aLinkTappedBeforeAnInterstitialOpensInTheAppAfterItAndUnfilledBannerSlotsStayGone() throws Exception {
        // Both banner slots are set to the second network, whose fill is still off, so the bottom
        // banner on the main screen stays gone.
        EntryListFragment news = page(start("is_single_layout_entry_detail", "true",
                "default_banner_ads_main_activity", "facebook", "default_banner_ads_webview", "facebook"), 0, 3);
        assertEquals(View.GONE, main.findViewById(R.id.bannerLayoutBottom).getVisibility()); // Audience Network, no fill
        news.recyclerView.getChildAt(0).performClick();
        // The intent is taken before fill is turned on, so only the entry screen's interstitial is
        // filled.
        Intent open = AppStart.next(main);
        AdMobStandIn.setFill(true); // the entry screen's interstitial
        AppCompatActivity detail = (AppCompatActivity) AppStart.start(open);
        EntryDetailFragment entry = (EntryDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        // Waits for the loaded entry and a ready interstitial, because the link must be tapped
        // while the ad can still show.
        waitFor(() -> entry.entryUrl != null && entry.isInterstitialReady(detail));
        // Fill goes off again, so the web screen's AdMob slot is left unfilled later.
        AdMobStandIn.setFill(false);
        String link = server.baseUrl() + "pages/update.html";
        // Calls the web view client as a tapped link in the page would.
        shadowOf(entry.webView).getWebViewClient().shouldOverrideUrlLoading(entry.webView, WebLinksTest.request(link));
        // The link is recorded first; the intent for the web screen only follows once the ad
        // closes.
        waitFor(() -> link.equals(entry.lastOpenedUrl));
        AdMobStandIn.closeShowingAd(false);
        Intent web = AppStart.next(detail);
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getBundleExtra("i_bundle").getString("b_url"));

        AudienceNetworkStandIn.setFill(true);
        // The second network's fill is turned on before the web screen starts, so its bottom
        // banner fills while the top AdMob slot, with fill off, stays gone.
        Activity browser = AppStart.start(web);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.bannerLayoutBottom).getVisibility()); // Audience Network, filled
        assertEquals(View.GONE, browser.findViewById(R.id.bannerLayoutTop).getVisibility()); // AdMob, no fill
    }

    @Test
    public void swipeThroughATabsEntriesAndTheListComesBackAtTheLastOne() throws Exception {
        // Set before start, so the home list is built with the large layout.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("entry_layout_type", "layout_type_large").apply();
        EntryListFragment news = page(start(), 0, 3);
        news.recyclerView.getChildAt(0).performClick();
        Intent open = AppStart.next(main);
        // Built with an ActivityController instead of AppStart.start, so the test can recreate it
        // below.
        ActivityController<EntryDetailsActivity> controller = Robolectric.buildActivity(EntryDetailsActivity.class, open).setup();
        visiblePage(controller.get());
        assertEquals("News", controller.get().actionBar.getTitle());
        // The subtitle is position over total, so 1/3 for the first of three entries.
        assertEquals("1/3", controller.get().actionBar.getSubtitle());

        EntryPagerFragment pager = (EntryPagerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("viewpager");
        // Jumps without animation to index 2, the third entry, which shows 3/3.
        pager.viewPager.setCurrentItem(2, false);
        assertEquals(server.baseUrl() + "wp/news/town-fair-opens/", visiblePage(controller.get()).entryUrl);
        assertEquals("3/3", controller.get().actionBar.getSubtitle());
        controller.recreate(); // the subtitle is shown again before the pages load
        assertEquals("3/3", controller.get().actionBar.getSubtitle());

        controller.get().finish();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        // After the result, main's list must scroll until position 2, the last entry viewed, is
        // fully visible.
        waitFor(() -> ((LinearLayoutManager) news.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 2);
    }

    @Test
    public void searchTheStoredEntriesAndOpenAResult() throws Exception {
        page(start(), 0, 3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppCompatActivity search = (AppCompatActivity) AppStart.start(AppStart.next(main));
        EntrySearchFragment fragment = (EntrySearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Submitting with true searches the stored entries; of the three, only one title contains
        // "bridge".
        fragment.searchView.setQuery("bridge", true);
        // Needs both the paging count and a laid-out child, since the title is read from the
        // recycler's first child.
        waitFor(() -> fragment.pagingHolder.getItemCount() == 1 && fragment.recyclerView.getChildCount() == 1);
        assertEquals("New bridge planned", ((TextView) fragment.recyclerView.getChildAt(0).findViewById(R.id.entry_title)).getText());

        fragment.recyclerView.getChildAt(0).performClick();
        AppCompatActivity detail = (AppCompatActivity) AppStart.start(AppStart.next(search));
        EntryDetailFragment entry = (EntryDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        waitFor(() -> shadowOf(entry.webView).getLastLoadDataWithBaseURL() != null);
        // The opened result loads its own stored article into the web view.
        assertTrue(shadowOf(entry.webView).getLastLoadDataWithBaseURL().data.contains("New bridge planned. A stand-in news article."));
    }

    /** The entry page the pager shows, once its content is loaded. */
    private static EntryDetailFragment visiblePage(Activity details) throws Exception {
        // The pager is found by the tag "viewpager" on the details screen.
        EntryPagerFragment pager = (EntryPagerFragment) ((AppCompatActivity) details).getSupportFragmentManager().findFragmentByTag("viewpager");
        EntryDetailFragment[] page = new EntryDetailFragment[1];
        // Waits for a non-empty adapter, then the current page's fragment under "f" plus the
        // current item, then its entryUrl. A page that is found but not yet loaded keeps the wait
        // going.
        waitFor(() -> pager.viewPager.getAdapter().getItemCount() > 0
                && (page[0] = (EntryDetailFragment) pager.getChildFragmentManager().findFragmentByTag("f" + pager.viewPager.getCurrentItem())) != null
                && page[0].entryUrl != null);
        return page[0];
    }
}
