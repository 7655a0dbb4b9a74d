package app.rallanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import app.adapters.MubPostAdapter;
import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch2.CallbackHandler;
import app.models.MubPost;
import app.player.SettingsChangeListener;
import app.ui.callbacks.AdmobNativeAdCallback;
import app.ui.callbacks.LoadStateObserver;
import app.ui.listeners.AdButtonClickListener;
import app.util.BundleUtils;
import app.viewmodel2.RelatedPostsViewModel;
import app.work.RefreshWorkObserver;
import app.work.WorkRepository;

/**
 * Related-posts list with one ad slot. Unlike RelatedPostsFragment, video posts without a WEB,
 * WEB_FS or YT player are played by the host activity through PlayerListener, after a premium
 * check.
 */
public class RelatedPostsAdFragment extends BaseAdFragment implements MubPostAdapter.ItemListener {

	public static final int ZERO_FLAG = 0;

	public MubPostAdapter adapter;
	public RelatedPostsViewModel viewModel;
	public PlayerListener hostActivity;

	// Ads Fields
	public AdView adMobBanner;
	public NativeAd nativeAd;
	public IronSourceBannerLayout ironSourceBanner;
	public Mrec mrecBanner;
	public StartAppNativeAd startAppNativeAd;
	public com.facebook.ads.AdView facebookBanner;
	public com.facebook.ads.NativeAd facebookNativeAd;

	/**
	 * SavePostTask reads these keys back, so renaming one here makes it fall back to its default.
	 * date_millis is the only long value.
	 */
	public final Bundle buildArgs(MubPost item) {
		Bundle b = new Bundle();
		b.putString("post_id", item.postId);
		b.putString("m_module", item.module);
		b.putString("m_module_player", item.modulePlayer);
		b.putString("title", item.title);
		b.putString("duration", item.duration);
		b.putString("date", item.date);
		b.putLong("date_millis", item.dateMillis);
		b.putString("content", item.content);
		b.putString("format", item.format);
		b.putString("poster", item.poster);
		b.putString("thumb", item.thumb);
		b.putString("thumbFull", item.thumbFull);
		b.putString("stream_data", item.streamData);
		b.putString("b_url", item.bUrl);
		b.putString("b_categories", item.bCategories);
		b.putString("b_tags", item.bTags);
		b.putString("badge1", item.badge1);
		b.putString("badge2", item.badge2);
		b.putString("badge3", item.badge3);
		return b;
	}

