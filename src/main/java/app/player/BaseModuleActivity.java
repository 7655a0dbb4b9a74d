/*
 * Base screen for module pages that fixes the layout, turns the toolbar into an up-enabled action
 * bar, and drives banner and interstitial ads whose module names come from Firebase Remote Config.
 * onCreate preloads an interstitial and shows the banner. onRestart re-creates the ironSource
 * banner after a configured delay and may show an interstitial, and onPause tears that banner
 * down. A back press can be taken over by an interstitial. The preference listener is registered
 * in every onResume and removed only in onDestroy, so it stays active while the screen is paused.
 */
package app.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.TimeUnit;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public abstract class BaseModuleActivity extends BaseActivity {
	public static final int DEFAULT_MODE = 0;
	/**
	 * Mode 0 of PreferenceWatcher bound to this activity; the same instance must be passed to
	 * register and unregister so the removal matches.
	 */
	public final PreferenceWatcher networkListener = new PreferenceWatcher(this, DEFAULT_MODE);
	/**
	 * Set on every back press, before any interstitial check, and never reset here.
	 */
	public boolean backPressed = false;
	
	public ActionBar actionBar;
	
	@Override
	public final int getLayoutId() {
		return R.layout.activity_module_ss;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
		
		// Requests an interstitial only when none is ready for the configured module, so
		// re-creation does not stack requests.
		loadInterstitialIfNeeded();
		
		// The remote banner module decides both which banner is shown and whether it uses the
		// fullscreen form.
		boolean isFullscreen = BaseActivity.isFullscreenAd(getBannerModule());
		showBannerAd(getBannerModule(), isFullscreen);
	}
	
	public final String getBannerModule() {
		return FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_ss");
	}
	
	public final boolean isInterstitialAllowed() {
		return isInterstitialReady(FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
	}
	
	public final void loadInterstitialIfNeeded() {
		// Negated check: loading happens only when isInterstitialReady reports no ad for the
		// configured module.
		if (!isInterstitialAllowed()) {
			loadInterstitial(this, FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
		}
	}
	
	public final boolean showInterstitialAd() {
		return tryShowInterstitial(this, FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AppPrefs.registerPreferenceListener(this, networkListener);
	}
	
	@Override
	public final void onPause() {
		// The ironSource banner is destroyed before the superclass pause runs, and the delayed
		// action posted in onRestart brings it back.
		if ("ironSource".equals(getBannerModule())) {
			destroyIronSourceBanner();
		}
		super.onPause();
		IronSource.onPause(this);
	}
	
	@Override
	public final void onRestart() {
		super.onRestart();
		String module = getBannerModule();
		long delay = AppConfigs.getOnShowBannerDelayMillis();
		
		Handler handler = new Handler();
		// Mode 0 of DelayedModuleAction re-initialises ironSource after the remote delay and does
		// nothing if the activity is finishing by then. toMillis on a millisecond value returns it
		// unchanged, so 1500 stays 1500.
		handler.postDelayed(new DelayedModuleAction(this, module, 0), TimeUnit.MILLISECONDS.toMillis(delay));
		
		// Shows an interstitial on restart only while the app is in the foreground, the remote
		// flag allows it and an ad is already loaded.
		if (AppLifecycleObserver.isInForeground) {
			if (AppConfigs.shouldShowInterstitialOnRestart() && isInterstitialAllowed()) {
				showInterstitialAd();
			}
		}
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search_view);
		if (searchItem != null) {
			ActivityUtils.setupSearchView(this, searchItem);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public final void onDestroy() {
		// Unregisters before the superclass destroy so no preference callback reaches a destroyed
		// activity.
		AppPrefs.unregisterPreferenceListener(this, networkListener);
		super.onDestroy();
	}
	
	@Override
	public final void onBackPressed() {
		backPressed = true;
		
		// If the interstitial shows, the back press is consumed and the activity stays open.
		// Otherwise the normal back handling and the exit transition run.
		if (AppConfigs.shouldShowInterstitialOnBackPressed() && showInterstitialAd()) {
			return;
		}
		
		super.onBackPressed();
		ActivityUtils.applyExitTransition(this);
	}
}
