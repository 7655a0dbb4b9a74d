/*
 * Sets up an entry detail screen's layout and toolbar, then shows one bottom banner from the ad
 * network named by Firebase Remote Config, and none for subscribers. The ad views live in public
 * fields so the lifecycle callbacks can pause, resume, hide and destroy them. loadBanner clears
 * the old bottom banner before it builds a new one. The font-size menu item opens a single-choice
 * dialog, and FontSizeClickListener writes the chosen row index to preferences. prefListener is
 * registered on each resume and unregistered on destroy. It reacts to the temporary-hide-ad
 * preference by tearing down one set of banners and posting delayed work.
 */
package app.listeners;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;

import java.util.concurrent.TimeUnit;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Banner setup, pausing and release all happen in this class, so subclass overrides of onCreate,
 * onPause, onResume and onDestroy need to call super.
 */
public abstract class BannerDetailActivity extends UpdateBaseActivity {

	/**
	 * Not read in this class, but onCreate skips all setup for any layout id of this value or
	 * less.
	 */
	public static final int NO_VALUE = 0;

	public ActionBar actionBar;

	/**
	 * loadBanner assigns only the Top fields, and destroyBottomBanners releases them and empties
	 * bannerLayoutBottom. The Fullscreen fields are only paused, resumed, hidden and released
	 * here.
	 */
	public AdView adMobTopView;
	public com.facebook.ads.AdView facebookTopView;
	public IronSourceBannerLayout ironSourceTopBanner;
	public Banner startAppTopBanner;
	public AdView adMobFullscreenView;
	public com.facebook.ads.AdView facebookFullscreenView;
	public IronSourceBannerLayout ironSourceFullscreenBanner;
	public Banner startAppFullscreenBanner;

	/**
	 * Kind 0 routes changes to this activity's branch, which reacts only to is_temporary_hide_ad.
	 * Keeping one instance in a field means the same object is both registered and unregistered.
	 */
	public final PrefChangeDispatcher prefListener = new PrefChangeDispatcher(this, 0);

	/**
	 * Each present ad view is destroyed before the container is emptied. Only facebookTopView is
	 * set to null; the AdMob and IronSource fields keep their references, and startAppTopBanner is
	 * left as it is.
	 */
	public final void destroyBottomBanners() {
		if (null != adMobTopView) {
			adMobTopView.destroy();
		}
		if (null != facebookTopView) {
			facebookTopView.destroy();
			facebookTopView = null;
		}
		if (null != ironSourceTopBanner) {
			IronSource.destroyBanner(ironSourceTopBanner);
		}

		// The container is looked up on every call. It is null when the current layout has no such
		// view, for example when onCreate skipped setContentView.
		RelativeLayout topBannerLayout = findViewById(R.id.bannerLayoutBottom);
		if (null != topBannerLayout) {
			topBannerLayout.removeAllViews();
		}
	}

