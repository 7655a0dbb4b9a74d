/*
 * Exercises, under Robolectric, the in-app browser activity and the deep-link activity against a
 * local HTTP server and config that each test starts in setUp and tears down afterwards. The
 * browser test builds the page from an intent bundle, then checks the load URL and headers,
 * request filtering through the static request builder, the open-in-browser menu and the
 * fullscreen video layer. The link tests start DeepLinkActivity with ACTION_VIEW intents and read
 * the next started intent through AppStart.next. They also cover a push notification whose tap and
 * first action reach the same post.
 */
package com.jalnenex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.StartActivity;
import com.jalnenex.app.receiver.ActionReceiver;
import com.jalnenex.app.ui.activities.modules.PostPlayerExoActivity;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import ads.AppPrefs;
import standin.StandInServer;

/** In-app browser and deep links. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {
    /**
     * Application context shared by the server helper, the built activities and the shadows that
     * record started activities and notifications.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // see MainScreenTest
    }

    @After
    public void tearDown() throws Exception {
        // Order matters: the app is dropped first so the next test builds a fresh one, then the
        // server stops, then the cached config is cleared.
        AppStart.forgetApp();
        server.stop();
        MainScreenTest.forgetConfigInstance();
    }

    /**
     * Only the URL varies per call; method, frame, redirect and gesture flags are fixed and
     * headers are null, so interceptRequest is checked on the URL alone.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void browserLoadsWithHeadersFiltersRequestsAndPlaysVideoFullscreen() throws Exception {
        Bundle page = new Bundle();
        page.putString("b_url", server.baseUrl() + "pages/update.html");
        // After Java and JSON unescaping the image pattern is the regex "\.gif"; "X-Token: 7" is
        // expected to split into header name X-Token with value "7".
        page.putString("stream_data", "{\"servers\":[{\"wv_headers\":[\"X-Token: 7\"]}],"
                + "\"disallow_img_urls\":[\"\\\\.gif\"],\"disallow_urls\":[\"tracker\"]}");
        MyWebViewActivity browser = Robolectric.buildActivity(MyWebViewActivity.class,
                new Intent(context, MyWebViewActivity.class).putExtra("i_bundle", page)).setup().get();
        WebView webView = browser.findViewById(R.id.myWebView);
        assertEquals(page.getString("b_url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("7", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Token"));

        // A .gif URL matches the image pattern and gets a non-empty image/png body, a URL
        // containing "tracker" gets a text/plain body, and any other URL gets null, which lets the
        // WebView load it normally.
        WebResourceResponse image = MyWebViewActivity.interceptRequest(browser, request("http://x.test/a.gif"));
        assertEquals("image/png", image.getMimeType());
        assertTrue(image.getData().available() > 0);
        assertEquals("text/plain", MyWebViewActivity.interceptRequest(browser, request("http://tracker.test/t.js")).getMimeType());
        assertNull(MyWebViewActivity.interceptRequest(browser, request("http://x.test/page.js")));

        // The menu item hands the page URL to an outside viewer as the started intent's data.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_open_in_browser));
        assertEquals(page.getString("b_url"), AppStart.next(browser).getDataString());

        View video = new View(browser);
        // The custom view goes into the fullscreen layout; back while fullscreen only removes it
        // and leaves the activity running.
        browser.fullscreenHelper.onShowCustomView(video, () -> { });
        assertEquals(video, ((ViewGroup) browser.findViewById(R.id.videoFullscreenLayout)).getChildAt(0));
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(0, ((ViewGroup) browser.findViewById(R.id.videoFullscreenLayout)).getChildCount());
    }

    @Test
    public void postLinkOpensItsPlayerAndAnUnknownLinkGoesHome() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // else its request starts first
        // The player bundle's post_id is expected to differ from the number in the link path, so
        // the id comes from what the server returns for the link.
        String post = server.baseUrl() + "blog/7000000000000000001/2024/01/night-run.html";
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(post))).setup().get();
        Intent player = AppStart.next(link);
        assertEquals(PostPlayerExoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("8000000000000000101", player.getBundleExtra("i_bundle").getString("post_id"));

        // An ACTION_VIEW intent with no data falls back to StartActivity flagged is_go_home.
        DeepLinkActivity none = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        Intent home = AppStart.next(none);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("is_go_home", false));

        DeepLinkActivity partial = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jalnenex://night-run"))).setup().get(); // no URL after the app's scheme
        assertTrue(AppStart.next(partial).getBooleanExtra("is_go_home", false));
    }

    @Test
    public void eachModulesPostLinkAndPushOpenThatModulesPost() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppStart.startApp(); // the modules' sites, each on its own host, stored from their JSON
        // Map.of throws on duplicate keys, so the three module base URLs must differ; its
        // iteration order is unspecified, which is harmless because each link is checked on its
        // own.
        Map<String, String> posts = Map.of(AppPrefs.getWpMicApiBaseUrl(context) + "summer-song/", "201",
                AppPrefs.getWpMubApiBaseUrl(context) + "harbor-tales/", "301", AppPrefs.getWpMuvApiBaseUrl(context) + "red-sky-line/", "401");
        for (Map.Entry<String, String> post : posts.entrySet()) {
            DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(post.getKey()))).setup().get();
            assertEquals(post.getValue(), AppStart.next(link).getBundleExtra("i_bundle").getString("post_id"));
        }

        // The notification ID is reused below as both the tag and, through hashCode, the numeric
        // ID of the posted notification.
        OneSignal.deliverNotification(context, new OSNotification(new JSONObject().put("notificationId", "n1")
                .put("title", "New song").put("launchURL", AppPrefs.getWpMicApiBaseUrl(context) + "summer-song/")));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Polls up to 500 times, idling the main looper and sleeping 20 ms each round, until
        // anything is posted.
        for (int i = 0; i < 500 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification notification = shadowOf(manager).getNotification("n1", "n1".hashCode());
        // The shown title is "Summer Song", not the payload's "New song", so the title is taken
        // from the linked post.
        assertEquals("Summer Song", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent player = AppStart.next(AppStart.start(shadowOf(notification.contentIntent).getSavedIntent()));
        assertEquals("201", player.getBundleExtra("i_bundle").getString("post_id"));

        // Delivering the first action's saved intent to the receiver must start a view of the link
        // and clear the notification.
        new ActionReceiver().onReceive(context, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertEquals(AppPrefs.getWpMicApiBaseUrl(context) + "summer-song/", shadowOf((Application) context).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
