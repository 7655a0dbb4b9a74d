package com.jalnenex.app;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.db.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import ads.AppConfigs;
import ads.ThreadPools;
import standin.StandInServer;

/**
 * The README's start command (bash build-tools/start): starts the stand-in server on 8089 and the app in its host,
 * Robolectric, and prints what it shows. Left out of the test run (surefire excludes it); the UI is not in the build
 * yet, so it starts what is: the remote-config fetch and the database with its seeded modules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8089);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            Task<Boolean> fetch = AppConfigs.initRemoteConfig(context);
            while (!fetch.isComplete()) Thread.sleep(20);
            System.out.println("Remote config fetched from " + server.baseUrl() + ": " + fetch.isSuccessful()
                    + ", is_enable_mav_module=" + FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mav_module"));
            Executors.newSingleThreadExecutor().submit(() -> {
                ThreadPools pools = new ThreadPools();
                AppDatabase db = AppDatabase.getInstance(context, pools);
                db.micModuleDao().getAll();
                CountDownLatch seeded = new CountDownLatch(1);
                pools.singleThreadExecutor.execute(seeded::countDown);
                seeded.await();
                System.out.println("Feeds: " + db.feedDao().getAll().size()
                        + ", MAV sections: " + db.mavModuleDao().getByType("sub_module_mav").size()
                        + ", MIC sections: " + db.micModuleDao().getAll().size()
                        + ", MUB sections: " + db.mubModuleDao().getAll().size()
                        + ", MUV sections: " + db.muvModuleDao().getAll().size());
                return null;
            }).get();
        } finally {
            server.stop();
        }
    }
}
