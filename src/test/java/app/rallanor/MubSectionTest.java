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

}
