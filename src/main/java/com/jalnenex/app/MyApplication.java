package com.jalnenex.app;

import android.app.Application;

import androidx.lifecycle.w_2;
import androidx.preference.e_2;

import runner.DispatchRunnable;

import com.facebook.ads.AudienceNetworkAds;
import com.jalnenex.app.db.AppDatabase;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.g3_2;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import ads.ThreadPools;

import listeners.AdsInitListener;

import data.AppContainer;

import remoteconfig.RemoteConfig;

public class MyApplication extends Application {
    public static final int DEFAULT_VALUE = 0;

    public ThreadPools executors;

    // Lazily creates the shared container around the database
    public final AppContainer getRepository() {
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
        w_2.i.f.a(appLifecycleObserver);

        // Audience Network is set up only when it is not already initialized in this process.
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds
                    .buildInitSettings(this)
                    .withInitListener(new AdsInitListener())
                    .initialize();
        }

        MobileAds.initialize(this);

        // Disable start.io test ad
        StartAppSDK.setTestAdsEnabled(false);

        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                RemoteConfig.getInstance().getBoolean("has_consent"));

        StartAppAd.disableSplash();

        StartAppAd.disableAutoInterstitial();
        // Disable return ads
        StartAppSDK.enableReturnAds(false);

        // The pool must exist before the background task is posted to it.
        executors = new ThreadPools();
        // Run the startup task on the background executor
        executors.backgroundExecutor.execute(new DispatchRunnable(this, 5));
        g3_2.z(this);
        // The app id comes from the default preferences key "onesignal_app_id_x". The string
        // resource is used when that key is unset.
        g3_2.Q(getSharedPreferences(e_2.a(this), MODE_PRIVATE)
                .getString("onesignal_app_id_x", getString(R.string.onesignal_app_id)));
        OneSignalHandler oneSignalHandler = new OneSignalHandler();
        g3_2.n = oneSignalHandler;
        if (g3_2.o) {
            g3_2.h();
        }
        g3_2.T(true);
    }

    public final class OneSignalHandler implements g3_2.t_2 {
    }
}