	/**
	 * Each field is null-checked, so this can run when no native ad was loaded. The placeholder is
	 * only emptied and hidden while H is non-null.
	 */
	public final void destroyNativeAd() {

		if (nativeAd != null) nativeAd.destroy();

		if (facebookNativeAd != null) {
			facebookNativeAd.unregisterView();
			facebookNativeAd.destroy();
		}
		if (startAppNativeAd != null) startAppNativeAd = null;

		if (H != null) {

			RelativeLayout adContainer = (RelativeLayout) H.findViewById(R.id.nativeAdPlaceholder);
			if (adContainer != null) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	public final void destroyBanner() {
		// Exceptions from any network's teardown are swallowed, so P still goes on to unregister
		// the listener and call super.P().
		try {

			if (adMobBanner != null) {
				adMobBanner.destroy();
			}
			if (facebookBanner != null) {
				facebookBanner.destroy();
				facebookBanner = null;
			}
			if (mrecBanner != null) {
				mrecBanner = null;
			}
			if (ironSourceBanner != null) {
				IronSource.destroyBanner(ironSourceBanner);
			}


			// Cleanup UI Container
			if (H != null) {
				RelativeLayout adView = H.findViewById(R.id.bannerLayoutRectangle);
				if (adView != null) adView.removeAllViews();

				// Hide container safely
				View adContainer = (RelativeLayout) H.findViewById(R.id.bannerRectPlaceholder);
				if(adContainer != null) adContainer.setVisibility(View.GONE);
			}// End of if(H != null)


		} catch (Exception ignored) {}

	}// End of destroyBanner () {}

	@Override
	public final boolean isSwipeEnabled() {
		return false;
	}

	/**
	 * Registered in V and unregistered in P, so preference changes reach it only between those
	 * calls.
	 */
	public final SettingsChangeListener adsListener =
			new SettingsChangeListener(this, 5);

	@Override
	public final void onItemClick(int position) {

		// 1. Get Item
		MubPost item = null;
		try {
			// An out-of-range or failing lookup is treated like a missing item and the click is
			// ignored.
			item = adapter.differ.getItem(position);
		} catch (Exception e) {}
		if (item == null) return;

		// 2. Build Args
		Bundle args = buildArgs(item);
		Intent i = BundleUtils.createIntent("i_bundle", args);
		i.putExtra("is_go_home", isGoHome);

		// 3. Dispatch Logic
		if (item.format.equalsIgnoreCase("video")) {

			// A missing player key reads as "" and, like any unlisted value, falls through to the
			// host player.
			String playerId = args.getString("m_module_player", "");

			// WEB PLAYER
			if ("WEB".equalsIgnoreCase(playerId)) {
				i.setClass(e0(), MubPlayerWebActivity.class);
				startPostActivity(c0(), i, args);
			}
			// FULL SCREEN WEB PLAYER
			else if ("WEB_FS".equalsIgnoreCase(playerId)) {
				i.setClass(e0(), ModuleWebViewActivity.class);
				startPostActivity(c0(), i, args);
			}
			// YOUTUBE PLAYER
			else if ("YT".equalsIgnoreCase(playerId)) {
				i.setClass(e0(), MubPlayerYoutubeWebActivity.class);
				startPostActivity(c0(), i, args);
			}
			// Default: the host plays it
			else {
				// CHECK PREMIUM
				if (isLocked(args)) {
					// USER IS PREMIUM
					if (AppPrefs.isPremium(e0())) {
						hostActivity.play(args);
					} else {
						// Non-premium users get a prompt built from the same args instead of
						// playback.
						PremiumPromptFragment f = PremiumPromptFragment.newInstance(args);
						f.s0(u(), f.y);
					}
				}
				// NOT PREMIUM -> PLAY
				else {
					hostActivity.play(args);
				}
			}

		} else {
			i.setClass(e0(), PostDetailActivity.class);
			startPostActivity(c0(), i, args);
		}
	}// End of onItemClick()

	@Override
	public final void Z(Bundle savedInstanceState, View view) {
		super.Z(savedInstanceState, view);

		// Initial Loads
		loadBanner();
		loadMoreButton.setOnClickListener(new AdButtonClickListener(this, 3));

		// Setup List
		adapter = new MubPostAdapter(c0(), this);
		setAdapter(adapter);

		// Setup ViewModel
		viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
		// arguments must be set before init() and load(), which run before any observer is
		// attached.
		viewModel.arguments = d0();

		// Observe Data
		viewModel.init();
		viewModel.load();

		// Observe Work
		viewModel.relatedPosts.observe(D(), new CallbackHandler(this, 12));

		// Refresh and load-more progress are observed separately by work name.
		WorkRepository repository = viewModel.workRepository;
		repository.getWorkInfo("related_mub_post_refresh_work").observe(D(), new LoadStateObserver(this, 10));
		repository.getWorkInfo("related_mub_post_load_more_work").observe(D(), new RefreshWorkObserver(this, 11));
	}// End of Z() {}

	@Override
	public final void onItemOpen(int i) {
		// 1. Get Item
		MubPost item = null;
		try {
			item = adapter.differ.getItem(i);
		} catch (Exception e) {}
		if (item == null) return;

		Bundle args = buildArgs(item);
		SavePostFragment fragment = SavePostFragment.newInstance(args);
		fragment.s0(u(), fragment.y);
	}// End of onItemOpen () {}



	@Override
	public final void L(Context context) {
		super.L(context);

		try {
			// If the context does not implement PlayerListener, the cast fails silently and
			// hostActivity keeps its previous value.
			hostActivity = (PlayerListener) context;
		} catch (Exception ignored){ }// End of try..catch()

	} // End of public void L () {}


	@Override
	public final void M(Bundle savedInstanceState) {
		super.M(savedInstanceState);

		if (savedInstanceState == null) {
			if (viewModel != null) viewModel.clear();
		}
	}// End of M() {}

	@Override
	public final void O(){
		if (viewModel != null) viewModel.clear();
		super.O();
	} // End of O()


	@Override
	public final void P() {
		// Ads are released and the listener removed before super.P(); V registers the listener
		// again on the next resume.
		destroyNativeAd();
		destroyBanner();
		AppPrefs.unregisterPrefsListener(e0(), adsListener);
		super.P();
	}

	@Override
	public final void T() {

		// adMob Banner Pause
		if (adMobBanner != null) {
			// Only AdMob and Start.io banners are paused here and resumed in V; other networks are
			// not touched.
			adMobBanner.pause();
		}

		// MrecBanner Pause
		if (mrecBanner != null) {
			mrecBanner.hideBanner();
		}

		F = true;

	}// End of T() {}

	@Override
	public final void V() {
		super.V();

		AppPrefs.registerPrefsListener(e0(), adsListener);

		// adMob Banner Resume
		if (adMobBanner != null) {
			adMobBanner.resume();
		}

		// MrecBanner Resume
		if(mrecBanner != null){
			mrecBanner.showBanner();
		}

	} // End of V() {}


	public final void loadBanner(){

		String bannerTheme = AppConfigs.getBannerStyle();

		// Example: style "rectangle" on a device where isRectangleSupported is false takes the
		// native path, so the banner is destroyed and a native ad loads instead.
		if(bannerTheme.equals("rectangle") && !ActivityUtils.isRectangleSupported(e0())){

			bannerTheme = "native";

		}

		if(bannerTheme.equals("native")){

			// Destroying the banner first keeps only one ad slot filled.
			destroyBanner();
			loadNativeAd();

		}  /// End of if(bannerTheme.equals("native"):)
		else if(bannerTheme.equals("rectangle")){

			// Same gate as loadNativeAd: when G() is false, m is set or ads are removed, the slot
			// is cleared instead of loaded.
			if(!G() || m || AppPrefs.isAdsRemoved(e0())){

				destroyBanner();

			} else {

				FragmentActivity activity = c0();
				Context context = e0();
				View rootView = f0();

				// Network names are matched case-sensitively and any other value clears the
				// banner. This fragment reads the player network setting, while
				// RelatedPostsFragment reads the related one.
				switch (AppConfigs.getPlayerBannerNetwork()){

					// ADMOB BANNER
					case "admob":

						adMobBanner = new AdView(context);
						String admobBannerId = AppConfigs.getAdmobRectId();

						AdDisplayHelper.showAdmobBanner(
								context,
								rootView,
								adMobBanner,
								admobBannerId
						);
						break;

					// FACEBOOK BANNER
					case "facebook":

						String fbId = AppConfigs.getFacebookRectId();
						AdSize type = AdSize.RECTANGLE_HEIGHT_250;

						facebookBanner = new com.facebook.ads.AdView(context, fbId, type);

						AdDisplayHelper.showFacebookBanner(
								context,
								rootView,
								facebookBanner
						);

						break;

					// STARTIO BANNER
					case "startIO":
						mrecBanner = new Mrec(activity);
						AdDisplayHelper.showStartAppMrec(activity, rootView, mrecBanner);
						break;

					// IRONSOURCE BANNER
					case "ironSource":

						String ironSourceId = AppConfigs.getIronSourceRectPlacement();
						ironSourceBanner = com.ironsource.mediationsdk.IronSource.createBanner(
								activity,
								ISBannerSize.RECTANGLE
						);
						AdDisplayHelper.showIronSourceBanner(
								activity,
								rootView,
								ironSourceBanner,
								ironSourceId
						);

						break;

					// Unknown network: remove the banner
					default:
						destroyBanner();
						break;

				}// End of switch{}


			}// End Of if(!G()) else {}


		} /// End of elseif(bannerTheme.equals("rectangle"):)
		else {

			// Any style other than "native" or "rectangle" leaves no banner.
			destroyBanner();

		}// End of else {}



	} // end of public void loadBanner() {}


	public final void loadNativeAd(){

		if(!G() || m || AppPrefs.isAdsRemoved(e0())){

			destroyNativeAd();

		} else {

			FragmentActivity activity = c0();
			Context context = e0();
			View rootView = f0();

			// Same matching as loadBanner; an unknown native network clears the native slot.
			switch (AppConfigs.getPlayerNativeNetwork()){

				// ADMOB NATIVE AD
				case "admob":

					String admobNativeAdID = AppConfigs.getAdmobNativeId();
					AdLoader.Builder builder = new AdLoader.Builder(context, admobNativeAdID);
					builder.forNativeAd(new AdmobNativeAdCallback(this, activity, rootView));
					AdDisplayHelper.loadAdmobNative(activity, builder);
					break;

				// FACEBOOK NATIVE AD
				case "facebook":
					String fbAdId = AppConfigs.getFacebookNativeId();
					facebookNativeAd = new com.facebook.ads.NativeAd(e0(), fbAdId);
					AdDisplayHelper.showFacebookNative(
							activity,
							rootView,
							facebookNativeAd
					);
					break;

				// STARTIO NATIVE AD
				case "startIO":
					startAppNativeAd = new StartAppNativeAd(activity);
					AdDisplayHelper.showStartAppNative(activity, rootView, startAppNativeAd);
					break;

				default:
					destroyNativeAd();
					break;
			}



		} ///// end of if(!G || m || AppPrefs) else {}

	}


	/**
	 * Implemented by the host activity to play videos whose player is not WEB, WEB_FS or YT.
	 */
	public interface PlayerListener {
		void play(android.os.Bundle bundle);
	}

}// End Of public class RelatedPostsAdFragment
