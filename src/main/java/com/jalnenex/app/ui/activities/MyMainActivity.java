/*
 * Runs the app's main screen: a navigation drawer whose items either swap a fragment into the
 * content frame or run a one-off action such as the theme dialog, store rating, sharing or
 * settings. On top of that it manages ads: a top and a bottom banner and one interstitial, each
 * from a provider (admob, ironSource or facebook) picked by a Firebase Remote Config string, with
 * IDs that fall back to AppConfigs when the remote value is empty. Lifecycle callbacks pause,
 * resume or destroy those ads, and onRestart either shows a ready interstitial or loads a new one.
 * The back button steps from drawer to home to a two-press exit, with a one-time rating prompt on
 * the first press. The fields homeSelected, readyToExit and skipRestartAd carry state between
 * navigation, back handling and the restart logic.
 */
package com.jalnenex.app.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.jalnenex.app.service.TemplateClients;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import app.runner.DispatchRunnable;

import app.ui.base.ShareDialogFragment;
import dialogs.ThemeDialogFragment;

import app.ui.entries.TabPagerFragment;
import app.ui.entries.EntryListFragment;

import app.ads.MavTabsFragment;

import mic.ui.MicTabsFragment;

import app.rallanor.MubTabsFragment;

import app.ui.muv.MuvTabsFragment;

import app.listeners.ClickDispatcher;
import app.listeners.PrefsChangeListener;
import app.listeners.UpdateBaseActivity;

import rater.AppRater;
import rater.DismissButtonListener;
import rater.RateButtonListener;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ActivityUtils;

