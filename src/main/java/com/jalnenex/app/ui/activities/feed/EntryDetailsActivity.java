/*
 * Shows one feed entry in a paged detail screen with a top banner ad and an optional interstitial.
 * onCreate reads the "i_bundle" extra, picks the action bar title and adds the pager fragment
 * tagged "viewpager". For users without a subscription whose caller has not already loaded an
 * interstitial, it then loads the top banner and preloads an interstitial for the network named by
 * AppConfigs. loadTopBanner and destroyBanners share the four banner fields, and the lifecycle
 * methods pause, resume, destroy or reload (after a delay on restart) whichever banner exists. A
 * back press goes first to the focused page's chromeClient, then may show the interstitial, and
 * only finishes the activity when neither takes it.
 */
package com.jalnenex.app.ui.activities.feed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.ads.AdSize;
import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import app.listeners.BannerDetailActivity;
import app.listeners.MultiPrefsChangeListener;
import app.listeners2.EntryDetailsAdLoadCallback;
import app.ui.base.ShareDialogFragment;
import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntryPagerFragment;
import web.AdLoadState;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ThreadPools;

import java.util.concurrent.TimeUnit;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class EntryDetailsActivity extends BannerDetailActivity {

    public static final int DEFAULT_FLAG = 0;
    /**
     * The "i_bundle" extra from the launching intent, or the "key_bundle" entry on recreation;
     * onClickButton reads its keys without a null check, so it must be set before a share button
     * is tapped.
     */
    public Bundle argsBundle;

    /**
     * loadTopBanner assigns only the one banner field that matches the configured network; the
     * other fields keep whatever they held before.
     */
    public com.google.android.gms.ads.AdView admobBannerView;
    public com.ironsource.mediationsdk.IronSourceBannerLayout ironSourceBanner;
    public com.facebook.ads.AdView facebookBannerView;
    public com.startapp.sdk.ads.banner.Banner startAppBanner;

    /**
     * Read by showInterstitial and nulled there once its ad has shown; this class never assigns
     * it, and onCreate only starts its load.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Created along with the activity, so the Start.io interstitial can be loaded in onCreate, and
     * its state rides in the activity's saved-state bundle.
     */
    public final StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Set to true when the back press was not consumed by the page's chromeClient, before any
     * interstitial is tried.
     */
    public boolean backPressed = false;
    /**
     * Comes from the "is_interstitial_loaded" intent extra; when true, onCreate skips its own
     * preload and then resets the flag to false.
     */
    public boolean interstitialLoaded;
    public ThreadPools adTracker;


    /**
     * Action bar title and subtitle; both are saved in onSaveInstanceState and read back in
     * onCreate.
     */
    public String mTop, subTop;

    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    public final MultiPrefsChangeListener resumeListener = new MultiPrefsChangeListener(this, 1);


    @Override
    public final int getLayoutResId() {
        return R.layout.activity_entry_details;
    }

    /**
     * Releases whichever banner exists and empties the top banner container. Called first in
     * loadTopBanner, from onDestroy, and from onPause when the network is ironSource.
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
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutTop);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Starts by clearing any earlier banner, so repeated calls (onCreate and the delayed reload
     * after onRestart) never stack views in bannerLayoutTop. Subscribers get no banner at all. A
     * remote config value that matches none of the four cases, including an empty one, leaves the
     * container empty. Each network's unit id has its own remote config key, with a fallback to
     * the AppConfigs default.
     */
    public final void loadTopBanner() {
        destroyBanners();
        if (!AppPrefs.hasSubscription(this)) {
            String mBanner = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_detail_top");
            switch (mBanner) {
                case "admob":
                    admobBannerView = new com.google.android.gms.ads.AdView(this);
                    String mAdmobBannerId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_entry_detail_top");
                    // Example: if "admob_banner_id_entry_detail_top" is empty, the id returned by
                    // AppConfigs.getAdmobBannerId() is used.
                    String mAdmobBannerId2 = TextUtils.isEmpty(mAdmobBannerId) ? AppConfigs.getAdmobBannerId() : mAdmobBannerId;
                    AdDisplayHelper.showAdmobBanner(this, admobBannerView, mAdmobBannerId2, false);
                    break;

                case "facebook":
                    String mBannerId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_entry_detail_top");
                    String mBannerId2 = TextUtils.isEmpty(mBannerId) ? AppConfigs.getFacebookBannerId() : mBannerId;
                    // Tablets get the 90-tall Facebook banner; phones get the 50-tall one.
                    AdSize mAdSize = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerView = new com.facebook.ads.AdView(this, mBannerId2, mAdSize);
                    AdDisplayHelper.showFacebookBanner(this, facebookBannerView, false);
                    break;

                case "ironSource":
                    String mIronSourceBannerId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_entry_detail");
                    String mIronSourceBannerId2 = TextUtils.isEmpty(mIronSourceBannerId) ? AppConfigs.getIronSourceBannerId() : mIronSourceBannerId;
                    // The same tablet check chooses ironSource's LARGE size over BANNER.
                    ISBannerSize mIsBannerSize = ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER;
                    ironSourceBanner = IronSource.createBanner(this, mIsBannerSize);
                    AdDisplayHelper.showIronSourceBanner(this, ironSourceBanner, mIronSourceBannerId2, false);
                    break;
                case "startIO":
                    // The Start.io banner takes no unit id; only the view is created and handed to
                    // the helper.
                    startAppBanner = new Banner(this);
                    AdDisplayHelper.showStartAppBanner(this, startAppBanner, false);
                    break;
            }
        }
    }

    /**
     * Returns true only when a show was started, so onBackPressed can keep the activity open
     * behind the ad. The network comes from AppConfigs.getDefaultInterstitialAdsEntryDetail, the
     * same source onCreate uses to preload. A network with nothing loaded, or an unknown type,
     * returns false.
     */
    public final boolean showInterstitial() {
        String mAdsType = AppConfigs.getDefaultInterstitialAdsEntryDetail();
        boolean adDisplayed = false;

        switch (mAdsType) {

            case "admob":
                if (admobInterstitial != null) {
                    // The callback is attached just before show(), so AppPrefs records the open,
                    // and records the close both on dismissal and on a failure to show.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        // Nulling admobInterstitial once shown makes later calls skip this branch
                        // until a new ad is assigned, so the same ad is never shown twice.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is show.
                            admobInterstitial = null;
                            AppPrefs.markInterstitialAdOpened(EntryDetailsActivity.this);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            AppPrefs.markInterstitialAdClosed(EntryDetailsActivity.this);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            AppPrefs.markInterstitialAdClosed(EntryDetailsActivity.this);

                        }
                    });
                    admobInterstitial.show(EntryDetailsActivity.this);
                    // Counts as displayed as soon as show() is called, without waiting for the ad
                    // to appear.
                    adDisplayed = true;
                }
                break;

            case "facebook":
                if (facebookInterstitial != null) {
                    if (facebookInterstitial.isAdLoaded()) {
                        // Facebook's own show() result is returned, so a failed show still lets
                        // the back press finish the activity.
                        adDisplayed = facebookInterstitial.show();
                    }
                }
                break;

            case "ironSource":
                // Readiness is checked through ironSource's static API. The placement id falls
                // back from remote config to AppConfigs, and if both are empty the overload
                // without a placement is used.
                if (IronSource.isInterstitialReady()) {
                    String mIronSourceInterstitialId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_entry_detail");
                    String mIronSourceInterstitialId2 = TextUtils.isEmpty(mIronSourceInterstitialId) ? AppConfigs.getIronSourceInterstitialId() : mIronSourceInterstitialId;

                    if (!TextUtils.isEmpty(mIronSourceInterstitialId2)) {
                        IronSource.showInterstitial(mIronSourceInterstitialId2);
                    } else {
                        IronSource.showInterstitial();
                    }
                    adDisplayed = true;
                }
                break;
            case "startIO":
                if (startAppAd != null) {
                    if (startAppAd.isReady()) {
                         adDisplayed = AdDisplayHelper.showStartAppInterstitial(this, startAppAd);
                    }
                }
                break;
        }
        return adDisplayed;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for these three request codes toggle the global refresh flag; any other
        // result just reaches the superclass.
        if (requestCode == 1000 ||
                requestCode == 1500 ||
                requestCode == 303) {

            AppPrefs.toggleGlobalRefresh(this);
        }
    }

    @Override
    public final void onBackPressed() {
        EntryDetailFragment focusedFragment = null;
        // Any exception in this lookup, such as a failed cast, leaves focusedFragment null, and
        // the back press then goes on as if no page were focused.
        try {
            ViewPager2 viewPager2 = findViewById(R.id.viewPager2);
            if (viewPager2 != null && viewPager2.getAdapter() != null) {
                int position = viewPager2.getCurrentItem();
                // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, e.g. "f3"
                // for id 3. The tag is looked up in the child fragment manager of the pager
                // fragment added in onCreate.
                String fm = "f" + viewPager2.getAdapter().getItemId(position);

                final Fragment page = (EntryPagerFragment) getSupportFragmentManager().findFragmentByTag("viewpager");
                if (page != null) {
                    focusedFragment = (EntryDetailFragment) page.getChildFragmentManager().findFragmentByTag(fm);
                }
            }
        } catch (Exception ignore) {}

        // True when the focused page's chromeClient consumed the back press; in that case nothing
        // else happens and the activity stays open.
        boolean isAdWebAd = false;
        if (focusedFragment != null) {
            final AdLoadState chromeClient = focusedFragment.chromeClient;
            if (chromeClient != null) {
                isAdWebAd = chromeClient.handleBackPressed();
            }
        }
        if (!isAdWebAd) {
            backPressed = true;

            // showing the interstitial, if 'showInterstitialOnBackPressed' is enabled.
            boolean interstitialDisplayed = false;
            if (AppConfigs.shouldShowInterstitialOnBackPressed()) {
                interstitialDisplayed = showInterstitial();
            }
            // When an interstitial started, the method returns without finishing, so the user
            // lands back on this screen after the ad, and the next back press runs this logic
            // again.
            if (interstitialDisplayed)
                return;

            // override activity back transition animation
            super.onBackPressed();
            // The exit animation is overridden after super.onBackPressed has started finishing the
            // activity.
            ActivityUtils.applyExitTransition(this);
        }
    }

    /**
     * Builds one share bundle from the entry's arguments (b_url is passed twice) and sends it
     * according to the tapped view's id. The four network buttons share directly through a fresh
     * ShareDialogFragment, while social_more shows the dialog itself so the user can choose. Any
     * other view id does nothing.
     */
    public void onClickButton(View view) {
        Bundle mBundle = ActivityUtils.createShareBundle(
                argsBundle.getString("post_id", null),
                argsBundle.getString("title"),
                argsBundle.getString("b_url"),
                argsBundle.getString("thumb_url"),
                argsBundle.getString("b_url"),
                getString(R.string.scheme_my_app));

        if (view.getId() == R.id.share_whatsapp) {
            // valueOf on a constant's own name() gives back that same constant, here WHATSAPP.
            share.ShareTarget mShareTarget = share.ShareTarget
                    .valueOf(share.ShareTarget.WHATSAPP.name());

            new ShareDialogFragment().shareTo(EntryDetailsActivity.this, mBundle, mShareTarget);

        } else if (view.getId() == R.id.share_facebook) {
            share.ShareTarget mShareTarget = share.ShareTarget
                    .valueOf(share.ShareTarget.FACEBOOK.name());

            new ShareDialogFragment().shareTo(EntryDetailsActivity.this, mBundle, mShareTarget);

        } else if (view.getId() == R.id.share_telegram) {
            share.ShareTarget mShareTarget = share.ShareTarget
                    .valueOf(share.ShareTarget.TELEGRAM.name());

            new ShareDialogFragment().shareTo(EntryDetailsActivity.this, mBundle, mShareTarget);

        } else if (view.getId() == R.id.share_twitter) {
            share.ShareTarget mShareTarget = share.ShareTarget
                    .valueOf(share.ShareTarget.TWITTER.name());

            new ShareDialogFragment().shareTo(EntryDetailsActivity.this, mBundle, mShareTarget);

        } else if (view.getId() == R.id.social_more) {
            ShareDialogFragment mFragment = ShareDialogFragment.newInstance(mBundle);
            mFragment.show(getSupportFragmentManager(), mFragment.getTag());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before any view is
        // inflated.
        ActivityUtils.applyTheme(this, false);

        super.onCreate(savedInstanceState);
        adTracker = new ThreadPools();

        // On tablets the screen can rotate to any orientation the sensor reports.
        if (ActivityUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // The pager fragment is added only on first creation; after recreation the FragmentManager
        // restores it, and adding it again would create a second one under the same tag.
        if (savedInstanceState == null) {
            final Intent i = getIntent();
            if (i != null && i.getExtras() != null) {
                argsBundle = i.getBundleExtra("i_bundle");
                interstitialLoaded = i.getBooleanExtra("is_interstitial_loaded", false);
                if (argsBundle != null) {
                    // The title prefers "cat_title", then "feed_title", and falls back to
                    // R.string.title_all when both are empty. subTop is set by the pager's page
                    // change (CallbackDispatcher 4) and restored.
                    mTop = getString(R.string.title_all);
                    if (!TextUtils.isEmpty(argsBundle.getString("cat_title"))) {
                        mTop = argsBundle.getString("cat_title");
                    } else if (!TextUtils.isEmpty(argsBundle.getString("feed_title"))) {
                        mTop = argsBundle.getString("feed_title");
                    }
                }
            }
            final EntryPagerFragment mFragment = new EntryPagerFragment();

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // The fragment is kept off the back stack, so back goes to onBackPressed's logic and
            // does not pop the pager.
            ft.disallowAddToBackStack();
            ft.add(R.id.entry_detail_viewpager_fragment, mFragment, "viewpager");
            ft.commit();
        } else {
            // On recreation interstitialLoaded is not restored and stays false. After a rotation,
            // for example, a user without a subscription gets a new interstitial preload.
            argsBundle = savedInstanceState.getBundle("key_bundle");
            mTop = savedInstanceState.getString("entry_detail_title");
            subTop = savedInstanceState.getString("entry_detail_sub_title");
        }

        // An empty title or subtitle leaves the action bar's current text in place.
        if (actionBar != null) {
            if (!TextUtils.isEmpty(mTop))
                actionBar.setTitle(mTop);
            if (!TextUtils.isEmpty(subTop))
                actionBar.setSubtitle(subTop);
        }

        // show banner ad
        loadTopBanner();

        final boolean isSubscriptionExpired = !AppPrefs.hasSubscription(this);

        // Preloads only for users without a subscription and only when the launcher did not
        // already load an ad. Otherwise the flag is set back to false.
        if (isSubscriptionExpired && !interstitialLoaded) {
            String mAdsType = AppConfigs.getDefaultInterstitialAdsEntryDetail();

            switch (mAdsType) {

                case "admob":
                    // The load result goes to EntryDetailsAdLoadCallback; this method does not set
                    // admobInterstitial itself.
                    String interstitialAdId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_entry_detail");
                    interstitialAdId = TextUtils.isEmpty(interstitialAdId) ? AppConfigs.getAdmobInterstitialId() : interstitialAdId;

                    final AdRequest adRequest = new AdRequest.Builder().build();

                    InterstitialAd.load(this, interstitialAdId, adRequest, new EntryDetailsAdLoadCallback(this));
                    break;

                case "facebook":
                    // Any earlier Facebook interstitial is released before the field is replaced
                    // with a new one.
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String facebookInterstitialId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_entry_detail");
                    facebookInterstitialId = TextUtils.isEmpty(facebookInterstitialId) ? AppConfigs.getFacebookInterstitialId() : facebookInterstitialId;
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookInterstitialId);
                    // Load a new interstitial.
                    AdDisplayHelper.loadFacebookInterstitial(this, facebookInterstitial);
                    break;

                case "ironSource":
                    AdDisplayHelper.loadIronSourceInterstitial(this);
                    break;

                case "startIO":
                    if (startAppAd != null) {
                        AdDisplayHelper.loadStartAppInterstitial(this, startAppAd);
                    }
                    break;
            }
        } else {
            interstitialLoaded = false;
        }
    }

    @Override
    public final void onDestroy() {
        // The listener is unregistered before the banners and the interstitial are released and
        // the superclass is destroyed.
        AppPrefs.unregisterPreferenceListener(this, resumeListener);

        destroyBanners();

        // Destroy interstitial view instances if not null
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // AdMob is paused and Start.io hidden, so both can resume in onResume. An ironSource
        // banner is instead destroyed outright when the config names ironSource, and it returns
        // only through the delayed reload in onRestart.
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
        }

        String enabled = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_detail_top");
        if ("ironSource".equals(enabled)) {
            destroyBanners();
        }

        super.onPause();
        // ironSource is told of the pause after the superclass has handled it.
        IronSource.onPause(this);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // TimeUnit.MILLISECONDS.toMillis leaves the value unchanged, so a configured 1500 waits
        // 1500 ms before loadTopBanner runs.
        long timeInMillis = AppConfigs.getOnShowBannerDelayMillis();

        // reload the banner once the delay has passed
        new Handler().postDelayed(
            () -> loadTopBanner(), TimeUnit.MILLISECONDS.toMillis(timeInMillis)
        );

        // The interstitial is tried on restart only while the app is in the foreground and the
        // config flag is on. Its result is ignored here.
        if (AppLifecycleObserver.isInForeground && AppConfigs.shouldShowInterstitialOnRestart()) {
            showInterstitial();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Start.io restores its interstitial state before the superclass restores the views.
        if (startAppAd != null) {
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered on every resume.
        AppPrefs.registerPreferenceListener(this, resumeListener);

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
        // These keys match the ones onCreate reads back on recreation.
        outState.putBundle("key_bundle", argsBundle);
        outState.putString("entry_detail_title", mTop);
        outState.putString("entry_detail_sub_title", subTop);
        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return EntryDetailsActivity.class;
    }
}
