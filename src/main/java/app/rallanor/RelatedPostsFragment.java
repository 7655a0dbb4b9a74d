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
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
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

import app.dispatch2.LoadMoreObserver;

import app.ui.callbacks.NativeAdCallback;

import app.work.WorkRepository;

import app.player.LoadMoreClickListener;

import ads.AdDisplayHelper;
import ads.AppPrefs;
import ads.ActivityUtils;
import ads.AppConfigs;

import app.ads.rewarded.BaseAdFragment;

import app.listeners.MultiPrefsChangeListener;

import app.models.MubPost;

import app.richinput.CallbackDispatcher;

import app.util.BundleUtils;

import app.viewmodel2.RelatedPostsViewModel;

import app.work.RefreshWorkObserver;

/**
 * Same list and ad slot as RelatedPostsAdFragment, but every post opens an activity. There is no
 * premium check and no host callback, and the ad networks come from the related-post settings.
 */
public class RelatedPostsFragment extends BaseAdFragment implements MubPostAdapter.ItemListener {

	public static final int ZERO_FLAG = 0;
	/**
	 * Registered in V and unregistered in P.
	 */
	public final MultiPrefsChangeListener adsListener =
			new MultiPrefsChangeListener(this, 7);

	public MubPostAdapter adapter;
	public RelatedPostsViewModel viewModel;


	// Ads Fields
	public AdView adMobBanner;
	public NativeAd nativeAd;
	public IronSourceBannerLayout ironSourceBanner;
	public Mrec mrecBanner;
	public StartAppNativeAd startAppNativeAd;
	public com.facebook.ads.AdView facebookBanner;
	public com.facebook.ads.NativeAd facebookNativeAd;

	/**
	 * Must stay in step with RelatedPostsAdFragment.buildArgs and with the keys SavePostTask
	 * reads.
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
	 * Null-checked per network, so it can run when nothing was loaded. The placeholder is touched
	 * only while H is non-null.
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
		// Teardown exceptions are swallowed, so P still removes the listener and calls super.P().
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
		// Ads are released before super.P(); V registers the listener again on resume.
		destroyNativeAd();
		destroyBanner();
		AppPrefs.unregisterPrefsListener(e0(), adsListener);
		super.P();
	}

	@Override
	public final void T() {

		// adMob Banner Pause
		if (adMobBanner != null) {
			// Only AdMob and Start.io banners are paused here and resumed in V.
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

		// Rectangle falls back to native when unsupported. For example, style "rectangle" with
		// isRectangleSupported false destroys the banner and loads a native ad.
		if(bannerTheme.equals("rectangle") && !ActivityUtils.isRectangleSupported(e0())){

			bannerTheme = "native";

		}

		if(bannerTheme.equals("native")){

			destroyBanner();
			loadNativeAd();

		}  /// End of if(bannerTheme.equals("native"):)
		else if(bannerTheme.equals("rectangle")){

			// Cleared instead of loaded when G() is false, m is set or ads are removed.
			if(!G() || m || AppPrefs.isAdsRemoved(e0())){

				destroyBanner();

			} else {

				FragmentActivity activity = c0();
				Context context = e0();
				View rootView = f0();

				// Case-sensitive match on the related banner network; an unknown name clears the
				// banner.
				switch (AppConfigs.getRelatedBannerNetwork()){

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

			// Styles other than "native" and "rectangle" leave no banner.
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

			// An unknown related native network clears the native slot.
			switch (AppConfigs.getRelatedNativeNetwork()){

				// ADMOB NATIVE AD
				case "admob":

					String admobNativeAdID = AppConfigs.getAdmobNativeId();
					AdLoader.Builder builder = new AdLoader.Builder(context, admobNativeAdID);
					builder.forNativeAd(new NativeAdCallback(this, activity, rootView));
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

	@Override
	public final void Z(Bundle savedInstanceState, View view) {
		super.Z(savedInstanceState, view);

		// Initial Loads
		loadBanner();

		// Bind Views

		loadMoreButton = (RelativeLayout) view.findViewById(R.id.loadMoreButton);
		// loadMoreButton is bound from this view just above, so the layout must contain
		// R.id.loadMoreButton or this call throws.
		loadMoreButton.setOnClickListener(new LoadMoreClickListener(this, 4));

		// Setup List
		adapter = new MubPostAdapter(c0(), this);
		setAdapter(adapter);

		// Setup ViewModel
		viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
		// arguments must be set before init() and load(); observers are attached afterwards.
		viewModel.arguments = d0();

		// Observe Data
		viewModel.init();
		viewModel.load();

		// Observe Work
		viewModel.relatedPosts.observe(D(), new RefreshWorkObserver(this, 12));

		// Refresh and load-more progress are observed separately by work name.
		WorkRepository repository = viewModel.workRepository;
		repository.getWorkInfo("related_mub_post_refresh_work").observe(D(), new LoadMoreObserver(this, 11));
		repository.getWorkInfo("related_mub_post_load_more_work").observe(D(), new CallbackDispatcher(this, 15));
	}// End of Z() {}

	@Override
	public final void onItemClick(int position) {

		// 1. Get Item
		MubPost item = null;
		try {
			// A failing lookup counts as a missing item and the click is ignored.
			item = adapter.differ.getItem(position);
		} catch (Exception e) {}
		if (item == null) return;

		Bundle args = buildArgs(item);
		Intent i = BundleUtils.createIntent("i_bundle", args);
		i.putExtra("is_go_home", isGoHome);

		if(item.format.equalsIgnoreCase("video")) {

			// A missing player key reads as "" and falls through to MubPlayerExoActivity.
			String playerId = args.getString("m_module_player", "");

			if("WEB".equalsIgnoreCase(playerId)){

				i.setClass(e0(), MubPlayerWebActivity.class);

			} else if ("WEB_FS".equalsIgnoreCase(playerId)) {

				i.setClass(e0(), ModuleWebViewActivity.class);

			} else if ("YT".equalsIgnoreCase(playerId)) {

				i.setClass(e0(), MubPlayerYoutubeWebActivity.class);

			} else {

				i.setClass(e0(), MubPlayerExoActivity.class);
			}

		} else {
			i.setClass(e0(), PostDetailActivity.class);
		}

		// Every branch only picks the target class; this one launch covers all of them.
		startPostActivity(c0(), i, args);
	}

	@Override
	public final void onItemOpen(int i) {
		// 1. Get Item
		MubPost item = null;
		try {
			item = adapter.differ.getItem(i);
		} catch (Exception e) {}
		if (item == null) return;

		Bundle args = buildArgs(item);
		// Opens SavePostFragment with the same keys onItemClick sends, so a save stores the fields
		// listed in buildArgs.
		SavePostFragment fragment = SavePostFragment.newInstance(args);
		fragment.s0(u(), fragment.y);
	}// End of onItemOpen () {}

	@Override
	public final boolean isSwipeEnabled() {
		return false;
	}

}// End Of public class RelatedPostsFragment
