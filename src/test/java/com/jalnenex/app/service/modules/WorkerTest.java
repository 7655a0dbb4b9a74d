package com.jalnenex.app.service.modules;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.tasks.Task;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.youtube.YoutubeRestClient;
import com.jalnenex.app.db.AppDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.AppConfigs;
import data.AppContainer;
import standin.StandInServer;

/**
 * Runs workers through WorkManager against the stand-in server on 127.0.0.1:8089 (the address the
 * module assets and remote-config template name), with the app's database seeded from the assets,
 * under the real MyApplication.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WorkerTest {
    private static StandInServer server;
    protected MyApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        // Robolectric leaves applicationInfo.processName null, so WorkManager is told its process.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        AppDatabase.instance = null;
        AppContainer.instance = null;
        Task<Boolean> fetch = AppConfigs.initRemoteConfig(app);
        for (int i = 0; i < 500 && !fetch.isComplete(); i++) Thread.sleep(10);
        YoutubeRestClient.reset();
        // The first query opens the database; the seeding then runs on the app's single-thread executor.
        inBackground(() -> db().mavModuleDao().getById(0));
        CountDownLatch seeded = new CountDownLatch(1);
        app.executors.singleThreadExecutor.execute(seeded::countDown);
        seeded.await(10, TimeUnit.SECONDS);
    }

    /** Runs a worker to its end and returns its final state and output. */
    protected WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        WorkManager.getInstance(app).enqueue(request);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            if (info != null && info.getState().isFinished()) return info;
            Thread.sleep(10);
        }
        throw new AssertionError("worker did not finish: " + WorkManager.getInstance(app).getWorkInfoById(request.getId()).get());
    }

    protected AppDatabase db() {
        return app.getRepository().database;
    }

    /** Room refuses the main thread, as the app's own callers never use it. */
    protected static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** One column of a table, row by row. */
    protected List<String> column(String sql, Object... args) throws Exception {
        return inBackground(() -> {
            List<String> values = new ArrayList<>();
            try (Cursor cursor = db().query(sql, args)) {
                while (cursor.moveToNext()) values.add(cursor.getString(0));
            }
            return values;
        });
    }
}
