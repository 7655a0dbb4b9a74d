package app.rallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPostListSearchActivity;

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
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private AppDatabase database() {
        return (AppDatabase) ((MyApplication) context).getRepository().database;
    }

    private <T> T db(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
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
        await(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() == 2);
        assertTrue(latest.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(Arrays.asList("Star Garage", "City Kitchen"), titles(latest.recyclerView));

        // The pull refreshes through the post worker; with the server down it fails and shows the error.
        WorkManager work = WorkManager.getInstance(context);
        String refresh = "mub_post_refresh_work" + latest.moduleArgs.getInt("module_id");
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
}
