/*
 * Exercises the MAV section's video screens under Robolectric. Each test builds the main activity
 * and opens a channel or playlist tab, then checks the stored video order, the player intent, the
 * search screen's suggestions, results and web fallback, or the full-screen player's JavaScript
 * bridge, request blocking and back-press interstitial. setUp starts a local server with the
 * update dialog switched off and prepares WorkManager; tearDown stops it and clears ad fill, the
 * config and the app. await polls the main looper until asynchronous loads settle, and kindVideos
 * reads the video table directly to compare against the lists.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebViewClient;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdMobStandIn;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.WebLinksTest;
import com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.ads.MavTabsFragment;
import standin.StandInServer;

/** YouTube lists, search and the full-screen player, from the MAV section. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeScreensTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set in setUp for each test; its base URL anchors the expected web search link.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // see MainScreenTest
        FeedSyncTest.workManager(context);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Cleared because the player test turns fill on.
        AdMobStandIn.setFill(false);
        MainScreenTest.forgetConfigInstance();
        AppStart.forgetApp();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls as FeedScreensTest does: at most 300 rounds of 100 ms looper time and 20 ms of
        // real sleep, then one final assert so a timeout fails here.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The MAV section of the main screen on its first channel (or playlist) tab, once that lists videos. */
    private static VideoListFragment youtubeTab(MyMainActivity main, int isChannel) throws Exception {
        main.navigateToItem(R.id.navigation_mav);
        // Idling runs the navigation, so the section fragment exists before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The section fragment is tagged "frag" plus the menu item id.
        MavTabsFragment tabs = (MavTabsFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_mav);
        await(() -> tabs.viewPager.getAdapter() != null);
        // The adapter's own fragment list, so its indexes match the tab positions.
        List<?> pages = ((MavTabsFragment.MavTabsAdapter) tabs.viewPager.getAdapter()).fragments;
        // Walks down from the last page and selects every matching tab, so the lowest matching
        // index is selected last and stays current. With matching tabs at 3 and 1, tab 3 is
        // selected first and then tab 1.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i) instanceof VideoListFragment && ((VideoListFragment) pages.get(i)).requireArguments().getInt("is_channel") == isChannel) {
                tabs.tabLayout.getTabAt(i).select();
            }
        }
        // The current item is the first matching tab; if none matched, it stays on the tab that
        // was current before.
        VideoListFragment list = (VideoListFragment) pages.get(tabs.viewPager.getCurrentItem());
        await(() -> list.getRecyclerView() != null && list.getRecyclerView().getChildCount() > 0);
        return list;
    }

    /** The videos a channel or playlist tab holds, in list order. */
    private List<String> kindVideos(int kindId) throws Exception {
        // Runs on a separate thread and blocks on get, because Room refuses queries on the main
        // thread unless that is allowed.
        return Executors.newSingleThreadExecutor().submit(() -> {
            List<String> ids = new ArrayList<>();
            // Ordered by id, which is insertion order, so the list shows the order in which the
            // sync stored the videos.
            try (Cursor cursor = ((MyApplication) context).getRepository().database
                    .query("SELECT videoId FROM youtube_video WHERE kindId = ? ORDER BY id", new Object[]{kindId})) {
                while (cursor.moveToNext()) ids.add(cursor.getString(0));
            }
            return ids;
        }).get();
    }

    @Test
    public void channelTabListsItsVideosNewestFirstPlaysOneAndRefreshes() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        VideoListFragment tab = youtubeTab(main, 1);
        // Newest first: vid00000005 down to vid00000001.
        List<String> channel = Arrays.asList("vid00000005", "vid00000004", "vid00000003", "vid00000002", "vid00000001");
        assertEquals(channel, kindVideos(tab.getKindId()));
        tab.getRecyclerView().getChildAt(0).performClick();
        Intent player = AppStart.next(main);
        assertEquals(YoutubePlayerFsActivity.class.getName(), player.getComponent().getClassName());
        // The player gets a youtu.be link built from the first video's id.
        assertEquals("https://youtu.be/vid00000005", player.getBundleExtra("i_bundle").getString("b_url"));

        // A refresh drops what the kind held and fetches its first page again.
        ((MyApplication) context).getRepository().database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO youtube_video (kindId, videoId, dateMillis, isLive) VALUES (?, 'gone', 0, 0)", new Object[]{tab.getKindId()});
        // Passes only once the extra 'gone' row is removed and the same five ids come back in the
        // same order.
        tab.onRefresh();
        await(() -> kindVideos(tab.getKindId()).equals(channel));
    }

    @Test
    public void searchSuggestsFindsLoadsMoreOpensAResultAndAnEmptySearchLoadsTheWebSearchPage() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        MavTabsFragment tabs = (MavTabsFragment) youtubeTab(main, 1).getParentFragment();
        // Called on the tabs fragment with a RoboMenuItem instead of through a menu click.
        tabs.onMenuItemSelected(new RoboMenuItem(R.id.action_search));
        YoutubeSearchActivity activity = (YoutubeSearchActivity) AppStart.start(AppStart.next(main));
        YoutubeSearchFragment search = (YoutubeSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        shadowOf(Looper.getMainLooper()).idle();

        // false sets the text without submitting, which only asks for suggestions.
        search.getSearchView().setQuery("harbor", false);
        await(() -> search.getSuggestionsAdapter().getCount() == 3);
        Cursor suggestion = (Cursor) search.getSuggestionsAdapter().getItem(0);
        // Column 1 of the suggestion cursor holds the shown text.
        assertEquals("harbor timelapse", suggestion.getString(1));

        search.getSearchView().setQuery("harbor", true);
        await(() -> search.getResultsList().getAdapter().getItemCount() == 3);
        // After the three results, reaching the list's end enqueues work under this tag.
        await(() -> !search.getViewModel().workManager.getWorkInfosByTag("tag_search_load_more_work").get().isEmpty());
        search.getResultsList().getChildAt(0).performClick();
        assertEquals("https://youtu.be/vid00000001", AppStart.next(activity).getBundleExtra("i_bundle").getString("b_url"));

        search.getSearchView().setQuery("zzzz", true);
        await(() -> shadowOf(search.webView).getLastLoadedUrl() != null);
        // A query the API finds nothing for falls back to the site's web search page under the
        // server base.
        assertEquals(server.baseUrl() + "youtube/results?search_query=zzzz", shadowOf(search.webView).getLastLoadedUrl());
    }

    @Test
    public void playlistVideoPlaysEmbeddedAnswersItsPageBlocksAdsAndShowsAnInterstitialOnBack() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        VideoListFragment tab = youtubeTab(main, 0);
        assertEquals(Arrays.asList("vid00000005", "vid00000001", "vid00000007"), kindVideos(tab.getKindId()));
        tab.getRecyclerView().getChildAt(0).performClick();
        YoutubePlayerFsActivity player = (YoutubePlayerFsActivity) AppStart.start(AppStart.next(main));
        ShadowWebView web = shadowOf(player.webView);
        assertEquals("https://www.youtube.com/", web.getLastLoadDataWithBaseURL().baseUrl);
        // &amp; is the HTML escape of & inside the src attribute.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("src=\"https://www.youtube.com/embed/vid00000005?enablejsapi=1&amp;autoplay=1\""));

        // As the IFrame API calls the bridge: a refused embed (error 150) opens the video outside.
        YoutubePlayerFsActivity.YoutubeJsInterface page = (YoutubePlayerFsActivity.YoutubeJsInterface) web.getJavascriptInterface("MyJsInterface");
        page.notifyUI(-100, "150", "12.5");
        assertEquals("https://youtu.be/vid00000005", AppStart.next(player).getDataString());

        WebViewClient client = web.getWebViewClient();
        // Ad hosts get a text/plain response in place of their content; the IFrame API script gets
        // null, which lets the web view load it as usual.
        assertEquals("text/plain", client.shouldInterceptRequest(player.webView, WebLinksTest.request("https://ad.doubleclick.net/x")).getMimeType());
        assertNull(client.shouldInterceptRequest(player.webView, WebLinksTest.request("https://www.youtube.com/iframe_api")));

        // Playing loads an interstitial; back shows it, and its close ends the player.
        AdMobStandIn.setFill(true);
        // State 1 is playing in the IFrame API's numbering, which triggers the interstitial load.
        page.notifyUI(1, "", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // While the ad is up, back shows it instead of finishing the player.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        AdMobStandIn.closeShowingAd(false);
        // The idle lets the close callback run and finish the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aNewSearchListsOnlyItsOwnResultsNotTheLastSearchsNextPage() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        ((MavTabsFragment) youtubeTab(main, 1).getParentFragment()).onMenuItemSelected(new RoboMenuItem(R.id.action_search));
        YoutubeSearchActivity activity = (YoutubeSearchActivity) AppStart.start(AppStart.next(main));
        YoutubeSearchFragment search = (YoutubeSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        shadowOf(Looper.getMainLooper()).idle();
        search.getSearchView().setQuery("harbor", true);
        await(() -> search.getResultsList().getAdapter().getItemCount() == 3);
        await(() -> !search.getViewModel().workManager.getWorkInfosByTag("tag_search_load_more_work").get().isEmpty()); // its end asks for more

        search.getSearchView().setQuery("zzqx", true); // the API finds nothing: the web search page
        // Waits for the web fallback and for every load-more run to finish, so a late next page
        // from "harbor" has had its chance to arrive.
        await(() -> shadowOf(search.webView).getLastLoadedUrl() != null && search.getViewModel().workManager.getWorkInfosByTag("tag_search_load_more_work")
                .get().stream().allMatch(work -> work.getState().isFinished()));
        for (int i = 0; i < 10; i++) { // the list catches up with what was stored
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // No rows from "harbor" or its next page are left in the list.
        assertEquals(0, search.getResultsList().getAdapter().getItemCount());
    }
}
