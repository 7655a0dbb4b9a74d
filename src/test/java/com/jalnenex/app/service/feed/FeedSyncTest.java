/*
 * Runs the feed sync workers through WorkManager against a StandInServer and an in-memory Room
 * database installed as AppContainer.instance. Each test inserts feed 7 pointing at a server path
 * and runs one worker to its end with run. It then reads the stored entries back by the links
 * built from NEWS and counts the posted notifications. workManager and run are public static, so
 * other test classes can run work the same way.
 */
package com.jalnenex.app.service.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.MainScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import app.config.EntrySummary;
import app.config.SortedItem;
import data.AppContainer;
import feeds.Feed;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedSyncTest {
    /**
     * Slugs of the three articles the feed is expected to list; stored() turns each one into its
     * wp/news link under the server's base URL.
     */
    private static final List<String> NEWS = Arrays.asList("town-fair-opens", "new-bridge-planned", "rain-expected");
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;
    private AppDatabase db;

    /** WorkManager with background executors (unless the startup provider made it already). */
    public static WorkManager workManager(Context context) {
        // WorkManager runs work only in the app's default process; Robolectric's has no name.
        ShadowApplication.setProcessName(context.getPackageName());
        WorkManagerImpl current = WorkManagerImpl.getInstance();
        // Reused only when it was built on this same application context object.
        if (current != null && current.getApplicationContext() == context.getApplicationContext()) return current;
        // Each test has its own Application; a WorkManager left by an earlier test would run work in that one.
        try {
            // WorkManager.initialize throws once an instance exists, so both static slots are
            // cleared by reflection first.
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of leaving the old instance in place.
            throw new AssertionError(e);
        }
        // The process name matches the one set above, so work is not skipped as running outside
        // the default process.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).setDefaultProcessName(context.getPackageName()).build());
        return WorkManager.getInstance(context);
    }

    /**
     * Polls up to 500 times, each time idling the main looper so its posted callbacks run and then
     * sleeping 20 ms. About 10 s pass before the AssertionError carrying the last WorkInfo.
     */
    public static WorkInfo run(Context context, OneTimeWorkRequest request) throws Exception {
        WorkManager manager = workManager(context);
        manager.enqueue(request);
        for (int i = 0; i < 500; i++) {
            WorkInfo info = manager.getWorkInfoById(request.getId()).get();
            if (info.getState().isFinished()) return info;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("work did not finish: " + manager.getWorkInfoById(request.getId()).get());
    }

    @Before
    public void setUp() throws Exception {
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", ""); // no block screen
        // allowMainThreadQueries lets the test methods query this database directly on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        AppContainer.instance = new AppContainer(db);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The fetched remote config would outlive this class in the shared sandbox.
        MainScreenTest.forgetConfigInstance();
        // Closing the database and clearing the container keeps the next test from reaching a
        // closed database.
        db.close();
        AppContainer.instance = null;
    }

    /**
     * The id 7 is the feed_id the refresh test passes; the URL is the server's base plus the given
     * path.
     */
    private Feed feed(String path) {
        Feed feed = new Feed();
        feed.id = 7;
        feed.name = "News";
        feed.url = server.baseUrl() + path;
        db.feedDao().insertModules(Collections.singletonList(feed));
        return feed;
    }

    private List<EntrySummary> stored() {
        return db.logDao().findByLinks(NEWS.stream().map(s -> server.baseUrl() + "wp/news/" + s + "/").toList());
    }

    @Test
    public void periodicSyncStoresTheScrapedEntriesAndNotifiesTheNewOnes() throws Exception {
        feed("wp/news/feed/");
        assertTrue(run(context, OneTimeWorkRequest.from(FeedPeriodicSyncWorker.class)).getState() == WorkInfo.State.SUCCEEDED);

        List<EntrySummary> entries = stored();
        assertEquals(3, entries.size());
        for (EntrySummary entry : entries) {
            // Every entry is expected to carry 7 in pageSize, the same value as the feed's id.
            assertEquals(7, entry.pageSize);
            assertTrue(entry.content, entry.content.contains("A stand-in news article"));
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        // A second run finds nothing new: no more rows, no more notifications.
        run(context, OneTimeWorkRequest.from(FeedPeriodicSyncWorker.class));
        assertEquals(3, stored().size());
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void refreshThatMeetsAServerErrorFailsAndKeepsTheStoredEntries() throws Exception {
        // An entry is stored before the refresh under the link of the first slug, and the failing
        // run must leave it alone.
        SortedItem old = new SortedItem();
        old.link = server.baseUrl() + "wp/news/" + NEWS.get(0) + "/";
        db.logDao().insertAll(Collections.singletonList(old));
        // The server answers this path with an error, which the worker must report as FAILED.
        feed("no/feed/");

        WorkInfo info = run(context, new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setInputData(new Data.Builder().putInt("feed_id", 7).build()).build());
        assertEquals(WorkInfo.State.FAILED, info.getState());
        // Still one row: the failed run neither removed the old entry nor stored new ones.
        assertEquals(1, stored().size());
    }
}