import share.ShareTarget;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import tasks.BackgroundTask;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MyMainActivity extends UpdateBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Passed to the ClickDispatcher set on the toolbar in onCreate.
     */
    public static final int defaultCode = 0;
    /**
     * Set true by the first back press on the home item and reset to false 3000 ms later on the
     * main looper; a second press inside that window takes the exit path.
     */
    public boolean readyToExit = false;
    // Etiquetas para elementos de anuncio - con soporte dual-layout
    public com.google.android.gms.ads.AdView admobBannerTop, admobBannerBottom;
    /**
     * Both Facebook banners are set back to null after destroy, so a non-null value means a live
     * banner.
     */
    public AdView facebookBannerTop, facebookBannerBottom;
    /**
     * Holds a loaded AdMob interstitial: set on load success, cleared on load failure and as soon
     * as the ad starts showing, so non-null is the AdMob meaning of ready.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Created through IronSource.createBanner in the load methods and released with
     * IronSource.destroyBanner rather than a view-level destroy.
     */
    public IronSourceBannerLayout ironSourceBannerTop, ironSourceBannerBottom;
    /**
     * While true, onRestart skips both the delayed DispatchRunnable and the interstitial reload;
     * onResume and the reload branch of onRestart set it back to false.
     */
    public boolean skipRestartAd;
    /**
     * True only after navigateToItem opened the home item; onBackPressed uses it to decide between
     * returning home and starting the exit sequence.
     */
    public boolean homeSelected;

    /**
     * Registered with AppPrefs in every onResume and unregistered in onDestroy.
     */
    public final PrefsChangeListener lifecycleCallback = new PrefsChangeListener(this, 0);
    /**
     * Holds the support ActionBar from onCreate; navigateToItem uses it to set the title and clear
     * the subtitle.
     */
    public ActionBar drawerToggle;
    /**
     * Looked up in onCreate; null-checked in expandAppBar in case the layout has no app bar.
     */
    public AppBarLayout appBarLayout;

    @Override
    public final Class<?> getMainActivityClass() {
        return MyMainActivity.class;
    }


    /**
     * Destruir anuncios de iron source, facebook y admob
     */
    public final void destroyBottomAds() {
        // Releases whichever provider's bottom banner exists, then empties the bottom container so
        // no destroyed view stays on screen. Called from onDestroy and, when the bottom provider
        // is ironSource, from onPause.
        if (admobBannerBottom != null) {
            admobBannerBottom.destroy();
        }
        if (facebookBannerBottom != null) {
            facebookBannerBottom.destroy();
            facebookBannerBottom = null;
        }
        if (ironSourceBannerBottom != null) {
            IronSource.destroyBanner(ironSourceBannerBottom);
        }
        // Clears every view in the container, whichever provider added it; the null check covers
        // layouts without this container.
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Mirror of destroyBottomAds for the top container, called from onDestroy and, when the top
     * provider is ironSource, from onPause.
     */
    public final void destroyTopAds() {
        if (admobBannerTop != null) {
            admobBannerTop.destroy();
        }
        if (facebookBannerTop != null) {
            facebookBannerTop.destroy();
            facebookBannerTop = null;
        }
        if (ironSourceBannerTop != null) {
            IronSource.destroyBanner(ironSourceBannerTop);
        }
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutTop);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Cargar banner superior desde remote config
     */
    public final void loadTopBanner() {
        // Premium users get no banner. Otherwise the remote string picks the provider; an empty or
        // unknown value matches no case, so no banner is created and all top banner fields stay as
        // they were.
        if (!AppPrefs.hasPremiumAccess(this)) {
            String bannerType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity_top");
            switch (bannerType) {
                case "admob":
                    admobBannerTop = new com.google.android.gms.ads.AdView(this);
                    // An empty remote ID falls back to the built-in AdMob banner ID from
                    // AppConfigs.
                    String admob_banner_id = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_main_activity_top");
                    if (TextUtils.isEmpty(admob_banner_id)) {
                        admob_banner_id = AppConfigs.getAdmobBannerId();
                    }
                    // The trailing argument is false for the top banner and true in
                    // loadBottomBanner; the same split holds for every provider.
                    AdDisplayHelper.showAdmobBanner(this, admobBannerTop, admob_banner_id, false);
                    break;
                case "ironSource":
                    // Reads the same remote ID key that loadBottomBanner uses for its ironSource
                    // banner.
                    String is_banner_id = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_main_activity");
                    if (TextUtils.isEmpty(is_banner_id)) {
                        is_banner_id = AppConfigs.getIronSourceBannerId();
                    }
                    // Tablets get ISBannerSize.LARGE, phones ISBannerSize.BANNER.
                    ironSourceBannerTop = IronSource.createBanner(this, ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplayHelper.showIronSourceBanner(this, ironSourceBannerTop, is_banner_id, false);
                    break;
                case "facebook":
                    String fb_banner_id = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_main_activity_top");
                    if (TextUtils.isEmpty(fb_banner_id)) {
                        fb_banner_id = AppConfigs.getFacebookBannerId();
                    }
                    // Tablet check picks height: for example, a tablet gets BANNER_HEIGHT_90 and a
                    // phone BANNER_HEIGHT_50.
                    AdSize adSize = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerTop = new AdView(this, fb_banner_id, adSize);
                    AdDisplayHelper.showFacebookBanner(this, facebookBannerTop, false);
                    break;
            }
        }
    }

    /**
     * Cargar banner inferior desde remote config
     */
    public final void loadBottomBanner() {
        // Same provider selection as loadTopBanner but driven by the non-top remote keys; an empty
        // or unknown provider string leaves the bottom slot without a banner.
        if (!AppPrefs.hasPremiumAccess(this)) {
            String bannerType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity");
            switch (bannerType) {
                case "admob":
                    admobBannerBottom = new com.google.android.gms.ads.AdView(this);
                    String admob_banner_id = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_main_activity");
                    if (TextUtils.isEmpty(admob_banner_id)) {
                        admob_banner_id = AppConfigs.getAdmobBannerId();
                    }
                    // Passes true as the trailing argument, unlike the false used for the top
                    // slot.
                    AdDisplayHelper.showAdmobBanner(this, admobBannerBottom, admob_banner_id, true);
                    break;
                case "ironSource":
                    String is_banner_id = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_main_activity");
                    if (TextUtils.isEmpty(is_banner_id)) {
                        is_banner_id = AppConfigs.getIronSourceBannerId();
                    }
                    ironSourceBannerBottom = IronSource.createBanner(this, ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplayHelper.showIronSourceBanner(this, ironSourceBannerBottom, is_banner_id, true);
                    break;
                case "facebook":
                    String fb_banner_id = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_main_activity");
                    if (TextUtils.isEmpty(fb_banner_id)) {
                        fb_banner_id = AppConfigs.getFacebookBannerId();
                    }
                    AdSize adSize = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerBottom = new AdView(this, fb_banner_id, adSize);
                    AdDisplayHelper.showFacebookBanner(this, facebookBannerBottom, true);
                    break;
            }
        }
    }

    /**
     * Cargar intersticial desde remote config
     * @param context contexto de la aplicación
     */
    public final void loadInterstitial(Context context) {
        // Loads nothing for premium users or when hasInterstitialReady already reports a loaded
        // ad, so a ready ad is never replaced. The context argument is used only by the AdMob
        // callbacks to record load results in AppPrefs.
        if (!AppPrefs.hasPremiumAccess(this) && !hasInterstitialReady()) {
            String interstitialType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity");
            switch (interstitialType) {
                case "admob":
                    String admob_interstitial_id = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_main_activity");
                    if (TextUtils.isEmpty(admob_interstitial_id)) {
                        admob_interstitial_id = AppConfigs.getAdmobInterstitialId();
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Loading is asynchronous: admobInterstitial stays as it was until one of
                    // these callbacks runs, and hasInterstitialReady stays false until then.
                    InterstitialAd.load(this, admob_interstitial_id, adRequest, new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    admobInterstitial = interstitialAd;
                                    AppPrefs.markInterstitialAdLoaded(context);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // A failed load clears the field so hasInterstitialReady
                                    // reports false and a later loadInterstitial call can retry.
                                    admobInterstitial = null;
                                    AppPrefs.markInterstitialAdFailed(context);
                                }
                            }
                    );
                    break;
                case "ironSource":
                    // Loading is handed to AdDisplayHelper; readiness is then read back through
                    // IronSource.isInterstitialReady in hasInterstitialReady.
                    AdDisplayHelper.loadIronSourceInterstitial(this);
                    break;
                case "facebook":
                    // Reaching this branch means any existing Facebook interstitial is not loaded,
                    // so it is destroyed before a fresh instance replaces it.
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String fb_interstitial_id = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_main_activity");
                    if (TextUtils.isEmpty(fb_interstitial_id)) {
                        fb_interstitial_id = AppConfigs.getFacebookInterstitialId();
                    }
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this, fb_interstitial_id);
                    AdDisplayHelper.loadFacebookInterstitial(this, facebookInterstitial);
                    break;
            }
        }
    }

    /**
     * Verificar si hay un intersticial cargado
     * @return true si hay un intersticial cargado, false de lo contrario
     */
    public final boolean hasInterstitialReady() {
        // Answers for the provider currently named in Remote Config; an empty or unknown value
        // gives false. loadInterstitial and showInterstitial read the same key, so all three agree
        // on one provider at a time.
        boolean isReady = false;
        String interstitialType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity");
        switch (interstitialType) {
            case "admob":
                isReady = admobInterstitial != null;
                break;
            case "ironSource":
                isReady = IronSource.isInterstitialReady();
                break;
            case "facebook":
                // A Facebook ad counts as ready only once the instance exists and reports
                // isAdLoaded.
                isReady = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                break;
        }
        return isReady;
    }

    /**
     * Animated expand, called after each fragment switch so the toolbar is back in view.
     */
    public final void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Returns true when a show was started (for Facebook, the result of show()); returns false
     * when the configured provider has nothing ready or the provider string is unknown.
     */
    public final boolean showInterstitial(final Activity activity) {
        String interstitialType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity");
        switch (interstitialType) {
            case "admob":
                if (admobInterstitial != null) {
                    // The callback is attached before show so the dismiss, failure and open events
                    // are all recorded in AppPrefs.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AppPrefs.markInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppPrefs.markInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the field once the ad is on screen makes
                            // hasInterstitialReady false, so the next loadInterstitial call
                            // requests a new ad instead of reusing this one.
                            admobInterstitial = null;
                            AppPrefs.markInterstitialAdOpened(activity);
                        }
                    });
                    admobInterstitial.show(activity);
                    return true;
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // Placement name comes from Remote Config, then AppConfigs; if both are empty,
                    // the default placement is shown.
                    String ironSourceId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_main_activity");
                    if (TextUtils.isEmpty(ironSourceId)) {
                        ironSourceId = AppConfigs.getIronSourceInterstitialId();
                    }
                    if (!TextUtils.isEmpty(ironSourceId)) {
                        IronSource.showInterstitial(ironSourceId);
                    } else {
                        IronSource.showInterstitial();
                    }
                    return true;
                }
                break;
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    return facebookInterstitial.show();
                }
                break;
        }
        return false;
    }

    /**
     * Actualizar el menú de navegación desde la configuración remota
     */
    public final void updateNavigationMenu() {
        // Called from every onResume, so changed Remote Config values reach the drawer without
        // recreating the activity. Each item is null-checked because the inflated menu may lack
        // that ID.
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            MenuItem nav_home = navigationView.getMenu().findItem(R.id.navigation_home);
            MenuItem nav_mav = navigationView.getMenu().findItem(R.id.navigation_mav);
            MenuItem nav_mic = navigationView.getMenu().findItem(R.id.navigation_mic);
            MenuItem nav_mub = navigationView.getMenu().findItem(R.id.navigation_mub);
            MenuItem nav_muv = navigationView.getMenu().findItem(R.id.navigation_muv);

            if (nav_mav != null) {
                nav_mav.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mav_module"));
            }

            if (nav_mic != null) {
                nav_mic.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mic_module"));
            }

            if (nav_mub != null) {
                nav_mub.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mub_module"));
            }

            if (nav_muv != null) {
                nav_muv.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_muv_module"));

                // When enabled, the title becomes both strings joined by " | ", for example "A |
                // B" from title_muv and title_tam.
                if (AppConfigs.isSearchMuvAndTamWeb()) {
                    nav_muv.setTitle(String.format("%s | %s", getString(R.string.title_muv), getString(R.string.title_tam)));
                }
            }

            if (nav_home != null) {
                //bottom nav home icon
                String homeIconType = FirebaseRemoteConfig.getInstance().getString("app_bottom_nav_home_icon");
                // Case-insensitive match: "news" or "News" swaps the icon; any other value keeps
                // the menu's default icon.
                if (homeIconType.equalsIgnoreCase("news")) {
                    nav_home.setIcon(R.drawable.ic_news_outline_24dp);
                }
                //bottom nav home title
                String homeTitleType = FirebaseRemoteConfig.getInstance().getString("app_bottom_nav_home_title");
                // Same rule as the icon: only a value equal to "news" ignoring case changes the
                // title.
                if (homeTitleType.equalsIgnoreCase("news")) {
                    nav_home.setTitle(getString(R.string.title_news));
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 202 flips the global refresh flag whatever the result code or data.
        if (Objects.equals(requestCode, 202)) {
            AppPrefs.toggleGlobalRefresh(this);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is handled in order: close an open drawer, else return to home from any other
        // section, else run the two-press exit logic.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!homeSelected) {
            navigateToItem(R.id.navigation_home);
        } else {
            // Second press within the 3000 ms window: background work is started before
            // super.onBackPressed finishes the activity.
            if (readyToExit) {

                // run the background task and enqueue the worker before leaving
                Context context = getApplicationContext();
                // A fresh single-thread executor per exit; shutdown lets the submitted
                // BackgroundTask run to completion but accepts no further tasks.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new BackgroundTask(context, 2));
                executor.shutdown();
                WorkManager workRepository = WorkManager.getInstance(this);
                // One-time TemplateClients work is enqueued through WorkManager, which runs it
                // independently of this activity.
                OneTimeWorkRequest activationRequest = new OneTimeWorkRequest.Builder(TemplateClients.class).build();
                workRepository.beginWith(Collections.singletonList(activationRequest)).enqueue();

                super.onBackPressed();
            } else {

                // The stored flag defaults to true and is written false before any other check, so
                // this method enters the prompt block only while the flag is true; nothing here
                // sets it back.
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("is_popup_app_rater", true)) {
                    PreferenceManager.getDefaultSharedPreferences(MyMainActivity.this).edit()
                            .putBoolean("is_popup_app_rater", false).apply();
                    if (!PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("is_disable_app_rater", false)) {
                        AppRater appRater = new AppRater(this);
                        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_disable_app_rater", false))
                        {
                            // Each pass increments the stored launch counter by one, starting from
                            // 0 when the key is absent.
                            long launchCount = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getLong("app_rater_launch_count", 0);
                            launchCount++;
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putLong("app_rater_launch_count", launchCount).apply();
                            long firstLaunch = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getLong("app_rater_date_first_launch", 0);
                            // The first-launch timestamp is recorded only when none is stored
                            // (value 0), so later passes compare against the original time.
                            if (firstLaunch == 0) {
                                firstLaunch = System.currentTimeMillis();
                                PreferenceManager.getDefaultSharedPreferences(this).edit()
                                        .putLong("app_rater_date_first_launch", firstLaunch).apply();
                            }
                            // Negative remote values are clamped to 1; zero is kept and means no
                            // wait. Example: days 3 and launches 5 show the dialog once the
                            // counter reaches 5 and now is at least firstLaunch plus 259200000 ms.
                            long daysUntilPrompt = FirebaseRemoteConfig.getInstance().getLong("app_rater_days_until_prompt");
                            if (daysUntilPrompt < 0) {
                                daysUntilPrompt = 1;
                            }
                            long launchesUntilPrompt = FirebaseRemoteConfig.getInstance().getLong("app_rater_launches_until_prompt");
                            if (launchesUntilPrompt < 0) {
                                launchesUntilPrompt = 1;
                            }
                            if (launchCount >= launchesUntilPrompt) {
                                if (System.currentTimeMillis() >= firstLaunch +
                                        TimeUnit.DAYS.toMillis(daysUntilPrompt)) {
                                    final AlertDialog.Builder builder =
                                            new AlertDialog.Builder(this);
                                    // Not cancelable, so the dialog closes only through the rate
                                    // or not-now buttons.
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.apprater_rate_this_app));
                                    builder.setMessage(R.string.apprater_5_star_rating);
                                    builder.setPositiveButton(R.string.apprater_rate,
                                            new RateButtonListener(appRater, 0));
                                    DismissButtonListener notNowListener = new DismissButtonListener();
                                    builder.setNegativeButton(R.string.apprater_not_now, notNowListener);
                                    // The dialog is stored on appRater before it is shown.
                                    appRater.dialog = builder.create();
                                    appRater.dialog.show();
                                }
                            }
                        }
                    }
                }

                // Arms the exit window: a second back press within 3000 ms exits, after that the
                // flag resets and the next press starts over.
                readyToExit = true;
                new Handler(Looper.getMainLooper()).postDelayed(() -> readyToExit = false, 3000);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate and setContentView so the inflated views use it.
        ActivityUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBarLayout = findViewById(R.id.appbar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support ActionBar exists only after setSupportActionBar, so this must follow the
        // previous line.
        drawerToggle = getSupportActionBar();
        // Toolbar taps go to ClickDispatcher with defaultCode (0).
        toolbar.setOnClickListener(new ClickDispatcher(this, defaultCode));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer and syncState draws the indicator that matches the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //navigation header image
        try {
            View headerView = navigationView.getHeaderView(0);
            if (headerView != null) {
                ImageView headerImg = headerView.findViewById(R.id.headerBgImage);
                String imgUrl = FirebaseRemoteConfig.getInstance().getString("app_menu_header_image_url");
                // Glide accepts either a resource Integer or a URL String, hence Object: an empty
                // remote URL gives the bundled header drawable, otherwise the URL is loaded with
                // that drawable as the error image.
                Object headerSource = TextUtils.isEmpty(imgUrl) ? Integer.valueOf(R.drawable.header) : imgUrl;
                Glide.with(this).load(headerSource)
                        .placeholder(R.color.drawer_header_image_placeholder)
                        .error(R.drawable.header)
                        .into(headerImg);
            }
        } catch (Exception ignored) {
        }

        //restore the last selected item, home by default
        navigateToItem(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("navigation_selected_item", R.id.navigation_home));

        // The stored selection is then reset to home, so after onCreate it reads home until the
        // user picks another section.
        AppPrefs.setNavigationSelectedItem(this, R.id.navigation_home);
        // Banners are requested after navigation setup; each load method returns early for premium
        // users.
        loadTopBanner();
        loadBottomBanner();
        // At creation an interstitial is loaded only when this remote flag is true.
        if (FirebaseRemoteConfig.getInstance().getBoolean("load_interstitial_ad_main_activity")) {
            loadInterstitial(this);
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Menu items inflated here are tinted or hidden in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_main, menu); //main

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public final void onDestroy() {
        // Unregisters the listener added in onResume, then releases banners and the Facebook
        // interstitial before super.onDestroy.
        AppPrefs.unregisterPreferenceListener(this, lifecycleCallback);
        destroyTopAds();
        destroyBottomAds();
        //interstitial
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // AdMob banners are paused and resumed in onResume instead of being destroyed.
        if (this.admobBannerTop != null) {
            this.admobBannerTop.pause();
        }
        if (this.admobBannerBottom != null) {
            this.admobBannerBottom.pause();
        }

        // An ironSource banner slot is destroyed on pause rather than paused, because only the
        // AdMob views get pause and resume calls here.
        if ("ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity_top"))) {
            destroyTopAds();
        }

        if ("ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity"))) {
            destroyBottomAds();
        }

        super.onPause();
        // IronSource gets its own pause notice after the activity's pause.
        IronSource.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Both search entries and the favorite entry are tinted when present; the favorite is also
        // hidden on this screen.
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        if (itemSearch != null) {
            ActivityUtils.tintMenuItem(this, itemSearch);
        }

        itemSearch = menu.findItem(R.id.action_search_view);
        if (itemSearch != null) {
            ActivityUtils.tintMenuItem(this, itemSearch);
        }

        MenuItem actionFavorite = menu.findItem(R.id.action_favorite);
        if (actionFavorite != null) {
            actionFavorite.setVisible(false);
            ActivityUtils.tintMenuItem(this, actionFavorite);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public final void onRestart() {
        super.onRestart();

        // Unless skipped, DispatchRunnable with code 7 runs after the delay from AppConfigs.
        // Handler() binds to the calling thread's looper, which is the main thread here, and
        // MILLISECONDS.toMillis returns the value unchanged.
        if (!skipRestartAd) {
            long displayAfterMillis = AppConfigs.getOnShowBannerDelayMillis();
            Handler handler = new Handler();
            handler.postDelayed(new DispatchRunnable(this, 7), TimeUnit.MILLISECONDS.toMillis(displayAfterMillis));
        }

        // A ready interstitial is shown only when AppConfigs allows it on restart and
        // AppLifecycleObserver reports the app in the foreground; otherwise a new one may be
        // loaded.
        if (hasInterstitialReady() && AppConfigs.shouldShowInterstitialOnRestart()
                && AppLifecycleObserver.isInForeground) {
            showInterstitial(this);
        } else {
            // With the remote flag on, a load runs unless skipRestartAd is set, and the flag is
            // cleared either way so only one restart is skipped.
            if (FirebaseRemoteConfig.getInstance().getBoolean("load_interstitial_ad_on_restart")) {
                if (!skipRestartAd) {
                    loadInterstitial(this);
                }
                skipRestartAd = false;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered on every resume; onDestroy is where it is removed.
        AppPrefs.registerPreferenceListener(this, lifecycleCallback);
        if (this.admobBannerTop != null) {
            this.admobBannerTop.resume();
        }
        if (this.admobBannerBottom != null) {
            this.admobBannerBottom.resume();
        }

        // IronSource is told about the resume after the AdMob banners.
        IronSource.onResume(this);
        // Reapplies Remote Config visibility, titles and icons to the drawer items.
        updateNavigationMenu();
        // Clears the skip flag on every resume, after onRestart has already read it in the same
        // return to the foreground.
        skipRestartAd = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // No local handling; every option goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells NavigationView the item counts as selected.
        navigateToItem(item.getItemId());
        return true;
    }


    /**
     * Closes the drawer, then reuses a fragment already registered under the tag "frag" plus the
     * item ID or creates one. Fragment items store the selection in AppPrefs and update
     * homeSelected; action items (theme, rate, share, settings) leave homeSelected unchanged and,
     * unless a fragment with their tag exists, cause no transaction.
     */
    public final void navigateToItem(int navigationItem) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem navigationMenuItem = navigationView.getMenu().findItem(navigationItem);

        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragTag = "frag" + navigationItem;
        Fragment fragment = fragmentManager.findFragmentByTag(fragTag);


        // Only this branch sets homeSelected to true; every other fragment branch sets it false.
        if (navigationItem == R.id.navigation_home) {
            if (fragment == null) {
                fragment = new TabPagerFragment();
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_home);
            homeSelected = true;
        } else if (navigationItem == R.id.navigation_bookmarks) {
            if (fragment == null) {
                Bundle fragmentArguments = new Bundle();
                // The bookmarks list gets a "position" argument of 2; a reused fragment keeps its
                // existing arguments.
                fragmentArguments.putInt("position", 2);
                fragment = new EntryListFragment();
                fragment.setArguments(fragmentArguments);
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_bookmarks);
            homeSelected = false;

        } else if (navigationItem == R.id.navigation_mav) {
            if (fragment == null) {
                fragment = new MavTabsFragment();
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_mav);
            homeSelected = false;

        } else if (navigationItem == R.id.navigation_mic) {
            if (fragment == null) {
                fragment = new MicTabsFragment();
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_mic);
            homeSelected = false;

        } else if (navigationItem == R.id.navigation_mub) {
            if (fragment == null) {
                fragment = new MubTabsFragment();
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_mub);
            homeSelected = false;

        } else if (navigationItem == R.id.navigation_muv) {
            if (fragment == null) {
                fragment = new MuvTabsFragment();
            }
            AppPrefs.setNavigationSelectedItem(this, R.id.navigation_muv);
            homeSelected = false;

        } else if (navigationItem == R.id.navigation_theme) {
            //change theme
            ThemeDialogFragment themeDialogFragment = new ThemeDialogFragment();
            // Shown as a dialog under the tag "theme" without touching the content frame.
            themeDialogFragment.show(getSupportFragmentManager(), "theme");

        } else if (navigationItem == R.id.navigation_rate_app) {
            //rate app
            try {
                // Opens the store page through a market URI; any failure, such as no app handling
                // it, is swallowed and nothing happens.
                final String urlRate = String.format("market://details?id=%s",
                        AppConfigs.getAppPackageName());
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRate));
                startActivity(rateIntent);
            } catch (Exception e) {
            }

        } else if (navigationItem == R.id.navigation_share_app) {
            //share app
            Bundle shareBundle = ActivityUtils.createShareBundle(null,
                    getString(R.string.app_name),
                    String.format("https://play.google.com/store/apps/details?id=%s",
                            AppConfigs.getAppPackageName()), "",
                    "", "");
            ShareTarget initialShareTarget = ShareTarget.valueOf(ShareTarget.ANDROID.name());
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.shareTo(this, shareBundle, initialShareTarget);

        } else if (navigationItem == R.id.navigation_settings) {
            //change settings
            try {
                // Failures to start SettingsActivity are swallowed.
                startActivity(new Intent(this, SettingsActivity.class));
            } catch (Exception e) {
            }

        }

        // Replace swaps the content frame to this fragment and tags it so the next navigateToItem
        // call with the same item finds and reuses it.
        if (fragment != null) {

            //navigate to fragment
            fragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.content_frame, fragment, fragTag)
                    .commit();

            //set navigation menu active item
            String actionBarTitle = getString(R.string.app_name);
            if (navigationMenuItem != null) {
                // Home keeps the app name as title; the listed sections use their menu item's
                // title, which may include the combined title from updateNavigationMenu.
                if (navigationItem == R.id.navigation_bookmarks
                        || navigationItem == R.id.navigation_mav
                        || navigationItem == R.id.navigation_mic
                        || navigationItem == R.id.navigation_mub
                        || navigationItem == R.id.navigation_muv
                ) {
                    actionBarTitle = String.valueOf(navigationMenuItem.getTitle());
                }
                // Checks the menu item so the drawer shows the active section.
                navigationMenuItem.setChecked(true);
            }

            //set title
            if (drawerToggle != null) {
                // An empty title leaves the current one; the subtitle is always cleared.
                if (!TextUtils.isEmpty(actionBarTitle)) {
                    drawerToggle.setTitle(actionBarTitle);
                }
                drawerToggle.setSubtitle("");
            }

            // The app bar is expanded after each switch so a collapsed toolbar from the previous
            // section is shown again.
            expandAppBar();
        }
    }
}
