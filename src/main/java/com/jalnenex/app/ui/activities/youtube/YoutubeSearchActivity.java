/*
 * Hosts the YouTube search screen: on first creation it puts a YoutubeSearchFragment in the
 * content frame. Unless the user has a subscription, it loads an interstitial and a bottom banner
 * from the ad network named by Firebase Remote Config. showInterstitialAd reads the same
 * interstitial key that onCreate used for loading, and onBackPressed and onRestart call it to
 * display that ad. The ad objects held in fields are shared across the lifecycle: banners are
 * paused and resumed with the activity, and all of them are released in onDestroy. The options
 * menu sets up a search view and a terms item that opens the legal documents dialog.
 */
package com.jalnenex.app.ui.activities.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import app.ui.base.LegalDocsFragment;

import app.ui.fragments.YoutubeSearchFragment;

import app.listeners.UpdateBaseActivity;

import app.player.PreferenceChangeListener;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ActivityUtils;
import ads.AdDisplayHelper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import youtube.ui.SearchAdLoadCallback;

public class YoutubeSearchActivity extends UpdateBaseActivity {
    public AdView facebookBannerAd;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.AdView admobBannerView;
    /**
     * Registered on every onResume and unregistered in onDestroy.
     */
    public final PreferenceChangeListener adStateListener = new PreferenceChangeListener(this, 2);
    /**
     * showInterstitialAd uses this only when it is non-null. In this class it is only ever
     * cleared, which happens once the ad has shown.
     */
    public InterstitialAd admobInterstitial;
    public final StartAppAd startAppAd = new StartAppAd(this);
    public Banner startAppBanner;
    /**
     * Taken from the launching intent on fresh creation so that onCreate can skip requesting a
     * second interstitial. It is reset to false right after that decision.
     */
    public boolean interstitialLoaded;
    /**
     * Becomes true on the first back press, before the interstitial decision, and stays true while
     * the activity lives.
     */
    public boolean backPressed = false;
    public IronSourceBannerLayout ironSourceBanner;

