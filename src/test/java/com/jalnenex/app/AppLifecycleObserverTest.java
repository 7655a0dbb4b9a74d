/*
 * Checks that the process-lifecycle observer sets its static foreground flag on start and clears
 * it on stop, and that going to the background leaves the periodic refresh scheduled as unique,
 * unfinished, tagged work. The test runs under a plain Application, so only the observer acts.
 */
package com.jalnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalnenex.app.service.feed.FeedSyncTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLifecycleObserverTest {
    @Test
    public void goingToTheBackgroundSchedulesTheOnePeriodicRefresh() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        FeedSyncTest.workManager(context);
        AppLifecycleObserver observer = new AppLifecycleObserver(context);
        observer.onStart(ProcessLifecycleOwner.get());
        assertTrue(AppLifecycleObserver.isInForeground);

        observer.onStop(ProcessLifecycleOwner.get());
        // A second stop must not add a second entry under the same unique name.
        observer.onStop(ProcessLifecycleOwner.get());
        assertFalse(AppLifecycleObserver.isInForeground);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("periodic_refresh_work_name").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains("tag_periodic_refresh_work"));
        assertFalse(work.get(0).getState().isFinished());
    }
}
