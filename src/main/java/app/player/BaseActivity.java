package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ui.base.ShareDialogFragment;
import share.ShareTarget;

/**
 * Base of the post players and module web screens: the post bundle ("i_bundle"), the back-to-home
 * flag ("is_go_home"), the bottom banner and the interstitial of the network the caller names
 * ("admob", "facebook", "ironSource" or "startIO"), and the share buttons of the end overlay.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Index of the chosen server, shared by every player screen. */
    public static int selectedServerIndex;

    public Bundle extras;
    public boolean navigateHomeOnBack;
    public boolean isFullscreen;
    public boolean isServerSwitching;
    public boolean isPaused;
    public boolean isAdHidden;
    public int savedSystemUiVisibility;
    public int savedNavigationBarColor;
    public int savedOrientation;
    public Handler refreshHandler;

    public String bannerNetwork;
    public AdView adMobView;
    public com.facebook.ads.AdView facebookAdView;
    public IronSourceBannerLayout ironSourceBanner;
    public Banner startAppBanner;
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public StartAppAd startAppInterstitial;

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = savedInstanceState != null ? savedInstanceState.getBundle("i_bundle") : getIntent().getBundleExtra("i_bundle");
        if (extras == null) extras = new Bundle();
        navigateHomeOnBack = getIntent().getBooleanExtra("is_go_home", false);
        setContentView(getLayoutId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("i_bundle", extras);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (refreshHandler != null) refreshHandler.removeCallbacksAndMessages(null);
        destroyBannerAds();
        super.onDestroy();
    }

    /** Opens the main screen on top of a cleared task and closes the given one. */
    public void navigateHome(Activity activity) {
        activity.startActivity(new Intent(activity, MyMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
        ActivityUtils.applyExitTransition(activity);
    }

    /** Share buttons of the end-of-video overlay. */
    public void onClickModuleButton(View view) {
        ShareTarget target = view.getId() == R.id.share_telegram ? ShareTarget.TELEGRAM
                : view.getId() == R.id.share_twitter ? ShareTarget.TWITTER : null;
        if (target == null) return;
        Bundle share = ActivityUtils.createShareBundle(extras.getString("post_id", null), extras.getString("title"),
                extras.getString("b_url"), extras.getString("thumb"), extras.getString("b_url"), getString(R.string.scheme_my_app));
        new ShareDialogFragment().shareTo(this, share, target);
    }

    /** True when the value names a banner network the app serves. */
    public static boolean isFullscreenAd(String network) {
        return "admob".equals(network) || "facebook".equals(network) || "ironSource".equals(network) || "startIO".equals(network);
    }

    /** Loads the network's banner into the bottom slot; nothing for premium users or when not enabled. */
    public void showBannerAd(String network, boolean enabled) {
        destroyBannerAds();
        if (!isFullscreen) bannerNetwork = network;
        if (!enabled || isFinishing() || AppPrefs.hasPremiumAccess(this) || AppPrefs.isTemporaryHideAd(this)) return;
        switch (network) {
            case "admob" -> {
                adMobView = new AdView(this);
                AdDisplayHelper.showAdmobBanner(this, adMobView, AppConfigs.getAdmobBannerId(), true);
            }
            case "facebook" -> {
                facebookAdView = new com.facebook.ads.AdView(this, AppConfigs.getFacebookBannerId(),
                        ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                AdDisplayHelper.showFacebookBanner(this, facebookAdView, true);
            }
            case "ironSource" -> {
                ironSourceBanner = IronSource.createBanner(this, ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                AdDisplayHelper.showIronSourceBanner(this, ironSourceBanner, AppConfigs.getIronSourceBannerId(), true);
            }
            case "startIO" -> {
                startAppBanner = new Banner(this);
                AdDisplayHelper.showStartAppBanner(this, startAppBanner, true);
            }
            default -> { }
        }
    }

    public void hideBannerAd() {
        View slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.setVisibility(View.GONE);
    }

    /** Shows again the banner of the network last chosen outside fullscreen. */
    public void restoreBanner() {
        View slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.setVisibility(View.VISIBLE);
        if (bannerNetwork != null) showBannerAd(bannerNetwork, isFullscreenAd(bannerNetwork));
    }

    public void destroyIronSourceBanner() {
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }
    }

    public void destroyBannerAds() {
        if (adMobView != null) {
            adMobView.destroy();
            adMobView = null;
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        startAppBanner = null;
        destroyIronSourceBanner();
        RelativeLayout slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.removeAllViews();
    }

    /** Starts the IronSource SDK again (after a restart) when it is the network given. */
    public void initIronSource(String network) {
        if ("ironSource".equals(network)) IronSource.init(this, getString(R.string.ironsource_app_key));
    }

    public boolean isInterstitialReady(String network) {
        return switch (network) {
            case "admob" -> admobInterstitial != null;
            case "facebook" -> facebookInterstitial != null && facebookInterstitial.isAdLoaded();
            case "ironSource" -> IronSource.isInterstitialReady();
            case "startIO" -> startAppInterstitial != null && startAppInterstitial.isReady();
            default -> false;
        };
    }

    /** Loads the network's interstitial unless one is ready or the user has premium. */
    public void loadInterstitial(Activity activity, String network) {
        if (AppPrefs.hasPremiumAccess(activity) || isInterstitialReady(network)) return;
        switch (network) {
            case "admob" -> InterstitialAd.load(activity, AppConfigs.getAdmobInterstitialId(), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            admobInterstitial = ad;
                            AppPrefs.markInterstitialAdLoaded(activity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            admobInterstitial = null;
                            AppPrefs.markInterstitialAdFailed(activity);
                        }
                    });
            case "facebook" -> {
                if (facebookInterstitial != null) facebookInterstitial.destroy();
                facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, AppConfigs.getFacebookInterstitialId());
                AdDisplayHelper.loadFacebookInterstitial(activity, facebookInterstitial);
            }
            case "ironSource" -> AdDisplayHelper.loadIronSourceInterstitial(activity);
            case "startIO" -> {
                startAppInterstitial = new StartAppAd(activity);
                AdDisplayHelper.loadStartAppInterstitial(activity, startAppInterstitial);
            }
            default -> { }
        }
    }

    /** Shows the network's interstitial when one is ready; true when it was shown. */
    public boolean tryShowInterstitial(Activity activity, String network) {
        if (!isInterstitialReady(network)) return false;
        switch (network) {
            case "admob" -> {
                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AppPrefs.markInterstitialAdClosed(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AppPrefs.markInterstitialAdClosed(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        admobInterstitial = null;
                        AppPrefs.markInterstitialAdOpened(activity);
                    }
                });
                admobInterstitial.show(activity);
                return true;
            }
            case "facebook" -> {
                return AdDisplayHelper.showFacebookInterstitial(activity, facebookInterstitial);
            }
            case "ironSource" -> {
                return AdDisplayHelper.showIronSourceInterstitial(activity);
            }
            default -> {
                return AdDisplayHelper.showStartAppInterstitial(activity, startAppInterstitial);
            }
        }
    }
}