	public final void destroyFullscreenBanners() {
		if (null != adMobFullscreenView) {
			adMobFullscreenView.destroy();
		}
		if (null != facebookFullscreenView) {
			facebookFullscreenView.destroy();
			facebookFullscreenView = null;
		}
		// There is no destroy call for this banner. Dropping the reference stops onPause and
		// onResume from hiding or showing it.
		if (null != startAppFullscreenBanner) {
			startAppFullscreenBanner = null;
		}
		if (null != ironSourceFullscreenBanner) {
			IronSource.destroyBanner(ironSourceFullscreenBanner);
		}
		RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutFullscreen);
		if (null != bannerLayout) {
			bannerLayout.removeAllViews();
		}
	}

	public final void loadBanner() {
		// Clearing first means repeated calls do not stack banners in the container.
		destroyBottomBanners();
		final boolean hasSubscription = AppPrefs.hasSubscription(this);
		// Subscribers get no banner, and any earlier one was already removed by the call above.
		if (hasSubscription) { // pro user
			return;
		}

		// The remote value picks exactly one network. An empty or unrecognised value falls to
		// default and shows nothing.
		final String bottomBannerType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_detail");
		switch (bottomBannerType) {
			case "facebook" -> {
				final String configuredId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_entry_detail");
				// If the remote ID is empty, the built-in default is used, so an unset remote key
				// still gives an ID.
				final String bannerAdId = TextUtils.isEmpty(configuredId) ? AppConfigs.getFacebookBannerId() : configuredId;
				// Tablets get the 90 dp tall banner and phones the 50 dp one.
				AdSize size = ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
				facebookTopView = new com.facebook.ads.AdView(this, bannerAdId, size);
				AdDisplayHelper.showFacebookBanner(this, facebookTopView, true);
			}
			case "admob" -> {
				adMobTopView = new AdView(this);
				final String configuredId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_entry_detail");
				final String bannerAdId = TextUtils.isEmpty(configuredId) ? AppConfigs.getAdmobBannerId() : configuredId;
				AdDisplayHelper.showAdmobBanner(this, adMobTopView, bannerAdId, true);
			}
			case "ironSource" -> {
				final String configuredId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_entry_detail");
				final String bannerAdId = TextUtils.isEmpty(configuredId) ? AppConfigs.getIronSourceBannerId() : configuredId;
				// Tablets get ISBannerSize.LARGE and other devices the standard BANNER size.
				ironSourceTopBanner = IronSource.createBanner(this, ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
				AdDisplayHelper.showIronSourceBanner(this, ironSourceTopBanner, bannerAdId, true);
			}
			case "startIO" -> {
				// This network takes no ad ID here.
				startAppTopBanner = new Banner(this);
				AdDisplayHelper.showStartAppBanner(this, startAppTopBanner, true);
			}
			default -> {
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that returns 0 or less gets only the superclass onCreate, with no content
		// view, toolbar or banner.
		if (getLayoutResId() > 0) {
			setContentView(getLayoutResId());
			Toolbar toolbar = findViewById(R.id.toolbar);
			if (null != toolbar) {
				// AppCompat throws when the window already has a decor action bar. The exception
				// is ignored, and getSupportActionBar then returns whatever bar exists, which can
				// be null.
				try {
					super.setSupportActionBar(toolbar);
				} catch (Exception ignored) { }
			}
			actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}

			loadBanner();
		}
	}

	@Override public final boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_entry_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDestroy() {
		// Unregistering first stops later preference changes from reaching this activity while its
		// banners are being destroyed.
		AppPrefs.unregisterPreferenceListener(this, prefListener);
		destroyBottomBanners();
		destroyFullscreenBanners();
		super.onDestroy();
	}

	@Override public final boolean onOptionsItemSelected(final MenuItem pref) {

		int itemId = pref.getItemId();
		if (itemId == R.id.menu_font_size) {
			String fontSize = AppPrefs.getEntryDetailFontSize(this);
			// The stored value is the row index of the chosen title; for example, "2" checks the
			// third entry. A non-numeric value makes parseInt throw NumberFormatException.
			int selectedSize = Integer.parseInt(fontSize);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pref_title_item_font_size);
			// The current index is also passed to the listener, so picking the already-checked row
			// only cancels the dialog.
			builder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_font_size_titles),
					selectedSize, new FontSizeClickListener(this, selectedSize));
			Dialog dialog = builder.create();
			dialog.show();
			return true;
		}

		return super.onOptionsItemSelected(pref);
	}

	/**
	 * Returns the layout resource; a value of 0 or less turns off the setup in onCreate.
	 */
	public abstract int getLayoutResId();

	@Override public void onPause() {
		if (null != adMobTopView) {
			adMobTopView.pause();
		}

		if (adMobFullscreenView != null) {
			adMobFullscreenView.pause();
		}

		if (startAppTopBanner != null) {
			startAppTopBanner.hideBanner();
		}
		if (startAppFullscreenBanner != null) {
			startAppFullscreenBanner.hideBanner();
		}
		// When the bottom network is IronSource, the banner is destroyed on pause instead of
		// paused, while AdMob views are paused and StartApp banners hidden.
		final String bottomBannerType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_entry_detail");
		if ("ironSource".equals(bottomBannerType)) {
			destroyBottomBanners();
		}
		super.onPause();

		// The SDK's hook runs after super.onPause, mirroring the onResume call that comes after
		// super.onResume.
		IronSource.onPause(this);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Both items come from menu_entry_detail, and each is tinted only if the menu contains it.
		MenuItem menu_font_size = menu.findItem(R.id.menu_font_size);
		if (menu_font_size != null) {
			ActivityUtils.tintMenuItem(this, menu_font_size);
		}
		MenuItem menu_share = menu.findItem(R.id.menu_share);
		if (menu_share != null) {
			ActivityUtils.tintMenuItem(this, menu_share);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override public void onRestart() {
		super.onRestart();

		long delayMills = AppConfigs.getOnShowBannerDelayMillis();
		// The no-argument Handler binds to the calling thread's looper, which is the main thread
		// in onRestart. toMillis on a MILLISECONDS unit returns its input unchanged, so 1500 stays
		// 1500.
		new Handler().postDelayed(new androidx.activity.g(this, 8), TimeUnit.MILLISECONDS.toMillis(delayMills));
	}

	@Override public void onResume() {
		super.onResume();

		// The listener is registered on every resume but removed only in onDestroy, so changes
		// still arrive while the activity is paused.
		AppPrefs.registerPreferenceListener(this, prefListener);
		if (null != adMobTopView) {
			adMobTopView.resume();
		}
		if (adMobFullscreenView != null) {
			adMobFullscreenView.resume();
		}

		if (startAppTopBanner != null) {
			startAppTopBanner.showBanner();
		}
		if (startAppFullscreenBanner != null) {
			startAppFullscreenBanner.showBanner();
		}
		IronSource.onResume(this);
	}
}
