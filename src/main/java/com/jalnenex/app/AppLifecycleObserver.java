package com.jalnenex.app;

import android.content.Context;
import android.os.Build;

import androidx.lifecycle.c_2;
import androidx.lifecycle.m_2;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import collect.EmptySetHolder;
import collect.SetConversions;

import work.PeriodicRequest;
import work.Request;
import work.UniquePolicy;
import work.WorkConstraints;

import workimpl.UniqueWorkChain;
import workimpl.WorkRepository;

import ads.AppConfigs;

/**
 * Keeps foreground state in a static flag shared by the whole process, and schedules the periodic
 * refresh work each time the app stops.
 */
public class AppLifecycleObserver implements c_2 {
    public static boolean isInForeground = false;
    public final Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @Override
    public void a(m_2 owner) {
    }

    @Override
    public void b(m_2 owner) {
    }

    @Override
    public void c(m_2 owner) {
    }

    @Override
    public void onDestroy(m_2 owner) {
    }

    @Override
    public final void onStart(m_2 owner) {
        isInForeground = true;
        AppConfigs.onAppForeground(context);
    }

    @Override
    public final void onStop(m_2 owner) {
        isInForeground = false;
        String SYNC_INTERVAL_KEY = "app_sync_interval_in_minutes";
        // Intervals under 15 minutes become 60, and so do 0 and negative values. For example, 10
        // becomes 60 and 30 stays 30.
        long repeatIntervalMinutes = FirebaseRemoteConfig.getInstance().getLong(SYNC_INTERVAL_KEY);
        if (repeatIntervalMinutes < 15) { // Fall back to an hour for too short intervals
            repeatIntervalMinutes = 60;
        }
        // Periodic work may not run more often than every 15 minutes
        long minInterval = TimeUnit.MINUTES.toMillis(repeatIntervalMinutes);
        if (minInterval < 900000L) {
            repeatIntervalMinutes =
                    TimeUnit.MILLISECONDS.toMinutes(900000L);
        }
        Request.Builder builder = new PeriodicRequest.Builder(repeatIntervalMinutes, TimeUnit.MINUTES);
        LinkedHashSet triggers = new LinkedHashSet<>();
        // The trigger set is always empty here. Below API 24 the shared empty set is used instead
        // of a converted copy.
        Set triggerSet = Build.VERSION.SDK_INT >= 24 ? SetConversions.toSet(triggers) : EmptySetHolder.EMPTY;
        WorkConstraints constraints = new WorkConstraints(2, false, false, false, false, -1L, -1L, triggerSet);
        builder.spec.constraints = constraints;
        PeriodicRequest periodicRefreshWork =
                (PeriodicRequest) ((PeriodicRequest.Builder) builder.addTag("tag_periodic_refresh_work")).build();
        WorkRepository workRepository = WorkRepository.getInstance(context);
        // The same unique name and tag are used on every stop, with the KEEP policy.
        new UniqueWorkChain(workRepository, "periodic_refresh_work_name", UniquePolicy.KEEP,
                Collections.singletonList(periodicRefreshWork)).enqueue();
    }
}
