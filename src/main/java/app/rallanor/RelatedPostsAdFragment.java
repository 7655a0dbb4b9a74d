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

import app.adapters.PostAdapter;
import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch2.CallbackHandler;
import entity.MubPost;
import app.player.SettingsChangeListener;
import app.ui.callbacks.NativeAdLoadedCallback;
import app.ui.callbacks.LoadStateObserver;
import app.ui.listeners.AdButtonClickListener;
import app.viewmodel2.RelatedPostsViewModel;
import work.RefreshWorkObserver;
import androidx.work.WorkManager;

/**
 * Related-posts list with one ad slot. Unlike RelatedPostsFragment, video posts without a WEB,
 * WEB_FS or YT player are played by the host activity through PlayerListener, after a premium
 * check.
 */
public class RelatedPostsAdFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {

	public static final int ZERO_FLAG = 0;

	public PostAdapter adapter;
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
		b.putString("m_module_player", item.player);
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
		b.putString("b_url", item.url);
		b.putString("b_categories", item.categories);
		b.putString("b_tags", item.tags);
		b.putString("badge1", item.badge1);
		b.putString("badge2", item.badge2);
		b.putString("badge3", item.badge3);
		return b;
	}

	/**
	 * Each field is null-checked, so this can run when no native ad was loaded. The placeholder is
	 * only emptied and hidden while getView() is non-null.
	 */
	public final void destroyNativeAd() {

		if (nativeAd != null) nativeAd.destroy();

		if (facebookNativeAd != null) {
			facebookNativeAd.unregisterView();
			facebookNativeAd.destroy();
		}
		if (startAppNativeAd != null) startAppNativeAd = null;

		if (getView() != null) {

			RelativeLayout adContainer = getView().findViewById(R.id.nativeAdPlaceholder);
			if (adContainer != null) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	public final void destroyBanner() {
		// Exceptions from any network's teardown are swallowed, so onDestroyView still goes on to unregister
		// the listener and call super.onDestroyView().
		try {

			if (adMobBanner != null) {
				adMobBanner.destroy();
				adMobBanner = null;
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
				ironSourceBanner = null;
			}


			// Cleanup UI Container
			if (getView() != null) {
				RelativeLayout adView = getView().findViewById(R.id.bannerLayoutRectangle);
				if (adView != null) adView.removeAllViews();

				// Hide container safely
				View adContainer = (RelativeLayout) getView().findViewById(R.id.bannerRectPlaceholder);
				if(adContainer != null) adContainer.setVisibility(View.GONE);
			}// End of if(getView() != null)


		} catch (Exception ignored) {}

	}// End of destroyBanner () {}

	@Override
	public final boolean shouldShowAds() {
		return false;
	}

	/**
	 * Registered in onResume and unregistered in onDestroyView, so preference changes reach it only between those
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
			item = (MubPost) adapter.differ.getItem(position);
		} catch (Exception e) {}
		if (item == null) return;

		// 2. Build Args
		Bundle args = buildArgs(item);
		Intent i = new Intent().putExtra("i_bundle", args);
		i.putExtra("is_go_home", goHome);

		// 3. Dispatch Logic
		if ("video".equalsIgnoreCase(item.format)) {

			// A missing player key reads as "" and, like any unlisted value, falls through to the
			// host player.
			String playerId = args.getString("m_module_player", "");

			// WEB PLAYER
			if ("WEB".equalsIgnoreCase(playerId)) {
				i.setClass(requireContext(), MubPlayerWebActivity.class);
				startActivityAndFinish(requireActivity(), i, args);
			}
			// FULL SCREEN WEB PLAYER
			else if ("WEB_FS".equalsIgnoreCase(playerId)) {
				i.setClass(requireContext(), ModuleWebViewActivity.class);
				startActivityAndFinish(requireActivity(), i, args);
			}
			// YOUTUBE PLAYER
			else if ("YT".equalsIgnoreCase(playerId)) {
				i.setClass(requireContext(), MubPlayerYoutubeWebActivity.class);
				startActivityAndFinish(requireActivity(), i, args);
			}
			// Default: the host plays it
			else {
				// CHECK PREMIUM
				if (isPremiumRequired(args)) {
					// USER IS PREMIUM
					if (AppPrefs.hasPremiumAccess(requireContext())) {
						hostActivity.play(args);
					} else {
						// Non-premium users get a prompt built from the same args instead of
						// playback.
						PremiumPromptFragment f = PremiumPromptFragment.newInstance(args);
						f.show(getParentFragmentManager(), f.getTag());
					}
				}
				// NOT PREMIUM -> PLAY
				else {
					hostActivity.play(args);
				}
			}

		} else {
			i.setClass(requireContext(), PostDetailActivity.class);
			startActivityAndFinish(requireActivity(), i, args);
		}
	}// End of onItemClick()

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Initial Loads
		loadBanner();
		loadMoreButton.setOnClickListener(new AdButtonClickListener(this, 3));

		// Setup List
		adapter = new PostAdapter(requireActivity(), this);
		setAdapter(adapter);

		// Setup ViewModel
		viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
		// arguments must be set before init() and load(), which run before any observer is
		// attached.
		viewModel.arguments = requireArguments();

		// Observe Data
		viewModel.loadRelatedPosts();
		viewModel.enqueueRelatedRefresh();

		// Observe Work
		viewModel.getPagedPosts().observe(getViewLifecycleOwner(), new CallbackHandler(this, 12));

		// Refresh and load-more progress are observed separately by work name.
		WorkManager repository = viewModel.getWorkManager();
		repository.getWorkInfosByTagLiveData("related_mub_post_refresh_work").observe(getViewLifecycleOwner(), new LoadStateObserver(this, 10));
		repository.getWorkInfosByTagLiveData("related_mub_post_load_more_work").observe(getViewLifecycleOwner(), new RefreshWorkObserver(this, 11));
	}// End of onViewCreated() {}

	@Override
	public final void onItemLongClick(int i) {
		// 1. Get Item
		MubPost item = null;
		try {
			item = (MubPost) adapter.differ.getItem(i);
		} catch (Exception e) {}
		if (item == null) return;

		Bundle args = buildArgs(item);
		SavePostFragment fragment = SavePostFragment.newInstance(args);
		fragment.show(getParentFragmentManager(), fragment.getTag());
	}// End of onItemOpen () {}



	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);

		try {
			// If the context does not implement PlayerListener, the cast fails silently and
			// hostActivity keeps its previous value.
			hostActivity = (PlayerListener) context;
		} catch (Exception ignored){ }// End of try..catch()

	} // End of public void onAttach() {}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			if (viewModel != null) viewModel.resetLoadState();
		}
	}// End of onCreate() {}

	@Override
	public final void onDestroy(){
		if (viewModel != null) viewModel.resetLoadState();
		super.onDestroy();
	} // End of onDestroy()


	@Override
	public final void onDestroyView() {
		// Ads are released and the listener removed before super.onDestroyView(); onResume registers the listener
		// again on the next resume.
		destroyNativeAd();
		destroyBanner();
		AppPrefs.unregisterPreferenceListener(requireContext(), adsListener);
		super.onDestroyView();
	}

	@Override
	public final void onPause() {

		// adMob Banner Pause
		if (adMobBanner != null) {
			// Only AdMob and Start.io banners are paused here and resumed in onResume; other networks are
			// not touched.
			adMobBanner.pause();
		}

		// MrecBanner Pause
		if (mrecBanner != null) {
			mrecBanner.hideBanner();
		}

		super.onPause();

	}// End of onPause() {}

	@Override
	public final void onResume() {
		super.onResume();

		AppPrefs.registerPreferenceListener(requireContext(), adsListener);

		// adMob Banner Resume
		if (adMobBanner != null) {
			adMobBanner.resume();
		}

		// MrecBanner Resume
		if(mrecBanner != null){
			mrecBanner.showBanner();
		}

	} // End of onResume() {}


	public final void loadBanner(){

		String bannerTheme = AppConfigs.getBannerStyle();

		// Example: style "rectangle" on a device where isRectangleSupported is false takes the
		// native path, so the banner is destroyed and a native ad loads instead.
		if(bannerTheme.equals("rectangle") && !ActivityUtils.isTablet(requireContext())){

			bannerTheme = "native";

		}

		if(bannerTheme.equals("native")){

			// Destroying the banner first keeps only one ad slot filled.
			destroyBanner();
			loadNativeAd();

		}  /// End of if(bannerTheme.equals("native"):)
		else if(bannerTheme.equals("rectangle")){

			// Same gate as loadNativeAd: when isAdded() is false, isRemoving() is set or ads are removed, the slot
			// is cleared instead of loaded.
			if(!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())){

				destroyBanner();

			} else {

				FragmentActivity activity = requireActivity();
				Context context = requireContext();
				View rootView = requireView();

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


			}// End Of if(!isAdded()) else {}


		} /// End of elseif(bannerTheme.equals("rectangle"):)
		else {

			// Any style other than "native" or "rectangle" leaves no banner.
			destroyBanner();

		}// End of else {}



	} // end of public void loadBanner() {}


	public final void loadNativeAd(){

		if(!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())){

			destroyNativeAd();

		} else {

			FragmentActivity activity = requireActivity();
			Context context = requireContext();
			View rootView = requireView();

			// Same matching as loadBanner; an unknown native network clears the native slot.
			switch (AppConfigs.getPlayerNativeNetwork()){

				// ADMOB NATIVE AD
				case "admob":

					String admobNativeAdID = AppConfigs.getAdmobNativeId();
					AdLoader.Builder builder = new AdLoader.Builder(context, admobNativeAdID);
					builder.forNativeAd(new NativeAdLoadedCallback(this, activity, rootView));
					AdDisplayHelper.showAdmobNative(activity, builder);
					break;

				// FACEBOOK NATIVE AD
				case "facebook":
					String fbAdId = AppConfigs.getFacebookNativeId();
					facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), fbAdId);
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



		} ///// end of if(!isAdded() || isRemoving() || AppPrefs) else {}

	}


	/**
	 * Implemented by the host activity to play videos whose player is not WEB, WEB_FS or YT.
	 */
	public interface PlayerListener {
		void play(android.os.Bundle bundle);
	}

}// End Of public class RelatedPostsAdFragment
