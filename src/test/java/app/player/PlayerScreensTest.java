/*
 * Opens each kind of post screen the way the MUV grid does and checks what the screen shows and
 * how its controls behave. openPost creates MyMainActivity once, navigates to the MUV tab and
 * waits for the resumed MuvGridFragment. It then fetches the post from the local server's 'play'
 * WordPress path on a worker thread, builds the bundle with ModuleUtils, hands it to the grid's
 * openPost and returns the intent that started. open adds the rewarded-prompt step for gated
 * posts, then builds the started activity, and track records every controller so that tearDown can
 * pause, stop and destroy it. tearDown also resets the static fields the screens write, so that
 * every test starts from defaults.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.AdMobStandIn;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.api.wordpress.WPInterface;
import com.jalnenex.app.service.feed.FeedSyncTest;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.FeedFragment;
import app.ads.rewarded.PremiumPromptTest;
import app.ads.rewarded.PremiumPromptFragment;
import app.ui.muv.MuvGridFragment;
import ads.ModuleUtils;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

/** Post and player screens, each opened by the MUV section's own open-post code on a post of the stand-in 'play' site. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;
    private MyMainActivity main;
    /**
     * Every controller that track builds, including the main activity, in the order they were
     * built; tearDown walks this list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.forgetViewModelFactory(); // an earlier test class may have left its app in it
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // see MainScreenTest
        // Prepares WorkManager for this context before any screen starts; tearDown clears its
        // static instances again.
        FeedSyncTest.workManager(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no screen stops to ask
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) { // closed as the system would: players and web views released
            try {
                // A lifecycle step can throw for a screen that has already finished, and catching
                // it lets the loop still close the remaining screens.
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) { // already finished
            }
        }
        MainScreenTest.stopServerAndConfig(server);
        AppStart.forgetApp();
        // selectedServerIndex is static and the ExoPlayer test sets it to 1, so it is reset here
        // along with the other static flags.
        BaseActivity.selectedServerIndex = 0;
        ModuleWebViewActivity.currentUrl = "";
        com.jalnenex.app.ui.activities.DeepLinkActivity.isInternalLink = false;
        com.jalnenex.app.AppLifecycleObserver.isInForeground = false;
        // This test's WorkManager would run a later test's work in this test's app.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // Both static WorkManagerImpl instances are private, so reflection sets each to null
            // and a later test has to initialise its own.
            java.lang.reflect.Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Polls up to 300 rounds, each running 100 ms of main-looper time and sleeping 20 ms of real
     * time so background threads advance; the final assertion calls the condition once more and
     * fails the test if it is still false.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Searches depth-first through each manager's fragments and the child managers of added ones,
     * returning the first resumed MuvGridFragment, or null if there is none.
     */
    private static MuvGridFragment grid(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MuvGridFragment && f.isResumed()) return (MuvGridFragment) f;
            MuvGridFragment inner = f.isAdded() ? grid(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The post as the app builds its bundle from the WordPress API, opened by the MUV grid's open-post code; the screen it starts. */
    private Activity open(int postId) throws Exception {
        Intent intent = openPost(postId);
        if (intent == null && promptShown()) { // behind the gate: its rewarded ad (filled by this test's own call) watched to the reward
            // The prompt sits in the grid's parent manager; once earnReward has granted access,
            // the second openPost starts a screen instead.
            PremiumPromptFragment prompt = (PremiumPromptFragment) grid(main.getSupportFragmentManager()).getParentFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof PremiumPromptFragment).findFirst().get();
            PremiumPromptTest.earnReward(prompt);
            intent = openPost(postId);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and track keeps its
        // controller for tearDown.
        return track(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity track(ActivityController<? extends Activity> screen) {
        screens.add(screen);
        return screen.get();
    }

    /** Like open, but only the intent the grid's code starts (null when it starts none). */
    private Intent openPost(int postId) throws Exception {
        // The main activity is created on first use only and then reused, so several posts opened
        // in one test share one grid.
        if (main == null) main = (MyMainActivity) track(Robolectric.buildActivity(MyMainActivity.class).setup());
        main.navigateToItem(R.id.navigation_muv);
        MuvGridFragment[] found = new MuvGridFragment[1];
        // The one-element array lets the lambda store the grid it finds for use after the wait.
        await(() -> (found[0] = grid(main.getSupportFragmentManager())) != null);
        // The app's WordPress interface on the 'play' site (a client of its own: the shared one serves the MUV grid).
        WPInterface play = new Retrofit.Builder().baseUrl(server.baseUrl() + "wp/play/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(WPInterface.class);
        // The request and bundle building run on their own thread because execute blocks; get
        // waits for the result and surfaces any failure as an ExecutionException.
        Bundle post = Executors.newSingleThreadExecutor().submit(() -> ModuleUtils.getWordpressItemBundle(context,
                play.getPostById(String.valueOf(postId)).execute().body(), true)).get();
        found[0].openPost(post);
        // The idle runs the grid's open-post handling, after which the next started activity, or
        // null, is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent;
    }

    /**
     * Only an added prompt counts, so a prompt removed after a reward no longer reports as shown.
     */
    private boolean promptShown() {
        return grid(main.getSupportFragmentManager()).getParentFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PremiumPromptFragment && f.isAdded());
    }

    @Test
    public void postDetailShowsContentBackdropAndSharesWhileAPremiumPostOpensTheRewardedPrompt() throws Exception {
        assertNull(openPost(957)); // the gate stays: the premium post opens the rewarded prompt, no screen
        assertTrue(promptShown());

        // Post 951 goes through the same gate check as every post before its detail screen is
        // built.
        PostDetailActivity detail = (PostDetailActivity) open(951);
        FeedFragment post = (FeedFragment) detail.getSupportFragmentManager().findFragmentByTag("frag_post_detail");
        // The web view is created and filled asynchronously, so the test waits for its first
        // loadDataWithBaseURL before it reads the HTML.
        await(() -> post.webView != null && shadowOf(post.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(post.webView).getLastLoadDataWithBaseURL().data.contains("Harbor Notes is a stand-in post"));
        // The loaded HTML must not contain this marker string.
        assertFalse(shadowOf(post.webView).getLastLoadDataWithBaseURL().data.contains("__STR34M_X_D4T4__"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.backdrop).getVisibility());

        // Registers an activity with a SEND filter for text/plain under the package the share
        // button targets, so that the share intent resolves.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send);
        detail.onClickButton(detail.findViewById(R.id.share_whatsapp));
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // The shared text carries the post's link under the server's wp/play/ path.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "wp/play/harbor-notes/"));
    }

    @Test
    public void exoPlayerGetsTheDriveStreamWithSubtitlesSwitchesServerGoesFullscreenAndAFailedSourceRetries() throws Exception {
        PlayerActivity player = (PlayerActivity) open(952);
        // Waits until the player has been built and has at least one media item.
        await(() -> player.player != null && player.player.getMediaItemCount() > 0);
        MediaItem item = player.player.getMediaItemAt(0);
        assertEquals("360", item.localConfiguration.tag); // the Drive stream map's itag 18
        assertEquals(server.baseUrl() + "media/sample.vtt", item.localConfiguration.subtitleConfigurations.get(0).uri.toString());
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("post_muv_detail_fragment")); // the related list

        // The server dialog offers two choices, and picking the second builds a new player, so the
        // wait compares against the first instance.
        player.onClickModuleButton(player.findViewById(R.id.server_btn));
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, servers.getListView().getCount());
        ExoPlayer first = player.player;
        shadowOf(servers.getListView()).performItemClick(1);
        await(() -> player.player != null && player.player != first && player.player.getMediaItemCount() > 0);
        assertEquals(1, BaseActivity.selectedServerIndex);

        // Going fullscreen requests full-sensor orientation, and leaving it requests some other
        // orientation.
        player.onFullscreenButtonClick(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, player.getRequestedOrientation());
        player.onFullscreenButtonClick(false);
        assertTrue(player.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        player.finish();
        PlayerActivity broken = (PlayerActivity) open(953); // its Drive source answers 404
        // The failure is complete once it is recorded as error code 1; by then the player has been
        // released.
        await(() -> broken.playerErrorCode == 1);
        assertNull(broken.player);
        assertNotNull(broken.refreshHandler); // the retry is scheduled
        broken.finish();

        server.driveSetsCookie = false; // a Drive answer without a cookie still plays
        // Post 952 again, this time without a cookie, after the earlier player screens were
        // finished; track still keeps every controller for tearDown.
        PlayerActivity plain = (PlayerActivity) open(952);
        await(() -> plain.player != null && plain.player.getMediaItemCount() > 0);
        plain.finish();
    }

    @Test
    public void webPlayerLoadsThePageScrapesServersAndSeasonsFromItsHtmlAndCapturesTheVideo() throws Exception {
        StreamPlayerActivity player = (StreamPlayerActivity) open(954);
        String page = server.baseUrl() + "pages/play-web.html";
        // Waits until the activity has loaded the post's page URL into its web view.
        await(() -> page.equals(shadowOf(player.webView).getLastLoadedUrl()));

        // As the page hands its HTML to the bridge once loaded (its thumbnail's style has an unquoted url, and a
        // server and a season come without a link before the active ones).
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/data/pages/play-web.html")));
        // The page file is read from the project's stubs directory and passed to the bridge
        // registered as MyJsInterface, as the loaded page's script would do.
        StreamPlayerActivity.JsBridge bridge = (StreamPlayerActivity.JsBridge) shadowOf(player.webView).getJavascriptInterface("MyJsInterface");
        bridge.processHTML(html);
        // Scraping fills the lists asynchronously; two servers and two seasons are expected from
        // that HTML.
        await(() -> player.servers.size() == 2 && player.seasons.size() == 2);
        assertEquals("/pages/play-web.html", player.currentServerUrl); // the active server plays

        // The season and episode button opens a dialog built from the scraped seasons.
        player.onClickModuleButton(player.findViewById(R.id.season_episode_btn));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The second server loads its page in an iframe styled by style_video.css.
        player.onClickModuleButton(player.findViewById(R.id.server_btn));
        // Picking the second server loads wrapper HTML with a local base URL rather than
        // navigating to that server's page.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowWebView.LoadDataWithBaseURL framed = shadowOf(player.webView).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1", framed.baseUrl);
        assertTrue(framed.data.contains("file:///android_asset/style_video.css"));
        assertTrue(framed.data.contains("src=\"" + server.baseUrl() + "pages/play-web-2.html\""));

        // A loaded resource matching the server's url_contains is the video: it plays in the hidden web view.
        StreamPlayerActivity.onResourceLoad(player, player.webView, server.baseUrl() + "media/f954.mp4");
        // The matching resource URL is what the hidden web view loads next.
        assertEquals(server.baseUrl() + "media/f954.mp4", shadowOf(player.hiddenWebView).getLastLoadedUrl());
    }

    @Test
    public void youtubePlayerEmbedsTheVideoSwitchesServerAndARefusedEmbedOpensOutside() throws Exception {
        YoutubePlayerActivity player = (YoutubePlayerActivity) open(955);
        ShadowWebView web = shadowOf(player.webView);
        // Waits for the embed HTML, which is loaded as data rather than as a URL.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        // The embed HTML is loaded with the video site's origin as its base URL.
        assertEquals("https://www.youtube.com", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/vid00000001"));

        player.onClickModuleButton(player.findViewById(R.id.server_btn));
        // Switching to the second server swaps the embedded video id in the reloaded HTML.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/vid00000002"));

        // A custom view shown by the chrome client is placed in the fullscreen layout, and back
        // then leaves fullscreen instead of finishing.
        View video = new View(player);
        player.chromeClient.onShowCustomView(video, () -> { });
        assertEquals(video, ((ViewGroup) player.findViewById(R.id.videoFullscreenLayout)).getChildAt(0));
        player.onBackPressed();
        assertFalse(player.isFinishing());

        ((YoutubePlayerActivity.JsBridge) web.getJavascriptInterface("MyJsInterface")).notifyUI(-100, "150");
        // After the bridge reports code -100 with value "150", the activity opens the short link
        // for the current video outside the app.
        assertEquals("https://youtu.be/vid00000002", AppStart.next(player).getDataString());
    }

    @Test
    public void moduleWebViewLoadsThePageRefreshesDownloadsAndRoutesLinks() throws Exception {
        ModuleWebViewActivity browser = (ModuleWebViewActivity) open(956);
        String page = server.baseUrl() + "pages/play-web.html";
        await(() -> page.equals(shadowOf(browser.webView).getLastLoadedUrl()));

        // Refresh must reload the web view at least once.
        browser.onClickModuleButton(browser.findViewById(R.id.btnRefresh));
        assertTrue(shadowOf(browser.webView).getReloadInvocations() > 0);

        browser.downloadListener.onDownloadStart(server.baseUrl() + "media/f954.mp4", "", "", "video/mp4", 0); // no ad fill: opens at once
        assertEquals(server.baseUrl() + "media/f954.mp4", AppStart.next(browser).getDataString());
        // The override returns true for a link outside the loaded page's site and starts an
        // activity for it.
        assertTrue(ModuleWebViewActivity.handleUrlOverride(browser, "http://example.org/elsewhere"));
        assertEquals("http://example.org/elsewhere", AppStart.next(browser).getDataString());

        // The back button finishes the activity.
        browser.onClickModuleButton(browser.findViewById(R.id.btnBack));
        assertTrue(browser.isFinishing());
    }

    /** The web player of post 958 once its page has handed its HTML to the bridge (as a loaded page does). */
    private StreamPlayerActivity webPlayerOnPicks() throws Exception {
        StreamPlayerActivity player = (StreamPlayerActivity) open(958);
        // Reads play-picks.html from the stubs directory and hands it to the bridge registered as
        // MyJsInterface, as the loaded page would.
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/data/pages/play-picks.html")));
        ((StreamPlayerActivity.JsBridge) shadowOf(player.webView).getJavascriptInterface("MyJsInterface")).processHTML(html);
        // Returns only after both servers have been scraped, so callers can use the server dialog
        // at once.
        await(() -> player.servers.size() == 2);
        return player;
    }

    @Test
    public void webPlayerShowsThePostsDetailsUnderItWhichTheToggleExpandsAndCollapses() throws Exception {
        StreamPlayerActivity player = webPlayerOnPicks();
        // The related fragment shows the post's description; each toggle click animates, so a
        // second of looper time runs before the state is read.
        BaseAdFragment related = (BaseAdFragment) player.getSupportFragmentManager().findFragmentByTag("muv_post_detail_fragment");
        assertTrue(related.descriptionView.isShown());
        assertEquals("Director: Ann Lee", related.descriptionView.getText().toString().trim());
        related.expandIcon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(related.descriptionView.expanded);
        related.expandIcon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(related.descriptionView.expanded);
    }

    @Test
    public void webPlayerLoadsThePageOfThePickedServerAndSeason() throws Exception {
        StreamPlayerActivity player = webPlayerOnPicks();
        // The dynamic server button lists the scraped servers, and picking the second loads its
        // page; season 0 then loads play-web.html.
        player.onClickModuleButton(player.findViewById(R.id.dynamic_server_btn));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(server.baseUrl() + "pages/play-web-2.html", shadowOf(player.webView).getLastLoadedUrl());
        player.onClickModuleButton(player.findViewById(R.id.season_episode_btn));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(server.baseUrl() + "pages/play-web.html", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void moduleWebViewShowsItsRetryWhichReloadsThePage() throws Exception {
        ModuleWebViewActivity browser = (ModuleWebViewActivity) open(956);
        // The retry button is already shown when the screen opens, before any network is set.
        View retry = browser.findViewById(R.id.retry_btn);
        assertTrue(retry.isShown());
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance(); // the host is a phone on a working network
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // With internet and validated capabilities on the active network, clicking retry reloads
        // the web view.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        retry.performClick();
        assertTrue(shadowOf(browser.webView).getReloadInvocations() > 0);
    }
}
