/*
 * Shows a list of related posts with one ad slot and opens the chosen post in another screen.
 * onViewCreated loads the ad, wires the load-more button and builds the PostAdapter. It then hands
 * the fragment arguments to RelatedPostsViewModel before loadRelatedPosts and
 * enqueueRelatedRefresh run, and observes the paged posts plus two WorkManager tags through the
 * view lifecycle. A tap turns the post into a Bundle via buildArgs and routes it by format and
 * player to an activity, while a long press opens SavePostFragment with the same Bundle. Ad
 * objects live in the fields between loadBanner or loadNativeAd and the destroy methods, with
 * pause, resume and preference listening tied to the fragment lifecycle.
 */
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

import app.adapters.PostAdapter;

import app.dispatch2.LoadMoreObserver;

import app.ui.callbacks.NativeAdCallback;

import androidx.work.WorkManager;

import app.player.ClickDispatcher;

import ads.AdDisplayHelper;
import ads.AppPrefs;
import ads.ActivityUtils;
import ads.AppConfigs;

import app.ads.rewarded.BaseAdFragment;

import app.listeners.MultiPrefsChangeListener;

import entity.MubPost;

import app.richinput.CallbackDispatcher;


import app.viewmodel2.RelatedPostsViewModel;

import work.RefreshWorkObserver;

public class RelatedPostsFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {

	public static final int ZERO_FLAG = 0;
	/**
	 * Registered in onResume and unregistered in onDestroyView.
	 */
	public final MultiPrefsChangeListener adsListener =
			new MultiPrefsChangeListener(this, 7);

	/**
	 * Both stay null until onViewCreated assigns them, which is why onDestroy checks viewModel for
	 * null before use.
	 */
	public PostAdapter adapter;
	public RelatedPostsViewModel viewModel;


	// Ads Fields
	public AdView adMobBanner;
	public NativeAd nativeAd;
	/**
	 * ironSourceBanner, mrecBanner, startAppNativeAd and the two Facebook fields are set only by
	 * the matching network branch in loadBanner or loadNativeAd, and the destroy methods set them
	 * back to null once released.
	 */
	public IronSourceBannerLayout ironSourceBanner;
	public Mrec mrecBanner;
	public StartAppNativeAd startAppNativeAd;
	public com.facebook.ads.AdView facebookBanner;
	public com.facebook.ads.NativeAd facebookNativeAd;

