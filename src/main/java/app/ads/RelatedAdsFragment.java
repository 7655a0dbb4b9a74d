/*
 * Shows a paged list of related posts with one ad slot beside it, and sends taps on posts to a
 * player, a detail screen or a premium prompt. When the view is created, loadAds() picks native or
 * rectangle banner ads from AppConfigs. A RelatedPostsViewModel is then given the fragment
 * arguments and starts paging and refresh work, and LiveData observers react to the list and to
 * two tagged WorkManager jobs. Ad objects are kept in fields so that onPause() and onResume() can
 * pause and resume them and onDestroyView() can destroy them along with the preference listener.
 * Clicks are packed by bundleFromPost(), whose keys RelatedPostsFragment.SavePostTask reads back.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.adapters.PostAdapter;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch2.LoadMoreObserver;
import app.listeners.ClickDispatcher;
import app.model.settings.SettingsRecordC;
import work.RefreshWorkObserver;
import app.player.PrefChangeDispatcher;
import app.richinput.CallbackDispatcher;
import app.ui.callbacks.NativeAdLoadedCallback;
import app.viewmodel.RelatedPostsViewModel;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;

/**
 * Also serves as the PostAdapter click target, so taps and long presses arrive as positions into
 * adapter.differ.
 */
public class RelatedAdsFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {
   public static final int defaultIndex = 0;
   public PostAdapter adapter;
   /**
    * Each ad field holds the object for the network last loaded, or null. destroyBannerAds() sets
    * the banner fields back to null. destroyNativeAds() nulls only startAppNativeAd and keeps the
    * AdMob and Facebook native references after destroying them.
    */
   public NativeAd admobNativeAd;
   public AdView admobBannerView;
   public com.facebook.ads.NativeAd facebookNativeAd;
   public com.facebook.ads.AdView facebookBannerView;
   public StartAppNativeAd startAppNativeAd;
   public Mrec startAppMrec;
   public IronSourceBannerLayout ironSourceBanner;
   /**
    * Set in onAttach() only when the attaching context implements PostOpenListener, and null
    * otherwise.
    */
   public RelatedAdsFragment.PostOpenListener listener;
   public RelatedPostsViewModel viewModel;
   /**
    * The same instance is registered in onResume() and removed in onDestroyView(), so that the
    * removal finds the listener that was added.
    */
   public final PrefChangeDispatcher networkCallback = new PrefChangeDispatcher(this, 3);

   /**
    * Copies every post field into a fresh Bundle under fixed keys. SavePostTask in
    * RelatedPostsFragment reads the same keys back, so a renamed key has to change in both places.
    * dateMillis is the only long value, and every other value is stored as a string.
    */
   public static Bundle bundleFromPost(SettingsRecordC post) {
      Bundle bundle = new Bundle();
      bundle.putString("post_id", post.postId);
      bundle.putString("m_module", post.module);
      bundle.putString("m_module_player", post.player);
      bundle.putString("title", post.title);
      bundle.putString("duration", post.duration);
      bundle.putString("date", post.date);
      bundle.putLong("date_millis", post.dateMillis);
      bundle.putString("content", post.content);
      bundle.putString("format", post.format);
      bundle.putString("poster", post.poster);
      bundle.putString("thumb", post.thumb);
      bundle.putString("thumbFull", post.thumbFull);
      bundle.putString("stream_data", post.streamData);
      bundle.putString("b_url", post.url);
      bundle.putString("b_categories", post.categories);
      bundle.putString("b_tags", post.tags);
      bundle.putString("badge1", post.badge1);
      bundle.putString("badge2", post.badge2);
      bundle.putString("badge3", post.badge3);
      return bundle;
   }

