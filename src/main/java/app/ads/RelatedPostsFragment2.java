/*
 * Shows posts related to the current one, with a single rectangle-banner or native-ad slot.
 * onViewCreated requests the ad, builds the PostAdapter, gets a RelatedPostsViewModel fed with the
 * fragment arguments, starts its paged list and refresh, and observes the list and two WorkManager
 * tags. A tap turns the post into a Bundle and opens a player or detail activity chosen by format
 * and player; a long press opens RelatedPostsFragment for that post. Ad objects are kept in fields
 * so the lifecycle methods can pause, resume and destroy them.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.c1_2;
import androidx.work.WorkManager;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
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

import app.ui.callbacks.NativeAdLoadedCallback;
import app.ads.rewarded.BaseAdFragment;
import app.listeners.PrefChangeDispatcher;
import app.model.settings.SettingsRecordC;
import app.richinput.CallbackDispatcher;
import app.adapters.PostAdapter;
import app.ui.listeners.RetryClickListener;
import app.viewmodel.RelatedPostsViewModel;
import app.dispatch2.SwitchCallback;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;

public class RelatedPostsFragment2 extends BaseAdFragment implements PostAdapter.OnItemClickListener {

    public PostAdapter adapter;
    public RelatedPostsViewModel viewModel;
    /**
     * Released only by setting it to null in destroyNativeAds.
     */
    public StartAppNativeAd startAppNativeAd;
    /**
     * Set by loadBannerAd for the admob rectangle; paused, resumed and destroyed along with the
     * fragment.
     */
    public AdView admobBannerView;
    /**
     * StartApp rectangle banner, hidden on pause and shown again on resume.
     */
    public Mrec mrecBanner;
    public IronSourceBannerLayout ironSourceBanner;

    /**
     * The same instance is registered in onResume and unregistered in onDestroyView, so
     * unregistering finds the listener that was added.
     */
    public final PrefChangeDispatcher networkCallback = new PrefChangeDispatcher(this, 3);

    public RelatedPostsFragment2() {}

    /**
     * Flattens a post into a Bundle that is passed to the started activity and to
     * RelatedPostsFragment.newInstance; onItemClick also reads m_module_player back from it to
     * choose the player. Null fields are stored as null.
     */
    public static Bundle postToBundle(SettingsRecordC post) {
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



    public static final int DEFAULT_FLAG = 0;

    @Override
    public final boolean shouldShowAds() {
        return false;
    }

    // Override lifecycle methods for Native Ad and Banner Ad management
    @Override
    public void onPause() {
        // Each ad is touched only when present, because loadBannerAd creates at most one of these,
        // depending on the provider.
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (mrecBanner != null) {
            mrecBanner.hideBanner();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference listener is added on every resume and removed in onDestroyView.
        AppPrefs.registerPreferenceListener(requireContext(), networkCallback);
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (mrecBanner != null) {
            mrecBanner.showBanner();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the view model's load state when the fragment itself goes away, not just its
        // view.
        if (viewModel != null) {
            viewModel.resetLoadState();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Ads are torn down before super.onDestroyView, while getView() still returns the layout,
        // so their containers can be emptied.
        destroyNativeAds();
        destroyBannerAds();
        AppPrefs.unregisterPreferenceListener(requireContext(), networkCallback);
        super.onDestroyView();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation resets the load state, and only if a view model is already held; a
        // recreation from saved state keeps it.
        if (savedInstanceState == null) {
            if (viewModel != null) {
                viewModel.resetLoadState();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The ad is requested first; its branches call requireView(), which is valid here because
        // the view already exists.
        loadBannerAd();

        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new RetryClickListener(this, 6));

        adapter = new PostAdapter(requireContext(), this);
        setAdapter(adapter);

        // The view model is scoped to this fragment. requireArguments throws if the fragment has
        // no arguments, and they are set before loadPagedList and enqueueRefresh run.
        viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
        viewModel.arguments = requireArguments();

        viewModel.loadPagedList();

        viewModel.enqueueRefresh();

        // Observers are bound to the view lifecycle, so they stop with the view and are added
        // again on the next onViewCreated.
        viewModel.pagedList.observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 7));

        WorkManager workManager = viewModel.workManager;
        // Refresh work and load-more work are watched under separate WorkManager tags, each with
        // its own observer.
        workManager.getWorkInfosByTagLiveData("related_post_mav_refresh_work").observe(getViewLifecycleOwner(), new SwitchCallback(this, 10));

        workManager.getWorkInfosByTagLiveData("related_mav_post_load_more_work").observe(getViewLifecycleOwner(), new c1_2(this, 8));
    }

    @Override
    public void onItemClick(int position) {
        SettingsRecordC post = null;
        try {
            // A stale position or an item of another type throws here; either way the post stays
            // null and the click is ignored.
            post = (SettingsRecordC) adapter.differ.getItem(position);
        } catch (Exception ignored) { }

        if (post == null) {
            return;
        }

        Bundle bundle = postToBundle(post);
        Intent intent = new Intent().putExtra("i_bundle", bundle);
        // goHome from the base fragment is forwarded to the started activity.
        intent.putExtra("is_go_home", goHome);

        // Audio and video posts go to a player chosen by m_module_player, compared without regard
        // to case: WEB, WEB_FS and YT each have their own activity, and anything else, including a
        // missing player read as empty, gets the ExoPlayer activity. For example, format Video
        // with player yt opens MavPlayerYoutubeWebActivity, and every other format opens
        // PostDetailActivity.
        if ("audio".equalsIgnoreCase(post.format) || "video".equalsIgnoreCase(post.format)) {
            String modulePlayer = bundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(modulePlayer)) {
                intent.setClass(requireContext(), MavPlayerWebActivity.class);
            } else if ("WEB_FS".equalsIgnoreCase(modulePlayer)) {
                intent.setClass(requireContext(), ModuleWebViewActivity.class);
            } else if ("YT".equalsIgnoreCase(modulePlayer)) {
                intent.setClass(requireContext(), MavPlayerYoutubeWebActivity.class);
            } else {
                intent.setClass(requireContext(), MavPlayerExoActivity.class);
            }
        } else {
            intent.setClass(requireContext(), PostDetailActivity.class);
        }

        startActivityAndFinish(requireActivity(), intent, bundle);
    }

    @Override
    public void onItemLongClick(int position) {
        SettingsRecordC post = null;
        try {
            post = (SettingsRecordC) adapter.differ.getItem(position);
        } catch (Exception ignored) { }

        if (post == null) {
            return;
        }

        // The long-pressed post is shown in RelatedPostsFragment, built from the same Bundle and
        // shown through the child fragment manager, so it is tied to this fragment.
        Bundle bundle = postToBundle(post);
        RelatedPostsFragment relatedPostsFragment = RelatedPostsFragment.newInstance(bundle);
        relatedPostsFragment.show(getChildFragmentManager(), relatedPostsFragment.getTag());
    }

    /**
     * Destroyed by destroyNativeAds whenever it is non-null.
     */
    public NativeAd admobNativeAd;

    public com.facebook.ads.NativeAd facebookNativeAd;

    /**
     * Releases whichever native ad is held, then empties and hides nativeAdPlaceholder; when
     * nothing is loaded, only the placeholder is cleared.
     */
    public final void destroyNativeAds() {
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (facebookNativeAd != null) {
            // The Facebook ad is unregistered from its view before it is destroyed.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
        if (startAppNativeAd != null) {
            startAppNativeAd = null;
        }
        // getView() is null when no view exists; in that case only the ad objects are released.
        if (getView() != null) {
            RelativeLayout nativeAdContainer = getView().findViewById(R.id.nativeAdPlaceholder);
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    public com.facebook.ads.AdView facebookBannerView;

    /**
     * Releases each of the four banner providers and nulls its field, so that onPause and onResume
     * skip it afterwards. Any exception ends the teardown without propagating.
     */
    public final void destroyBannerAds() {
        try {
            
            if (admobBannerView != null) {
                admobBannerView.destroy();
                admobBannerView = null;
            }
            
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            
            if (mrecBanner != null) {
                mrecBanner = null;
            }
            
            if (ironSourceBanner != null) {
                // IronSource banners are released through the static IronSource.destroyBanner, not
                // through the layout itself.
                IronSource.destroyBanner(ironSourceBanner);
                ironSourceBanner = null;
            }

            
            // Removes banner views from bannerLayoutRectangle and hides bannerRectPlaceholder.
            if (getView() != null) {
                RelativeLayout bannerAdContainer = getView().findViewById(R.id.bannerLayoutRectangle);
                if (bannerAdContainer != null) {
                    bannerAdContainer.removeAllViews();
                }
                RelativeLayout adPlaceholder = getView().findViewById(R.id.bannerRectPlaceholder);
                if (adPlaceholder != null) {
                    adPlaceholder.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the native slot instead of loading when the fragment is not attached, is being
     * removed, or the user has a subscription. Otherwise it picks a provider from AppConfigs and
     * hands a new ad object to AdDisplayHelper.
     */
    public final void loadNativeAd() {
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAds();
            return;
        }

        View rootLayout = requireView();
        Context context = requireContext();
        FragmentActivity activity = requireActivity();
        String adType = AppConfigs.getDefaultNativeAdsModuleDetail();

        // An unrecognised provider string falls to default and clears the slot.
        switch (adType) {
            case "startIO":
                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplayHelper.showStartAppNative(activity, rootLayout, startAppNativeAd);
                break;
            case "admob":
                String admobNativeIdModuleDetail = AppConfigs.getAdmobNativeIdModuleDetail();
                AdLoader.Builder b = new AdLoader.Builder(context, admobNativeIdModuleDetail);
                // For admob the ad arrives later through NativeAdLoadedCallback, which is given
                // this fragment, the activity and the root view.
                b.forNativeAd(new NativeAdLoadedCallback(this, activity, rootLayout));
                AdDisplayHelper.showAdmobNative(activity, b);
                break;
            case "facebook":
                String fbNativeId = AppConfigs.getFacebookNativeIdModuleDetail();
                facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), fbNativeId);
                AdDisplayHelper.showFacebookNative(activity, rootLayout, facebookNativeAd);
                break;
            default:
                destroyNativeAds();
                break;
        }
    }

    /**
     * Chooses between a rectangle banner and a native ad. On a phone rectangle is downgraded to
     * native, so the provider switch is reached only on tablets. For example, rectangle on a phone
     * destroys banners and runs loadNativeAd; rectangle on a tablet goes to the provider switch;
     * any other value only destroys banners.
     */
    public final void loadBannerAd() {
        String adType = AppConfigs.getDefaultAdTypeModuleDetail();
        if (adType.equals("rectangle") && !ActivityUtils.isTablet(requireContext())) {
            adType = "native";
        }

        if (adType.equals("native")) {
            // Banners are destroyed before the native ad loads, so the banner and native slots are
            // never both filled.
            destroyBannerAds();
            loadNativeAd();
        } else if (!adType.equals("rectangle")) {
            destroyBannerAds();
        } else {
            // Same guard as loadNativeAd: not attached, being removed, or subscribed clears the
            // banner slot.
            if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
                destroyBannerAds();
                return;
            }

            View rootLayout = requireView();
            Context context = requireContext();
            FragmentActivity activity = requireActivity();
            // This setting selects one of four SDKs; each case creates its ad object, stores it in
            // a field for the lifecycle methods, and passes it with its unit id to
            // AdDisplayHelper.
            String providerModuleDetailYt = AppConfigs.getDefaultBannerAdsRectangleModuleDetailYt();

            switch (providerModuleDetailYt) {
                case "startIO":
                    mrecBanner = new Mrec(activity);
                    AdDisplayHelper.showStartAppMrec(activity, rootLayout, mrecBanner);
                    break;
                case "ironSource":
                    String bannerIdRectangleModuleDetail2 = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
                    ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                    AdDisplayHelper.showIronSourceBanner(activity, rootLayout, ironSourceBanner, bannerIdRectangleModuleDetail2);
                    break;
                case "admob":
                    admobBannerView = new AdView(context);
                    String bannerIdRectangleModuleDetail = AppConfigs.getAdmobBannerIdRectangleModuleDetail();
                    AdDisplayHelper.showAdmobBanner(context, rootLayout, admobBannerView, bannerIdRectangleModuleDetail);
                    break;
                case "facebook":
                    String bannerIdRectangleModuleDetail3 = AppConfigs.getFacebookBannerIdRectangleModuleDetail();
                    // Facebook uses its 250-high rectangle size, and IronSource uses
                    // ISBannerSize.RECTANGLE, both for the same rectangle slot.
                    facebookBannerView = new com.facebook.ads.AdView(context, bannerIdRectangleModuleDetail3, AdSize.RECTANGLE_HEIGHT_250);
                    AdDisplayHelper.showFacebookBanner(context, rootLayout, facebookBannerView);
                    break;
                default:
                    destroyBannerAds();
                    break;
            }
        }
    }
}