	/**
	 * Copies each shown MubPost field into a Bundle under fixed keys; SavePostTask reads the same
	 * keys back, so renaming one here breaks saving unless both sides change. date_millis is the
	 * only long; every other value is a string and may be null.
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
	 * Null-checked per network, so it can run when nothing was loaded. The placeholder is touched
	 * only while getView() is non-null.
	 */
	public final void destroyNativeAd() {

		if (nativeAd != null) nativeAd.destroy();

		if (facebookNativeAd != null) {
			facebookNativeAd.unregisterView();
			facebookNativeAd.destroy();
		}
		// The Start.io native ad has no destroy call here; dropping the reference is its only
		// release.
		if (startAppNativeAd != null) startAppNativeAd = null;

		if (getView() != null) {

			// Only the native placeholder is cleared; the rectangle banner views are handled by
			// destroyBanner.
			RelativeLayout adContainer = getView().findViewById(R.id.nativeAdPlaceholder);
			if (adContainer != null) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	public final void destroyBanner() {
		// Teardown exceptions are swallowed, so onDestroyView still removes the listener and calls super.onDestroyView().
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
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			if (viewModel != null) viewModel.resetLoadState();
		}
	}// End of onCreate() {}

	@Override
	public final void onDestroy(){
		// viewModel is assigned only in onViewCreated, so a fragment whose view was never created
		// skips the reset.
		if (viewModel != null) viewModel.resetLoadState();
		super.onDestroy();
	} // End of onDestroy()


	@Override
	public final void onDestroyView() {
		// Ads are released before super.onDestroyView(); onResume registers the listener again on resume.
		destroyNativeAd();
		destroyBanner();
		AppPrefs.unregisterPreferenceListener(requireContext(), adsListener);
		super.onDestroyView();
	}

	@Override
	public final void onPause() {

		// adMob Banner Pause
		if (adMobBanner != null) {
			// Only AdMob and Start.io banners are paused here and resumed in onResume.
			adMobBanner.pause();
		}

		// MrecBanner Pause
		if (mrecBanner != null) {
			// The Start.io Mrec is hidden rather than paused, and showBanner in onResume brings it
			// back.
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

		// Rectangle survives only on tablets. Example: style "rectangle" on a phone becomes
		// "native", so the banner is destroyed and loadNativeAd runs; on a tablet it reaches the
		// network switch below; any other style such as "none" only runs destroyBanner.
		if(bannerTheme.equals("rectangle") && !ActivityUtils.isTablet(requireContext())){

			bannerTheme = "native";

		}

		if(bannerTheme.equals("native")){

			destroyBanner();
			loadNativeAd();

		}  /// End of if(bannerTheme.equals("native"):)
		else if(bannerTheme.equals("rectangle")){

			// Cleared instead of loaded when isAdded() is false, it is removing or ads are removed.
			if(!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())){

				destroyBanner();

			} else {

				// Obtained only after the gate passes; requireView() needs the view to exist, as
				// it does when onViewCreated calls loadBanner.
				FragmentActivity activity = requireActivity();
				Context context = requireContext();
				View rootView = requireView();

				// Network names are case-sensitive string matches; any other value, including one
				// with different casing, falls to default and clears the slot.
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
						// A fixed rectangle size of 250 dp height is requested from the Facebook
						// SDK.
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
						// IronSource builds the rectangle banner layout itself; destroyBanner
						// later passes the same object to IronSource.destroyBanner.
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

			destroyBanner();

		}// End of else {}



	} // end of public void loadBanner() {}


	public final void loadNativeAd(){

		// Detached, removing or subscribed means the native slot is cleared instead of loaded.
		if(!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())){

			destroyNativeAd();

		} else {

			FragmentActivity activity = requireActivity();
			Context context = requireContext();
			View rootView = requireView();

			// There is no ironSource case here, so that network value lands in default and clears
			// the native slot.
			switch (AppConfigs.getRelatedNativeNetwork()){

				// ADMOB NATIVE AD
				case "admob":

					String admobNativeAdID = AppConfigs.getAdmobNativeId();
					AdLoader.Builder builder = new AdLoader.Builder(context, admobNativeAdID);
					// No ad object is kept in this method; the loaded ad is delivered to
					// NativeAdCallback along with this fragment, the activity and the root view.
					builder.forNativeAd(new NativeAdCallback(this, activity, rootView));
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

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Initial Loads
		loadBanner();

		// Bind Views

		loadMoreButton = view.findViewById(R.id.loadMoreButton);
		// loadMoreButton is first taken from the inflated view, so the listener is attached to
		// this view's button.
		loadMoreButton.setOnClickListener(new ClickDispatcher(this, 4));

		// Setup List
		adapter = new PostAdapter(requireActivity(), this);
		setAdapter(adapter);

		// Setup ViewModel
		viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
		// Arguments are set before loadRelatedPosts and enqueueRelatedRefresh run;
		// requireArguments() throws when the fragment was created without them.
		viewModel.arguments = requireArguments();

		// Observe Data
		viewModel.loadRelatedPosts();
		viewModel.enqueueRelatedRefresh();

		// Observe Work
		viewModel.getPagedPosts().observe(getViewLifecycleOwner(), new RefreshWorkObserver(this, 12));

		// All three observers are bound to getViewLifecycleOwner(), so they stop receiving updates
		// once the view is destroyed and are added again on the next onViewCreated.
		WorkManager repository = viewModel.getWorkManager();
		repository.getWorkInfosByTagLiveData("related_mub_post_refresh_work").observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 11));
		repository.getWorkInfosByTagLiveData("related_mub_post_load_more_work").observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 15));
	}// End of onViewCreated() {}

	@Override
	public final void onItemClick(int position) {

		// 1. Get Item
		MubPost item = null;
		try {
			// An out-of-range position or an item that is not a MubPost throws; the exception is
			// swallowed and the tap ignored.
			item = (MubPost) adapter.differ.getItem(position);
		} catch (Exception e) {}
		if (item == null) return;

		Bundle args = buildArgs(item);
		Intent i = new Intent().putExtra("i_bundle", args);
		i.putExtra("is_go_home", goHome);

		// Matching is case-insensitive and null-safe: a null format, or anything but "video",
		// opens PostDetailActivity.
		if("video".equalsIgnoreCase(item.format)) {

			// A missing or null player gives "", which falls through to MubPlayerExoActivity; e.g.
			// player "yt" opens the YouTube activity and player null opens the Exo one.
			String playerId = args.getString("m_module_player", "");

			if("WEB".equalsIgnoreCase(playerId)){

				i.setClass(requireContext(), MubPlayerWebActivity.class);

			} else if ("WEB_FS".equalsIgnoreCase(playerId)) {

				i.setClass(requireContext(), ModuleWebViewActivity.class);

			} else if ("YT".equalsIgnoreCase(playerId)) {

				i.setClass(requireContext(), MubPlayerYoutubeWebActivity.class);

			} else {

				i.setClass(requireContext(), MubPlayerExoActivity.class);
			}

		} else {
			i.setClass(requireContext(), PostDetailActivity.class);
		}

		// Every branch only picks the target class, so this single call starts it with the Bundle
		// and the is_go_home flag.
		startActivityAndFinish(requireActivity(), i, args);
	}

	@Override
	public final void onItemLongClick(int i) {
		// 1. Get Item
		MubPost item = null;
		try {
			item = (MubPost) adapter.differ.getItem(i);
		} catch (Exception e) {}
		// Same silent lookup as onItemClick; a failed lookup shows nothing.
		if (item == null) return;

		Bundle args = buildArgs(item);
		SavePostFragment fragment = SavePostFragment.newInstance(args);
		fragment.show(getParentFragmentManager(), fragment.getTag());
	}// End of onItemOpen () {}

	@Override
	public final boolean shouldShowAds() {
		return false;
	}

}// End Of public class RelatedPostsFragment
