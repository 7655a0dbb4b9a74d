/*
 * Hosts the entry search fragment under a toolbar with a search view and a bottom banner ad.
 * onCreate installs the toolbar, adds the fragment on first creation (with the "i_bundle"
 * arguments when present), then calls loadBanner. loadBanner picks one of four banner networks
 * from remote config after destroyBanners has emptied the container. Pause, resume and destroy
 * handle whichever banner exists, and onRestart posts a delayed reload on bannerHandler, whose
 * pending reloads onDestroy clears.
 */
package com.jalnenex.app.ui.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.ads.banner.Banner;

import app.listeners.UpdateBaseActivity;
import app.ui.entries.EntrySearchFragment;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;

import java.util.concurrent.TimeUnit;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class EntrySearchActivity extends UpdateBaseActivity {

    public static final int DEFAULT_FLAG = 0;

    public com.google.android.gms.ads.AdView admobBannerView;
    public com.ironsource.mediationsdk.IronSourceBannerLayout ironSourceBanner;
    public com.facebook.ads.AdView facebookBannerView;
    public com.startapp.sdk.ads.banner.Banner startAppBanner;

    /**
     * Held in a field so onDestroy can drop a reload posted by onRestart that has not run yet;
     * otherwise that reload could build a banner after the activity is gone.
     */
    private final Handler bannerHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The search fragment is added only on first creation; after recreation the
        // FragmentManager restores it.
        if (savedInstanceState == null) {
            final EntrySearchFragment mFragment;

            final Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                Bundle args = intent.getBundleExtra("i_bundle");
                // No extras, a missing "i_bundle" or an empty one all lead to a fragment with no
                // arguments; only a non-empty bundle is passed on.
                if (args != null && !args.isEmpty()) {
                    mFragment = new EntrySearchFragment();
                    mFragment.setArguments(args);
                } else {
                    mFragment = null;
                }
            } else {
                mFragment = null;
            }
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.disallowAddToBackStack();
            // The fragment is added without a tag, so it can be found only by its container id.
            ft.add(R.id.content_frame, mFragment != null ?
                mFragment : new EntrySearchFragment(), null);
            ft.commit();
        }

        // show banner ad
        loadBanner();
    }

    /**
     * Releases whichever banner exists and empties bannerLayoutBottom; loadBanner calls it first.
     */
    public final void destroyBanners() {
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
            facebookBannerView = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Subscribers get no banner, and a config value matching none of the cases leaves
     * bannerLayoutBottom empty. Each network reads its own "entry_search" remote config key and
     * falls back to the AppConfigs default id when that is empty. Every helper call here passes
     * true, where the detail screen passes false.
     */
    public final void loadBanner() {
        destroyBanners();
        if (!AppPrefs.hasSubscription(this)) {
            String mBanner = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_search");
            switch (mBanner) {
                case "admob":
                    admobBannerView = new com.google.android.gms.ads.AdView(this);
                    String mAdmobBannerId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_entry_search");
                    String mAdmobBannerId2 = TextUtils.isEmpty(mAdmobBannerId) ? AppConfigs.getAdmobBannerId() : mAdmobBannerId;
                    AdDisplayHelper.showAdmobBanner(this, admobBannerView, mAdmobBannerId2, true);
                    break;

                case "facebook":
                    String mBannerId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_entry_search");
                    String mBannerId2 = TextUtils.isEmpty(mBannerId) ? AppConfigs.getFacebookBannerId() : mBannerId;
                    // Tablets get the 90-tall Facebook banner; phones get the 50-tall one.
                    AdSize mAdSize = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerView = new com.facebook.ads.AdView(this, mBannerId2, mAdSize);
                    AdDisplayHelper.showFacebookBanner(this, facebookBannerView, true);
                    break;

                case "ironSource":
                    String mIronSourceBannerId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_entry_search");
                    String mIronSourceBannerId2 = TextUtils.isEmpty(mIronSourceBannerId) ? AppConfigs.getIronSourceBannerId() : mIronSourceBannerId;
                    ISBannerSize mIsBannerSize = ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER;
                    ironSourceBanner = IronSource.createBanner(this, mIsBannerSize);
                    AdDisplayHelper.showIronSourceBanner(this, ironSourceBanner, mIronSourceBannerId2, true);
                    break;
                case "startIO":
                    startAppBanner = new Banner(this);
                    AdDisplayHelper.showStartAppBanner(this, startAppBanner, true);
                    break;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The exit animation is overridden after super.onBackPressed has started finishing the
        // activity.
        super.onBackPressed();

        // override activity back transition animation
        ActivityUtils.applyExitTransition(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Pending reloads are removed first, so none can run after the banners below are
        // destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
        destroyBanners();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
        }

        // An ironSource banner is destroyed on pause and comes back only through the delayed
        // reload in onRestart.
        String enabled = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_search");
        if ("ironSource".equals(enabled)) {
            destroyBanners();
        }

        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_view);
        if (searchMenuItem != null) {
            // The search view is set up each time the menu is prepared, not once when it is
            // inflated.
            ActivityUtils.setupSearchView(this, searchMenuItem);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // The delay comes from AppConfigs and is used as milliseconds unchanged.
        long timeInMillis = AppConfigs.getOnShowBannerDelayMillis();

        // reload the banner once the delay has passed
        bannerHandler.postDelayed(
            () -> loadBanner(), TimeUnit.MILLISECONDS.toMillis(timeInMillis)
        );
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (startAppBanner != null) {
            startAppBanner.showBanner();
        }

        // ironSource is told of the resume after the superclass has handled it.
        IronSource.onResume(this);
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return EntrySearchActivity.class;
    }
}
