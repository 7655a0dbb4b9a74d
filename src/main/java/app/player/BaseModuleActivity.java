package app.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.TimeUnit;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import config.RemoteConfig;

public abstract class BaseModuleActivity extends BaseActivity {
	public static final int DEFAULT_MODE = 0;
	public final PreferenceWatcher networkListener = new PreferenceWatcher(this, DEFAULT_MODE);
	public boolean backPressed = false;
	
	public androidx.appcompat.app.a_2 actionBar;
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_module_ss;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			L(toolbar);
		}
		
		actionBar = K();
		if (actionBar != null) {
			actionBar.m(true);
			actionBar.p(true);
			actionBar.n(true);
		}
		
		loadInterstitialIfNeeded();
		
		boolean isFullscreen = BaseActivity.isFullscreenAd(getBannerModule());
		initBannerAd(getBannerModule(), isFullscreen);
	}
	
	public final String getBannerModule() {
		return RemoteConfig.getInstance().getString("default_banner_ads_module_ss");
	}
	
	public final boolean isInterstitialAllowed() {
		return isInterstitialReady(RemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
	}
	
	public final void loadInterstitialIfNeeded() {
		if (!isInterstitialAllowed()) {
			loadInterstitial(this, RemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
		}
	}
	
	public final boolean showInterstitialAd() {
		return tryShowInterstitial(this, RemoteConfig.getInstance().getString("default_interstitial_ads_module_ss"));
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AppPrefs.registerPreferenceListener(this, networkListener);
	}
	
	@Override
	public final void onPause() {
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
		handler.postDelayed(new DelayedModuleAction(this, module, 0), TimeUnit.MILLISECONDS.toMillis(delay));
		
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
			ActivityUtils.configureSearchItem(this, searchItem);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public final void onDestroy() {
		AppPrefs.unregisterPreferenceListener(this, networkListener);
		super.onDestroy();
	}
	
	@Override
	public final void onBackPressed() {
		backPressed = true;
		
		if (AppConfigs.shouldShowInterstitialOnBackPressed() && showInterstitialAd()) {
			return;
		}
		
		super.onBackPressed();
		ActivityUtils.releaseResources(this);
	}
}
