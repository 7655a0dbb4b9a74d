/*
 * Tracks in a static flag whether the app process is in the foreground. Each time the process
 * stops, it schedules a unique periodic feed sync that runs FeedPeriodicSyncWorker only while a
 * network is connected. The interval is read from remote config in minutes and is raised to 60
 * when it is below 15. onStart also hands the context to AppConfigs.
 */
package com.jalnenex.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.jalnenex.app.service.feed.FeedPeriodicSyncWorker;

import ads.AppConfigs;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppLifecycleObserver implements DefaultLifecycleObserver {
    /**
     * Static, so code can read it without an observer instance. Here only onStart and onStop write
     * it.
     */
    public static boolean isInForeground = false;
    public final Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        isInForeground = true;
        AppConfigs.onAppForeground(context);
    }

    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
        isInForeground = false;
        String SYNC_INTERVAL_KEY = "app_sync_interval_in_minutes";
        // Worked example: a remote value of 10 is below 15, so the request uses 60 minutes. A
        // value of 30 is kept and gives a 30-minute period.
        long repeatIntervalMinutes = FirebaseRemoteConfig.getInstance().getLong(SYNC_INTERVAL_KEY);
        if (repeatIntervalMinutes < 15) { // Fall back to an hour for too short intervals
            repeatIntervalMinutes = 60;
        }
        // Periodic work may not run more often than every 15 minutes
        long minInterval = TimeUnit.MINUTES.toMillis(repeatIntervalMinutes);
        if (minInterval < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
            repeatIntervalMinutes =
                    TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS);
        }
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(FeedPeriodicSyncWorker.class, repeatIntervalMinutes, TimeUnit.MINUTES);
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        builder.setConstraints(constraints);
        PeriodicWorkRequest periodicRefreshWork = builder.addTag("tag_periodic_refresh_work").build();
        WorkManager workRepository = WorkManager.getInstance(context);
        // KEEP leaves any work already enqueued under this unique name in place. While that work
        // exists, the request built here is ignored, including any changed interval.
        workRepository.enqueueUniquePeriodicWork("periodic_refresh_work_name", ExistingPeriodicWorkPolicy.KEEP,
                periodicRefreshWork);
    }
}
