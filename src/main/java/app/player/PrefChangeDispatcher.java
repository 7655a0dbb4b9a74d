/*
 * Shared preference listener used by five screens, with the int mode choosing how target is cast.
 * Mode 0 is a module web view activity, 1 an entry list, 2 a tab pager, 3 a related-ads fragment,
 * and any other value a tabs fragment. Preference keys act as events, such as ad hiding,
 * interstitial opened, closed or failed, refresh flags and data versions. Each event starts UI or
 * ad work, often posted to the main looper. For the web view, pendingUrl and pendingDownloadUrl
 * are stored before an interstitial and used up when it closes. Keys outside each mode's list are
 * ignored.
 */
package app.player;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.u1_2;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ads.RelatedAdsFragment;
import app.ads.MavTabsFragment;
import app.runner.DispatchRunnable;
import app.ui.entries.EntryListFragment;
import app.ui.entries.TabPagerFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class PrefChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
	public final Object target;
	/**
	 * Must agree with the runtime type of target, or the cast in onSharedPreferenceChanged throws.
	 */
	public final int mode;

	public PrefChangeDispatcher(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		int mode = this.mode;
		Object target = this.target;
		switch (mode) {
			case 0:
				{
					ModuleWebViewActivity activity = (ModuleWebViewActivity) target;
					activity.getClass();
					// The membership test runs before the string switch. A null key fails
					// contains, so the switch, which would throw on null, is skipped.
					if (Arrays.asList("is_temporary_hide_ad", "on_interstitial_ad_opened", "on_interstitial_ad_closed", "on_interstitial_ad_failed").contains(key)) {
						switch (key) {
							case "is_temporary_hide_ad": {
								// When the flag is true, it shows the banner from the fullscreen
								// webview module, reveals the web content and destroys the
								// ironSource banner.
								if (AppPrefs.isTemporaryHideAd(activity)) {
									String bannerModule = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_module_webview");
									activity.showBannerAd(bannerModule, BaseActivity.isFullscreenAd(bannerModule));
									activity.showWebContent();
									activity.destroyIronSourceBanner();
								} else {
									activity.hideWebContent();
									long delay = AppConfigs.getOnShowBannerDelayMillis();
									// When the flag is false, the content is hidden and a posted
									// action runs after the remote banner delay in milliseconds.
									new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.k_2(activity, 13), TimeUnit.MILLISECONDS.toMillis(delay));
								}
								break;
							}
							case "on_interstitial_ad_opened": {
								WebView webView = activity.webView;
								if (webView != null) {
									// When leaving the screen, the page is blanked. Otherwise
									// loading only stops, and the close branch reloads it if
									// nothing is pending.
									if (activity.exitRequested) {
										webView.loadUrl("about:blank");
									} else {
										webView.stopLoading();
									}
								}
								break;
							}
							case "on_interstitial_ad_closed": {
								// When exiting, action 11 is posted 50 ms later on the main thread
								// instead of reloading.
								if (activity.exitRequested) {
									new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(activity, 11), TimeUnit.MILLISECONDS.toMillis(50L));
								} else {
									// Asks for a fresh interstitial before handling pending work.
									activity.loadInterstitial(activity, activity.getInterstitialAdUnit());
									if (!TextUtils.isEmpty(activity.pendingUrl)) {
										String openUrl = activity.pendingUrl;
										// Another interstitial may show at once. In that case the
										// same URL stays pending for the next close; otherwise it
										// is opened and cleared.
										if (activity.tryShowInterstitial(activity, activity.getInterstitialAdUnit())) {
											activity.pendingUrl = openUrl;
										} else {
											ActivityUtils.openUrl(activity, openUrl);
											activity.pendingUrl = null;
										}
									} else if (!TextUtils.isEmpty(activity.pendingDownloadUrl)) {
										ActivityUtils.openUrl(activity, activity.pendingDownloadUrl);
										activity.pendingDownloadUrl = null;
									} else {
										activity.loadPage(true);
									}
								}
								break;
							}
							case "on_interstitial_ad_failed": {
								// Retried after the configured auto-load delay: a retry at once loops on every no-fill.
								new Handler(Looper.getMainLooper()).postDelayed(() -> activity.loadInterstitial(activity, activity.getInterstitialAdUnit()), TimeUnit.MINUTES.toMillis(Math.max(1L, FirebaseRemoteConfig.getInstance().getLong("interstitial_auto_load_delay_minutes"))));
								break;
							}
						}
					}
					break;
				}
			case 1:
				{
					EntryListFragment fragment = (EntryListFragment) target;
					String[] validKeys = new String[]{"pref_toolbar_clicked", "scroll_entry_list_to_top", "on_interstitial_ad_opened", "on_interstitial_ad_closed"};
					// The list reacts only while it is attached, visible and not being removed.
					if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving()) {
						if (Arrays.asList(validKeys).contains(key)) {
							switch (key) {
								case "pref_toolbar_clicked":
								case "scroll_entry_list_to_top": {
									RecyclerView recyclerView = fragment.recyclerView;
									if (recyclerView != null) {
										recyclerView.scrollToPosition(0);
									}
									break;
								}
								case "on_interstitial_ad_opened": {
									// Only raises the flag; nothing here clears it.
									fragment.interstitialPending = true;
									break;
								}
								case "on_interstitial_ad_closed": {
									// A 0 ms delay still defers the action until the current
									// callback has returned on the main thread.
									if (fragment.pendingBundle != null && !fragment.pendingBundle.isEmpty()) {
										new Handler(Looper.getMainLooper()).postDelayed(new u1_2(fragment, 7), TimeUnit.MILLISECONDS.toMillis(0L));
									}
									break;
								}
							}
						}
					}
					break;
				}
			case 2: {
				TabPagerFragment fragment = (TabPagerFragment) target;
				fragment.getClass();
				// Either key rebuilds the tab fragments and refreshes the options menu.
				if (Arrays.asList("global_refresh", "entry_layout_type").contains(key) && ("global_refresh".equals(key) || "entry_layout_type".equals(key))) {
					fragment.initFragmentsAsync();
					fragment.requireActivity().invalidateOptionsMenu();
				}
				break;
			}
			case 3: {
				RelatedAdsFragment fragment = (RelatedAdsFragment) target;
				fragment.getClass();
				if (Arrays.asList("is_temporary_hide_ad", "refresh_native_ad").contains(key)) {
					key.getClass();
					switch (key) {
						case "refresh_native_ad": {
							fragment.loadNativeAd();
							break;
						}
						case "is_temporary_hide_ad": {
							// When the flag is true, banners are destroyed at once. When false,
							// they come back only after the remote banner delay.
							if (AppPrefs.isTemporaryHideAd(fragment.requireContext())) {
								fragment.destroyBannerAds();
							} else {
								long delay = AppConfigs.getOnShowBannerDelayMillis();
								new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.b_2(fragment, 16), TimeUnit.MILLISECONDS.toMillis(delay));
							}
							break;
						}
					}
				}
				break;
			}
			default: {
				// Case 4 / default
				MavTabsFragment fragment = (MavTabsFragment) target;
				String[] validKeys = new String[]{"module_mav_json_version", "has_saved_mav", "on_interstitial_ad_closed"};
				// Same attached, visible and not-removing guard as mode 1.
				if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving()) {
					if (Arrays.asList(validKeys).contains(key)) {
						switch (key) {
							case "module_mav_json_version": {
								fragment.reloadTabs();
								break;
							}
							case "has_saved_mav": {
								fragment.requireActivity().invalidateOptionsMenu();
								break;
							}
							case "on_interstitial_ad_closed": {
								// Acts only when pendingMenuItem is set; otherwise the close event
								// is ignored.
								if (fragment.pendingMenuItem != null) {
									new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(fragment, 9), TimeUnit.MILLISECONDS.toMillis(0L));
								}
								break;
							}
						}
					}
				}
				break;
			}
		}
	}
}
