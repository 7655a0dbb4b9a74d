/*
 * Shows one feed entry. The entry bundle comes from the launching intent or, after recreation,
 * from saved state, and on first creation an EntryDetailFragment is added with only the entry id.
 * The backdrop image is loaded from the bundle's thumbnail url. Unless the user has a
 * subscription, an interstitial was already loaded, or the launch is a go-home one, onCreate
 * starts loading an interstitial for the network named by AppConfigs; showInterstitial later shows
 * whichever one is ready, on restart and on back press. A preference listener is registered in
 * onResume and unregistered in onDestroy, and results with certain request codes refresh the
 * fragment.
 */
package com.jalnenex.app.ui.activities.feed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

import app.ui.entries.EntryDetailFragment;

import app.listeners.BannerDetailActivity;

import app.listeners2.EntryDetailAdLoadCallback;
import app.listeners2.PreferenceDispatchListener;

import app.ui.base.ShareDialogFragment;

import share.ShareTarget;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.AdDisplayHelper;
import ads.ActivityUtils;

public class EntryDetailActivity extends BannerDetailActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * Entry data read by onCreate, onClickButton and onSaveInstanceState. It stays null when
     * neither the intent nor saved state supplied it, and then no fragment is added and no
     * backdrop is loaded.
     */
    public Bundle entryBundle;
    /**
     * Read from the intent only and never saved, so after recreation it starts false. The else
     * branch of the ad block resets it to false whenever loading is skipped.
     */
    public boolean isInterstitialLoaded;
    /**
     * Saved and restored with the entry bundle. When true, no ad loads in onCreate and back press
     * calls goHome.
     */
    public boolean isGoHome;
    public final StartAppAd startAppAd = new StartAppAd(this);
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * showInterstitial shows this whenever it is non-null, and clears it once the ad appears so
     * the same ad is not shown twice.
     */
    public InterstitialAd admobInterstitial;
    /**
     * Set to true on each back press that does not go home, before the interstitial attempt.
     */
    public boolean backPressedAdPending = false;

    /**
     * A single instance, so the same object that onResume registers is the one onDestroy
     * unregisters.
     */
    public final PreferenceDispatchListener prefListener = new PreferenceDispatchListener(this, 0);


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The theme goes on before super.onCreate; the true argument differs from the settings
        // screen's call.
        ActivityUtils.applyTheme(EntryDetailActivity.this, true);

        super.onCreate(savedInstanceState);

        // Tablets follow the sensor in every orientation; on other devices the default orientation
        // is left as it is.
        if (ActivityUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // On recreation the fragment manager restores the existing fragment, so only the first
        // creation adds one.
        if (savedInstanceState != null) {
            entryBundle = savedInstanceState.getBundle("key_bundle");
            isGoHome = savedInstanceState.getBoolean("is_go_home", false);

        } else {
            Intent intent = getIntent();
            // check flags
            if (intent != null && intent.getExtras() != null) {
                entryBundle = intent.getBundleExtra("i_bundle");
                isGoHome = intent.getBooleanExtra("is_go_home", false);
                isInterstitialLoaded = intent.getBooleanExtra("is_interstitial_loaded", false);
            }

            // The fragment receives only entry_id, while the rest of the bundle stays with the
            // activity for the backdrop and sharing. The tag frag_entry_detail is what
            // onActivityResult and onBackPressed look up.
            if (entryBundle != null) {
                int newPostId = entryBundle.getInt("entry_id");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.disallowAddToBackStack();
                Fragment fragment = new EntryDetailFragment();
                Bundle args = new Bundle();
                args.putInt("entry_id", newPostId);
                fragment.setArguments(args);

                ft.add(R.id.detail_fragment, fragment, "frag_entry_detail");
                ft.commit();
            }

        }

        ImageView backdrop = findViewById(R.id.backdrop);
        if (backdrop != null && entryBundle != null) {
            try {
                String tempThumb = entryBundle.getString("thumb_url");
                // An empty or missing thumbnail falls back to a fixed placeholder address.
                if (TextUtils.isEmpty(tempThumb)) {
                    tempThumb = "https://dummy.lM9OSQ9ttBQ.w3bs1t3/file-f4k3.jpg";
                }
                com.bumptech.glide.Glide.with(EntryDetailActivity.this).load(tempThumb).into(backdrop);
            } catch (Exception e) {
                backdrop.setVisibility(View.GONE);
            }
        }

        // Ads load only when all three conditions hold: no subscription, no interstitial already
        // loaded by the caller, and not a go-home launch. For example, a subscribed user or
        // is_go_home=true skips the switch entirely.
        if (!AppPrefs.hasSubscription(this) && !isInterstitialLoaded && !isGoHome) {
            // show ads
            switch (AppConfigs.getAdNetwork()) {
                // A network name that matches none of these cases loads nothing.
                case "startIO":
                    if (startAppAd != null) {
                        AdDisplayHelper.loadStartAppInterstitial(EntryDetailActivity.this, startAppAd);
                    }
                    break;
                case "facebook":
                    // destroy first
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String facebookId;
                    // The remote-config id for this screen takes precedence; an empty value falls
                    // back to AppConfigs' default id. The assignment inside the condition keeps
                    // the fetched value for the else side.
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this, TextUtils.isEmpty(facebookId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_entry_detail")) ? AppConfigs.getFacebookInterstitialId() : facebookId);
                    AdDisplayHelper.loadFacebookInterstitial(EntryDetailActivity.this, facebookInterstitial);
                    break;
                case "admob":
                    final String interstitialAdId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_entry_detail");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Loading is asynchronous, and the loaded ad is delivered to
                    // EntryDetailAdLoadCallback rather than returned here.
                    InterstitialAd.load(this,
                            TextUtils.isEmpty(interstitialAdId) ? AppConfigs.getAdmobInterstitialId() : interstitialAdId,
                            adRequest, new EntryDetailAdLoadCallback(EntryDetailActivity.this));
                    break;
                case "ironSource":
                    AdDisplayHelper.loadIronSourceInterstitial(EntryDetailActivity.this);
                    break;
            }
        } else {
            isInterstitialLoaded = false;
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // show an interstitial when coming back to the foreground
        if (AppLifecycleObserver.isInForeground && AppConfigs.isRestartInterstitialEnabled()) {
            // Both the foreground flag and the config flag must be true. showInterstitial returns
            // false quietly when no ad is ready.
            showInterstitial();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These three request codes refresh the entry, but only if the tagged fragment exists and
        // its isAdded() returns true.
        if (requestCode == 1000 ||
                requestCode == 1500 ||
                requestCode == 303) {
            EntryDetailFragment fragment = (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
            if (fragment != null && fragment.isAdded()) {
                fragment.refreshEntry();
            }
        }
        // super is called for every request code, including the three handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the bundle and isGoHome are saved, plus whatever StartAppAd writes into the same
        // outState; isInterstitialLoaded and the other loaded ads are not saved.
        outState.putBundle("key_bundle", entryBundle);
        outState.putBoolean("is_go_home", isGoHome);
        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (startAppAd != null) {
            // StartAppAd reads its state back from the bundle it wrote in onSaveInstanceState,
            // before the base restore runs.
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Paired with the unregister in onDestroy, using the same prefListener instance.
        AppPrefs.registerPreferenceListener(this, prefListener);
    }

    @Override
    public final void onDestroy() {
        AppPrefs.unregisterPreferenceListener(this, prefListener);

        // The Facebook ad is destroyed and cleared before super.onDestroy.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return EntryDetailActivity.class;
    }

    @Override
    public final int getLayoutResId() {
        // The layout for this screen is returned to BannerDetailActivity; onCreate here never
        // calls setContentView itself.
        return R.layout.activity_entry_detail;
    }

    @Override
    public final void onBackPressed() {
        // only handle back button for fragment post detail
        EntryDetailFragment fragment = (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        // If the fragment's chromeClient handles the back press, the press is consumed here; a
        // null chromeClient counts as not handled.
        if (fragment != null && (fragment.chromeClient == null ? false : fragment.chromeClient.handleBackPressed())) {
            return;
        }

        if (isGoHome) {
            // go home
            goHome(EntryDetailActivity.this);
        } else {
            // Set before the interstitial attempt, so it is true whether or not an ad shows.
            backPressedAdPending = true;

            // show interstitial from code
            if (AppConfigs.isBackInterstitialEnabled() && showInterstitial()) {
                return;
            }
            super.onBackPressed();
            ActivityUtils.applyExitTransition(EntryDetailActivity.this);
        }
    }

    /**
     * Returns true only when an ad show was started. For StartApp and Facebook the result comes
     * from their own show call, while admob and ironSource return true once show is called. A
     * failed ready check breaks out of the switch and returns false.
     */
    public final boolean showInterstitial() {
        // show ads
        switch (AppConfigs.getAdNetwork()) {
            case "startIO":
                if (startAppAd != null && startAppAd.isReady()) {
                    return AdDisplayHelper.showStartAppInterstitial(EntryDetailActivity.this, startAppAd);
                }
                break;
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    return facebookInterstitial.show();
                }
                break;
            case "admob":
                if (admobInterstitial != null) {
                    // set listener
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public final void onAdShowedFullScreenContent() {
                            admobInterstitial = null;

                            AppPrefs.markInterstitialAdOpened(EntryDetailActivity.this);
                        }

                        @Override
                        public final void onAdDismissedFullScreenContent() {
                            AppPrefs.markInterstitialAdClosed(EntryDetailActivity.this);
                        }

                        @Override
                        public final void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppPrefs.markInterstitialAdClosed(EntryDetailActivity.this);
                        }
                    });

                    admobInterstitial.show(EntryDetailActivity.this);
                    return true;
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // A placement for this screen from remote config takes precedence, then the
                    // AppConfigs placement; if both are empty, the default placement is shown.
                    String instanceId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_entry_detail");
                    if (TextUtils.isEmpty(instanceId)) {
                        instanceId = AppConfigs.getIronSourcePlacement();
                    }
                    if (!TextUtils.isEmpty(instanceId)) {
                        IronSource.showInterstitial(instanceId);
                    } else {
                        IronSource.showInterstitial();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Called when the user clicks a share or more button.
     *
     * @param v The View that the user click
     */
    public void onClickButton(View v) {
        // post_id defaults to null when absent. Both slug and mUrl read b_url, so the share bundle
        // gets that value twice.
        final String postId = entryBundle.getString("post_id", null);
        final String title = entryBundle.getString("title");
        final String slug = entryBundle.getString("b_url");
        final String thumb = entryBundle.getString("thumb_url");
        final String mUrl = entryBundle.getString("b_url");
        // The app's own scheme string goes into the share bundle along with the entry fields.
        final String scheme = getString(R.string.scheme_my_app);
        Bundle shareBundle = ActivityUtils.createShareBundle(postId, title, slug, thumb, mUrl, scheme);

        if (v.getId() == R.id.share_whatsapp) {
            // valueOf(X.name()) yields the same constant as X. Each direct target builds a fresh
            // ShareDialogFragment that is never shown, only to call shareTo.
            ShareTarget t = ShareTarget.valueOf(ShareTarget.WHATSAPP.name());
            new ShareDialogFragment().shareTo(EntryDetailActivity.this, shareBundle, t);
        } else if (v.getId() == R.id.share_facebook) {
            ShareTarget t = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
            new ShareDialogFragment().shareTo(EntryDetailActivity.this, shareBundle, t);
        } else if (v.getId() == R.id.share_telegram) {
            ShareTarget t = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
            new ShareDialogFragment().shareTo(EntryDetailActivity.this, shareBundle, t);
        } else if (v.getId() == R.id.share_twitter) {
            ShareTarget t = ShareTarget.valueOf(ShareTarget.TWITTER.name());
            new ShareDialogFragment().shareTo(EntryDetailActivity.this, shareBundle, t);
        } else if (v.getId() == R.id.social_more) {
            // The more button instead shows the full share dialog. An unattached fragment has no
            // tag, so getTag() passes null to show.
            ShareDialogFragment fragment = ShareDialogFragment.newInstance(shareBundle);
            FragmentManager fm = getSupportFragmentManager();
            fragment.show(fm, fragment.getTag());
        }
    }


}