   /**
    * Every step is behind a null check, so a call with nothing loaded only empties and hides the
    * placeholder, and only when a view exists.
    */
   public final void destroyNativeAds() {
      if (this.admobNativeAd != null) {
         this.admobNativeAd.destroy();
      }

      if (this.facebookNativeAd != null) {
         // unregisterView() runs before destroy(), so the Facebook ad is detached from the views
         // it was bound to before it is released.
         this.facebookNativeAd.unregisterView();
         this.facebookNativeAd.destroy();
      }

      if (this.startAppNativeAd != null) {
         // StartApp native ads get no destroy call; only the reference is dropped.
         this.startAppNativeAd = null;
      }

      // getView() may be null when no view exists. The placeholder is then left as is.
      if (getView() != null) {
         RelativeLayout layout = getView().findViewById(R.id.nativeAdPlaceholder);
         if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public final boolean shouldShowAds() {
      // This override always returns false; ads in this fragment are requested by loadAds()
      // itself.
      return false;
   }

   /**
    * Destroys each banner that exists and nulls its field, then empties the rectangle container
    * and hides its placeholder. Any exception ends the method at once, so the steps after the
    * throwing one are skipped without a report.
    */
   public final void destroyBannerAds() {
      try {
         if (this.admobBannerView != null) {
            this.admobBannerView.destroy();
            this.admobBannerView = null;
         }

         if (this.facebookBannerView != null) {
            this.facebookBannerView.destroy();
            this.facebookBannerView = null;
         }

         if (this.startAppMrec != null) {
            this.startAppMrec = null;
         }

         if (this.ironSourceBanner != null) {
            // IronSource banners are released through the IronSource SDK, not through a method on
            // the layout object.
            IronSource.destroyBanner(this.ironSourceBanner);
            this.ironSourceBanner = null;
         }

         if (getView() != null) {
            RelativeLayout bannerLayout = getView().findViewById(R.id.bannerLayoutRectangle);
            if (bannerLayout != null) {
               bannerLayout.removeAllViews();
            }

            RelativeLayout placeholder = getView().findViewById(R.id.bannerRectPlaceholder);
            if (placeholder != null) {
               placeholder.setVisibility(View.GONE);
            }
         }
      } catch (Exception e) {
         return;
      }
   }

   /**
    * The network comes from AppConfigs.getDefaultNativeAdsModuleDetail(). "startIO", "admob" and
    * "facebook" each build their ad and pass it to AdDisplayHelper, and any other value clears the
    * native slot. Example: "admob" builds an AdLoader for the AdMob native unit id, and
    * NativeAdLoadedCallback receives the loaded ad.
    */
   public final void loadNativeAd() {
      // Native ads need isAdded(), not removing and no subscription. Otherwise the native slot is cleared.
      if (this.isAdded() && !this.isRemoving() && !AppPrefs.hasSubscription(this.requireContext())) {
         FragmentActivity activity = this.requireActivity();
         Context context = this.requireContext();
         View view = this.requireView();
         String adUnitId;
         switch (AppConfigs.getDefaultNativeAdsModuleDetail()) {
            case "startIO":
               this.startAppNativeAd = new StartAppNativeAd(activity);
               AdDisplayHelper.showStartAppNative(activity, view, this.startAppNativeAd);
               return;
            case "admob":
               adUnitId = AppConfigs.getAdmobNativeIdModuleDetail();
               AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
               builder.forNativeAd(new NativeAdLoadedCallback(this, activity, view));
               AdDisplayHelper.showAdmobNative(activity, builder);
               return;
            case "facebook":
               adUnitId = AppConfigs.getFacebookNativeIdModuleDetail();
               this.facebookNativeAd = new com.facebook.ads.NativeAd(this.requireContext(), adUnitId);
               AdDisplayHelper.showFacebookNative(activity, view, this.facebookNativeAd);
               return;
            default:
               this.destroyNativeAds();
         }
      } else {
         this.destroyNativeAds();
      }
   }

   /**
    * Loads one kind of ad slot for the configured type. "native" clears the banners and then loads
    * a native ad. "rectangle" on a tablet loads a rectangle banner. "rectangle" on a phone is
    * rewritten to "native". Any other value only clears the banners and leaves an existing native
    * ad in place.
    */
   public final void loadAds() {
      String adType = AppConfigs.getDefaultAdTypeModuleDetail();
      // Rectangle banners fall back to native ads when they cannot be shown.
      if (adType.equals("rectangle") && !ActivityUtils.isTablet(this.requireContext())) {
         adType = "native";
      }

      if (adType.equals("native")) {
         this.destroyBannerAds();
         this.loadNativeAd();
      } else if (!adType.equals("rectangle")) {
         this.destroyBannerAds();
      } else {
         // Same added, not removing and no-subscription guard as loadNativeAd(); if it fails, the
         // banners are cleared.
         if (this.isAdded() && !this.isRemoving() && !AppPrefs.hasSubscription(this.requireContext())) {
            String adUnitId;
            FragmentActivity activity = this.requireActivity();
            Context context = this.requireContext();
            View view = this.requireView();
            // Each case stores its banner in a field before showing it, so that onPause(),
            // onResume() and destroyBannerAds() can reach it later. A network name not listed here
            // clears the banner slot.
            switch (AppConfigs.getDefaultBannerAdsRectangleModuleDetail()) {
               case "startIO":
                  this.startAppMrec = new Mrec(activity);
                  AdDisplayHelper.showStartAppMrec(activity, view, this.startAppMrec);
                  break;
               case "ironSource":
                  adUnitId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
                  this.ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                  AdDisplayHelper.showIronSourceBanner(activity, view, this.ironSourceBanner, adUnitId);
                  break;
               case "admob":
                  this.admobBannerView = new AdView(context);
                  adUnitId = AppConfigs.getAdmobBannerIdRectangleModuleDetail();
                  AdDisplayHelper.showAdmobBanner(context, view, this.admobBannerView, adUnitId);
                  break;
               case "facebook":
                  adUnitId = AppConfigs.getFacebookBannerIdRectangleModuleDetail();
                  this.facebookBannerView = new com.facebook.ads.AdView(context, adUnitId, AdSize.RECTANGLE_HEIGHT_250);
                  AdDisplayHelper.showFacebookBanner(context, view, this.facebookBannerView);
                  break;
               default:
                  this.destroyBannerAds();
            }
         } else {
            this.destroyBannerAds();
         }
      }
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);

      try {
         this.listener = (RelatedAdsFragment.PostOpenListener)context;
      } catch (Exception e) {
      }
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      if (bundle == null && this.viewModel != null) {
         this.viewModel.resetLoadState();
      }
   }

   @Override
   public final void onDestroy() {
      if (this.viewModel != null) {
         this.viewModel.resetLoadState();
      }

      super.onDestroy();
   }

   /**
    * Ads are torn down and the preference listener registered in onResume() is removed before super.onDestroyView().
    */
   @Override
   public final void onDestroyView() {
      // The ads are released before super.onDestroyView() while the fragment is still attached, so
      // requireContext() can still return the context for the unregister call.
      this.destroyNativeAds();
      this.destroyBannerAds();
      AppPrefs.unregisterPreferenceListener(this.requireContext(), this.networkCallback);
      super.onDestroyView();
   }

   /**
    * Mirrors onResume(): the AdMob banner is paused and the StartApp Mrec hidden.
    */
   @Override
   public final void onPause() {
      if (this.admobBannerView != null) {
         this.admobBannerView.pause();
      }

      if (this.startAppMrec != null) {
         this.startAppMrec.hideBanner();
      }

      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Registration is undone in onDestroyView(). The banners paused or hidden in onPause() are resumed or shown
      // here.
      AppPrefs.registerPreferenceListener(this.requireContext(), this.networkCallback);
      if (this.admobBannerView != null) {
         this.admobBannerView.resume();
      }

      if (this.startAppMrec != null) {
         this.startAppMrec.showBanner();
      }
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      // Order matters: the ad slot is requested first, the adapter exists before any observer can
      // deliver data, and the arguments reach the view model before loadPagedList() and
      // enqueueRefresh() use them.
      super.onViewCreated(view, bundle);
      this.loadAds();
      actionView.setOnClickListener(new ClickDispatcher(this, 4));
      this.adapter = new PostAdapter(this.requireContext(), this);
      this.setAdapter(this.adapter);
      // ViewModelProvider(this) scopes the view model to the fragment, so it survives view
      // recreation while the observers below are attached again for each new view.
      this.viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
      this.viewModel.arguments = this.requireArguments();
      this.viewModel.loadPagedList();
      this.viewModel.enqueueRefresh();
      // All three observers are tied to the getViewLifecycleOwner() lifecycle.
      this.viewModel.pagedList.observe(this.getViewLifecycleOwner(), new RefreshWorkObserver(this, 7));
      // The refresh job and the load-more job are found by these fixed tags, so work enqueued
      // under any other tag is not seen here.
      this.viewModel.workManager.getWorkInfosByTagLiveData("related_post_mav_refresh_work").observe(this.getViewLifecycleOwner(), new LoadMoreObserver(this, 6));
      this.viewModel.workManager.getWorkInfosByTagLiveData("related_mav_post_load_more_work").observe(this.getViewLifecycleOwner(), new CallbackDispatcher(this, 6));
   }

   @Override
   public final void onItemClick(int position) {
      SettingsRecordC post = null;
      try {
         post = (SettingsRecordC) this.adapter.differ.getItem(position);
      } catch (Exception e) {
      }
      if (post == null) {
         return;
      }
      Bundle bundle = bundleFromPost(post);
      Intent intent = new Intent().putExtra("i_bundle", bundle);
      intent.putExtra("is_go_home", goHome);
      // Posts whose format is neither "audio" nor "video", compared ignoring case, open
      // PostDetailActivity, and media posts are routed by their player string. Example: format
      // "Video" with player "yt" starts MavPlayerYoutubeWebActivity. A missing player reads as ""
      // and falls through to the premium check.
      if (!"audio".equalsIgnoreCase(post.format) && !"video".equalsIgnoreCase(post.format)) {
         intent.setClass(this.requireContext(), PostDetailActivity.class);
         this.startActivityAndFinish(this.requireActivity(), intent, bundle);
      } else {
         String player = bundle.getString("m_module_player", "");
         if ("WEB".equalsIgnoreCase(player)) {
            intent.setClass(this.requireContext(), MavPlayerWebActivity.class);
            this.startActivityAndFinish(this.requireActivity(), intent, bundle);
         } else if ("WEB_FS".equalsIgnoreCase(player)) {
            intent.setClass(this.requireContext(), ModuleWebViewActivity.class);
            this.startActivityAndFinish(this.requireActivity(), intent, bundle);
         } else if ("YT".equalsIgnoreCase(player)) {
            intent.setClass(this.requireContext(), MavPlayerYoutubeWebActivity.class);
            this.startActivityAndFinish(this.requireActivity(), intent, bundle);
         } else if (this.isPremiumRequired(bundle)) {
            if (AppPrefs.hasPremiumAccess(this.requireContext())) {
               this.listener.openPostDetail(bundle);
            } else {
               PremiumPromptFragment prompt = PremiumPromptFragment.newInstance(bundle);
               prompt.show(this.getParentFragmentManager(), prompt.getTag());
            }
         } else {
            this.listener.openPostDetail(bundle);
         }
      }
   }

   @Override
   public final void onItemLongClick(int position) {
      SettingsRecordC post = null;
      try {
         post = (SettingsRecordC) this.adapter.differ.getItem(position);
      } catch (Exception e) {
      }
      if (post == null) {
         return;
      }
      RelatedPostsFragment fragment = RelatedPostsFragment.newInstance(bundleFromPost(post));
      fragment.show(this.getParentFragmentManager(), fragment.getTag());
   }

   /**
    * Implemented by the attaching context; openPostDetail() receives the bundle produced by
    * bundleFromPost().
    */
   public interface PostOpenListener {
      void openPostDetail(Bundle bundle);
   }
}
