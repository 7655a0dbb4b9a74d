/*
 * Sets up the process at launch. It registers the lifecycle observer, initializes the ad SDKs and
 * applies the start.io settings, then creates the thread pools and starts a startup task on the
 * single-thread executor. Last, it configures OneSignal notifications. It also lazily builds the
 * process-wide AppContainer around the database opened with those pools, and gives WorkManager a
 * default configuration.
 */
package com.jalnenex.app;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import app.runner.DispatchRunnable;

import com.facebook.ads.AudienceNetworkAds;
import com.jalnenex.app.db.AppDatabase;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import ads.ThreadPools;

import listeners.AdsInitListener;

import data.AppContainer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyApplication extends Application implements Configuration.Provider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Assigned only in onCreate. getRepository passes it to AppDatabase.getInstance, so a call
     * made before that assignment passes null.
     */
    public ThreadPools executors;

    // Lazily creates the shared container around the database
    public final AppContainer getRepository() {
        // The database lookup runs on every call, before the null check. The container is created
        // once under the class lock, and the second null check stops two threads that both saw
        // null from creating two instances.
        AppDatabase database = AppDatabase.getInstance(this, executors);
        if (AppContainer.instance == null) {
            synchronized (AppContainer.class) {
                if (AppContainer.instance == null) {
                    AppContainer.instance = new AppContainer(database);
                }
            }
        }
        return AppContainer.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver(this);
        // Observe application lifecycle events
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds
                    .buildInitSettings(this)
                    .withInitListener(new AdsInitListener())
                    .initialize();
        }

        MobileAds.initialize(this);

        // Disable start.io test ad
        StartAppSDK.setTestAdsEnabled(false);

        // The consent value is read from remote config on each launch and stamped with the current
        // time.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                FirebaseRemoteConfig.getInstance().getBoolean("has_consent"));

        StartAppAd.disableSplash();

        StartAppAd.disableAutoInterstitial();
        // Disable return ads
        StartAppSDK.enableReturnAds(false);

        // The pools are created after the ad setup and before the startup task that runs on them.
        executors = new ThreadPools();
        // Run the startup task on the background executor
        executors.singleThreadExecutor.execute(new DispatchRunnable(this, 5));
        OneSignal.initWithContext(this);
        // An app id saved in default preferences under onesignal_app_id_x takes priority.
        // Otherwise the bundled resource string is used.
        OneSignal.setAppId(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("onesignal_app_id_x", getString(R.string.onesignal_app_id)));
        OneSignalHandler oneSignalHandler = new OneSignalHandler();
        OneSignal.setNotificationOpenedHandler(oneSignalHandler);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
    }

    // WorkManager starts on its first use with this configuration.
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Registered as the notification-opened handler. Its callback is empty, so opening a
     * notification runs no further code here.
     */
    public final class OneSignalHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
        }
    }
}
