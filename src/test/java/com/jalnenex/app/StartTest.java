/*
 * Drives the app's start-up path under Robolectric against a StandInServer whose remote-config
 * template turns the MUB module off and empties the update dialog entry. For each test, setUp
 * starts that server and fetches the config through MainScreenTest.startServerAndConfig. tearDown
 * stops the server and drops the cached FirebaseRemoteConfig instance. The tests call the app's
 * onCreate and the AppStart helpers directly, then check Room tables, default SharedPreferences
 * and the activities started. Room work goes to one-off executors and is awaited with get(), as
 * Room refuses queries on the main thread.
 */
package com.jalnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.MyMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import app.model.settings.SettingsRecordC;
import com.jalnenex.app.ui.activities.MainScreenTest;
import mic.ui.MicTabsFragment;
import standin.StandInServer;

/** The app's start, splash and drawer, with the MUB module switched off and no update announced in the remote config. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final MyApplication app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MainScreenTest.startServerAndConfig(app, "is_enable_mub_module", "false", "app_new_update_dialog_json", "");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MainScreenTest.forgetConfigInstance();
    }

    @Test
    public void startObservesTheProcessAndClearsStoredRelatedPosts() throws Exception {
        AppDatabase db = app.getRepository().database;
        SettingsRecordC related = new SettingsRecordC();
        related.postId = "7";
        // get() blocks until the insert is done, so the row exists before onCreate runs over it.
        Executors.newSingleThreadExecutor().submit(() -> db.notificationDao().insertAll(List.of(related))).get();
        // Starting from false makes the assertion after launch prove that the launch set it.
        AppLifecycleObserver.isInForeground = false;
        app.onCreate(); // the process starts again over the stored rows
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind the work onCreate put on this executor, so await returns
        // only once the executor has reached it.
        app.executors.singleThreadExecutor.execute(done::countDown);
        done.await();
        // The try block closes the cursor; a count of 0 means start-up deleted the row inserted
        // above.
        try (Cursor rows = Executors.newSingleThreadExecutor().submit(() -> db.query("SELECT * FROM mav_post_related", null)).get()) {
            assertEquals(0, rows.getCount());
        }
        AppStart.launch();
        assertTrue(AppLifecycleObserver.isInForeground);
    }

    @Test
    public void splashWritesDefaultsResetsStateAndOpensTheMainScreen() throws Exception {
        // Both values are ones the splash must overwrite: has_premium ends false and the selection
        // goes back to navigation_home.
        prefs.edit().putBoolean("has_premium", true).putInt("navigation_selected_item", R.id.navigation_mav).apply();
        // A YouTube tab's next-page token left by the last run (a kind's load more would go on from it).
        AppDatabase db = app.getRepository().database;
        Executors.newSingleThreadExecutor().submit(() -> db.micModuleDao().getAll()).get(); // opens and seeds it
        CountDownLatch seeded = new CountDownLatch(1);
        app.executors.singleThreadExecutor.execute(seeded::countDown);
        seeded.await();
        // The first sub_module_youtube row's moduleId is the suffix of the page-token key, so the
        // key matches the one the splash resets.
        int kind = Executors.newSingleThreadExecutor().submit(() -> db.mavModuleDao().getByType("sub_module_youtube").get(0).moduleId).get();
        prefs.edit().putString("youtube_next_page_token" + kind, "CAUQAA").apply();
        // next gives the intent the launched start activity went on to start.
        Intent next = AppStart.next(AppStart.launch());
        assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());
        // The androidx PreferenceManager writes this flag once setDefaultValues has run, so true
        // shows the splash applied the XML defaults.
        assertTrue(app.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, Context.MODE_PRIVATE)
                .getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));
        // The defaults in these reads are the opposite of the expected values, so a key that was
        // never written fails its check.
        assertFalse(prefs.getBoolean("has_premium", true));
        assertEquals(R.id.navigation_home, prefs.getInt("navigation_selected_item", 0));
        assertFalse(prefs.getBoolean("is_splash_delay_first_run", true));
        assertEquals("", prefs.getString("youtube_next_page_token" + kind, null));
    }

    @Test
    public void aStartInANewProcessWaitsTheSplashDelayTheConfigActivatedBefore() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS); // else its request starts first
        AppStart.startApp(); // the first start waits 5 s and activates the template (app_splash_delay_seconds 1)
        server.stop(); // the next process fetches nothing: it has what it stored
        MainScreenTest.forgetConfigInstance();
        app.onCreate();
        android.app.Activity start = AppStart.launch();
        // 900 ms is just short of the 1 s delay from the template, so no activity may have started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        assertEquals(MyMainActivity.class.getName(), AppStart.next(start).getComponent().getClassName());
    }

    @Test
    public void drawerListsTheEnabledSectionsAndSelectingOneShowsIt() throws Exception {
        MyMainActivity main = (MyMainActivity) AppStart.startApp();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.navigation_mic).isVisible());
        // Hidden because setUp set is_enable_mub_module to false.
        assertFalse(menu.findItem(R.id.navigation_mub).isVisible());

        main.onNavigationItemSelected(menu.findItem(R.id.navigation_mic));
        // The fragment transaction runs on the main looper, so it is idled before the content
        // frame is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MicTabsFragment);
        assertEquals(menu.findItem(R.id.navigation_mic).getTitle(), main.getSupportActionBar().getTitle());
    }
}