    /**
     * Returns true only when a show was requested from the network chosen by remote config. For
     * startIO and facebook it returns the result of their own show call. Callers use false to mean
     * no ad is covering the screen.
     */
    public final boolean showInterstitialAd() {
        boolean didRequestShow = false;
        // An empty or unrecognised value matches no case, so nothing is shown and false is
        // returned.
        String defBidType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_youtube_search");
        switch (defBidType) {
            case "startIO":
                if (startAppAd != null && startAppAd.isReady()) {
                    didRequestShow = AdDisplayHelper.showStartAppInterstitial(this, startAppAd);
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // The placement name comes from remote config first and falls back to the
                    // value in AppConfigs.
                    String instance = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_youtube");
                    if (TextUtils.isEmpty(instance)) {
                        instance = AppConfigs.getIronSourceInterstitialId();
                    }
                    if (!TextUtils.isEmpty(instance)) {
                        IronSource.showInterstitial(instance);
                    } else {
                        // With both sources empty, ironSource shows its default placement.
                        IronSource.showInterstitial();
                    }
                    // Counted as shown as soon as the call is made, because
                    // IronSource.showInterstitial returns no result.
                    didRequestShow = true;
                }
                break;
            case "admob":
                if (admobInterstitial != null) {
                    // The callback is set before show so that this display's outcome is recorded.
                    // Dismissal and failure both mark the ad closed, so AppPrefs is not left in
                    // the opened state when showing fails.
                    admobInterstitial.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AppPrefs.markInterstitialAdClosed(YoutubeSearchActivity.this);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AppPrefs.markInterstitialAdClosed(YoutubeSearchActivity.this);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing the reference means a later call skips admob and
                                    // returns false until another ad object is assigned, so the
                                    // same ad is not shown twice.
                                    admobInterstitial = null;
                                    AppPrefs.markInterstitialAdOpened(YoutubeSearchActivity.this);
                                }
                            });
                    admobInterstitial.show(YoutubeSearchActivity.this);
                    didRequestShow = true;
                }
                break;
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    didRequestShow = facebookInterstitial.show();
                }
                break;
        }
        return didRequestShow;
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return YoutubeSearchActivity.class;
    }

    @Override
    public final void onBackPressed() {
        backPressed = true;
        // With the back interstitial enabled, the back press is not passed to super when a show
        // was requested, so the activity stays open behind the ad. In every other case it closes
        // with the exit transition.
        boolean interstitialState = AppConfigs.isBackInterstitialEnabled();
        if (interstitialState) {
            if (!showInterstitialAd()) {
                super.onBackPressed();
                ActivityUtils.applyExitTransition(this);
            }
        } else {
            super.onBackPressed();
            ActivityUtils.applyExitTransition(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Only on fresh creation. After recreation the FragmentManager restores the existing
        // fragment, and the intent flag is not read again, so interstitialLoaded stays false and
        // an ad is requested.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            if ((i != null) && (i.getExtras() != null)) {
                Bundle args = i.getBundleExtra("i_bundle");
                // A launch bundle with is_interstitial_loaded true skips the interstitial load
                // below. A missing bundle or key counts as false.
                interstitialLoaded = (args != null) && args.getBoolean("is_interstitial_loaded", false);
            }
            FragmentManager fm = getSupportFragmentManager();
            YoutubeSearchFragment fragment = new YoutubeSearchFragment();
            fm.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.content_frame, fragment, null)
                    .commit();
        }

        // The network is picked by its own config key here, but showInterstitialAd later reads
        // that same key, so the ad loaded is the one it tries to show.
        if (!AppPrefs.hasSubscription(this) && !interstitialLoaded) {
            String defBidType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_youtube_search");
            switch (defBidType) {
                case "startIO":
                    if (startAppAd != null) {
                        AdDisplayHelper.loadStartAppInterstitial(this, startAppAd);
                    }
                    break;
                case "ironSource":
                    AdDisplayHelper.loadIronSourceInterstitial(this);
                    break;
                case "admob":
                    String admobInterstitialId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_youtube");
                    if (TextUtils.isEmpty(admobInterstitialId)) {
                        admobInterstitialId = AppConfigs.getAdmobInterstitialId();
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The loaded ad is handed to SearchAdLoadCallback together with this activity.
                    // Like the other ids, the unit id falls back to AppConfigs when the remote
                    // value is empty.
                    InterstitialAd.load(this, admobInterstitialId, adRequest, new SearchAdLoadCallback(YoutubeSearchActivity.this));
                    break;
                case "facebook":
                    if (facebookInterstitial != null) {
                        // Any earlier facebook interstitial is destroyed before the field is
                        // replaced, so it is not left alive once nothing refers to it.
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String facebookInterstitialId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_youtube");
                    if (TextUtils.isEmpty(facebookInterstitialId)) {
                        facebookInterstitialId = AppConfigs.getFacebookInterstitialId();
                    }
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookInterstitialId);
                    AdDisplayHelper.loadFacebookInterstitial(this, facebookInterstitial);
                    break;
            }
        } else {
            // Reached for subscribers and when the launcher already had an interstitial. Resetting
            // the flag means it suppresses the load only for this creation.
            interstitialLoaded = false;
        }

        // Banners are chosen by a separate config key from interstitials, so the two can come from
        // different networks.
        if (!AppPrefs.hasSubscription(this)) {
            String defBidType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_youtube_search");
            switch (defBidType) {
                case "startIO":
                    startAppBanner = new Banner(this);
                    AdDisplayHelper.showStartAppBanner(this, startAppBanner, true);
                    break;
                case "ironSource":
                    String ironSourceBannerId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_youtube_search");
                    if (TextUtils.isEmpty(ironSourceBannerId)) {
                        ironSourceBannerId = AppConfigs.getIronSourceBannerId();
                    }
                    // Tablets get the LARGE ironSource size and phones get BANNER. Facebook below
                    // likewise uses a height of 90 on tablets and 50 on phones.
                    ironSourceBanner = IronSource.createBanner(this, ActivityUtils.isTablet(this) ?
                            ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplayHelper.showIronSourceBanner(this, ironSourceBanner, ironSourceBannerId, true);
                    break;
                case "admob":
                    admobBannerView = new com.google.android.gms.ads.AdView(this);
                    String admobBannerId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_youtube_search");
                    if (TextUtils.isEmpty(admobBannerId)) {
                        admobBannerId = AppConfigs.getAdmobBannerId();
                    }
                    AdDisplayHelper.showAdmobBanner(this, admobBannerView, admobBannerId, true);
                    break;
                case "facebook":
                    String facebookBannerId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_youtube_search");
                    if (TextUtils.isEmpty(facebookBannerId)) {
                        facebookBannerId = AppConfigs.getFacebookBannerId();
                    }
                    AdSize fbAdSize = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerAd = new AdView(this, facebookBannerId, fbAdSize);
                    AdDisplayHelper.showFacebookBanner(this, facebookBannerAd, true);
                    break;
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Runs before super.onDestroy so that each ad object created in onCreate is destroyed
        // while the activity still exists. The banner container is then emptied of any views the
        // display helpers added.
        AppPrefs.unregisterPreferenceListener(this, adStateListener);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_youtube_terms) {
            LegalDocsFragment.newInstance(false).show(getSupportFragmentManager(), "legalDocsFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // The AdMob banner is paused and the StartApp banner hidden while the screen is not
        // visible. onResume reverses both, and ironSource is given the same pause/resume lifecycle
        // calls.
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
        }
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the search view is set up again on every
        // refresh. The terms item is forced visible whatever its menu resource default.
        MenuItem searchItem = menu.findItem(R.id.action_search_view);
        if (searchItem != null) {
            ActivityUtils.setupSearchView(this, searchItem);
        }
        MenuItem termsItem = menu.findItem(R.id.menu_youtube_terms);
        if (termsItem != null) {
            termsItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Only when the app is in the foreground and the restart interstitial is enabled. The show
        // result is ignored because the activity stays open either way.
        if (AppLifecycleObserver.isInForeground && AppConfigs.isRestartInterstitialEnabled()) {
            showInterstitialAd();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // StartAppAd state is restored from the same bundle that onSaveInstanceState wrote it
        // into.
        if (startAppAd != null) {
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this, adStateListener);
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (startAppBanner != null) {
            startAppBanner.showBanner();
        }
        IronSource.onResume(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(outState);
        }
    }
}
