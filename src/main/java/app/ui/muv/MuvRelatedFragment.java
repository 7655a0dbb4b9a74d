/*
 * Shows a list of related posts with one ad slot beside it, and opens a post when it is tapped.
 * onViewCreated() first fills the ad slot, then wires the PostAdapter and a RelatedMuvViewModel
 * that loads posts and whose load results and refresh and load-more work are observed. Ad objects
 * from up to four networks are kept in fields so that onPause() and onResume() can pause and
 * resume them and onDestroyView() can release them. A tap builds a Bundle from the SettingsRecordC
 * item and picks the target activity from its format and player; a long tap opens the save dialog
 * with the same Bundle.
 */
package app.ui.muv;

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
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import app.ads.rewarded.BaseAdFragment;
import app.adapters.PostAdapter;
import app.dispatch2.LoadMoreObserver;
import app.model.settings.SettingsRecordC;
import app.ui.callbacks.NativeAdLoadedCallback;
import app.ui.listeners.AdButtonClickListener;
import app.ui.callbacks.LoadStateObserver;
import app.player.SettingsChangeListener;
import viewmodels.RelatedMuvViewModel;
import intents.BundleUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ActivityUtils;

public class MuvRelatedFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {

    public static final int DEFAULT_INDEX = 0;

    public RelatedMuvViewModel relatedViewModel;
    public PostAdapter relatedAdapter;

    /**
     * Kept as one final instance so that onDestroyView() unregisters the same object that
     * onResume() registered.
     */
    public final SettingsChangeListener refreshCallback = new SettingsChangeListener(this, 10);

    public NativeAd gmsNativeAd;

    public com.facebook.ads.NativeAd facebookNativeAd;

    public StartAppNativeAd startAppNativeAd;

    /**
     * Only the rectangle branch of loadBannerAd() sets these four; a null field means that network
     * has nothing to pause or release.
     */
    public AdView adMobBannerView;
    public com.facebook.ads.AdView facebookBannerView;
    public Mrec startAppMrec;
    public IronSourceBannerLayout ironSourceBanner;



    @Override
    public final boolean shouldShowAds() {
        return true;
    }




    /**
     * Releases the native ad, then empties and hides nativeAdPlaceholder; getView() may be null
     * before the view exists or after it is gone, and then only the ad objects are touched.
     */
    public final void destroyNativeAds() {
        if (gmsNativeAd != null)
            gmsNativeAd.destroy();

        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }


        // StartApp's native ad has no release call here, so dropping the reference is all that
        // happens to it.
        if (startAppNativeAd != null)
            startAppNativeAd = null;

        View root = getView();
        if (root != null) {
            RelativeLayout layoutAd = root.findViewById(R.id.nativeAdPlaceholder);
            if (layoutAd != null) {
                layoutAd.removeAllViews();
                layoutAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases whichever banner network was loaded and hides the rectangle placeholder. Any
     * exception from a network's destroy call is swallowed, so onDestroyView() still goes on to unregister the
     * preference listener.
     */
    public final void destroyBannerAds() {
        try {
            if (adMobBannerView != null)
                adMobBannerView.destroy();
            // The field is cleared even when it was already null, as ironSourceBanner is below, so
            // a later pause or resume sees no banner.
            adMobBannerView = null;

            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }

            if (startAppMrec != null)
                startAppMrec = null;

            if (ironSourceBanner != null)
                IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;

            View root = getView();
            if (root != null) {
                RelativeLayout layoutAd = root.findViewById(R.id.bannerLayoutRectangle);
                if (layoutAd != null) {
                    layoutAd.removeAllViews();
                }

                RelativeLayout bannerPlaceholder = root.findViewById(R.id.bannerRectPlaceholder);
                if (bannerPlaceholder != null)
                    bannerPlaceholder.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies every field of the item into a new Bundle under fixed keys; onItemClick() reads
     * "m_module_player" back from it, so renaming a key here changes the player choice there.
     */
    public final Bundle buildArgs(SettingsRecordC item) {
        Bundle args = new Bundle();
        args.putString("post_id", item.postId);
        args.putString("m_module", item.module);
        args.putString("m_module_player", item.player);
        args.putString("title", item.title);
        args.putString("duration", item.duration);
        args.putString("date", item.date);
        args.putLong("date_millis", item.dateMillis);
        args.putString("content", item.content);
        args.putString("format", item.format);
        args.putString("poster", item.poster);
        args.putString("thumb", item.thumb);
        args.putString("thumbFull", item.thumbFull);
        args.putString("stream_data", item.streamData);
        args.putString("b_url", item.url);
        args.putString("b_categories", item.categories);
        args.putString("b_tags", item.tags);
        args.putString("badge1", item.badge1);
        args.putString("badge2", item.badge2);
        args.putString("badge3", item.badge3);
        return args;
    }

    public final void loadNativeAd() {
        // Native ads are requested only while the fragment is attached, not being removed, and the
        // user has no subscription; otherwise any earlier native ad is cleared.
        if (isAdded() && !isRemoving() && !AppPrefs.hasSubscription(requireContext())) {
            final FragmentActivity activity = requireActivity();
            final Context context = requireContext();
            final View root = requireView();
            String currentProvider = AppConfigs.getDefaultNativeAdsModuleDetailYt();
            // The provider string is matched case-sensitively, so an unknown value such as "AdMob"
            // clears the slot; a null value would make the switch throw NullPointerException.
            switch (currentProvider) {
                case "admob": {
                    String adUnitId = AppConfigs.getAdmobNativeIdModuleDetail();
                    AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
                    // The loaded Google ad is handed to NativeAdLoadedCallback along with this
                    // fragment, the activity and the root view.
                    adLoaderBuilder.forNativeAd(new NativeAdLoadedCallback(this, activity, root));
                    AdDisplayHelper.showAdmobNative(activity, adLoaderBuilder);
                    break;
                }
                case "facebook": {
                    String adUnitId = AppConfigs.getFacebookNativeIdModuleDetail();
                    facebookNativeAd = new com.facebook.ads.NativeAd(context, adUnitId);
                    AdDisplayHelper.showFacebookNative(activity, root, facebookNativeAd);
                    break;
                }
                case "startIO": {
                    startAppNativeAd = new StartAppNativeAd(activity);
                    AdDisplayHelper.showStartAppNative(activity, root, startAppNativeAd);
                    break;
                }
                default:
                    destroyNativeAds();
                    break;
            }
        } else {
            destroyNativeAds();
        }
    }

    public final void loadBannerAd() {
        String bannerAdType = AppConfigs.getDefaultAdTypeModuleDetail();
        // Rectangles are kept for tablets only: on a phone, "rectangle" becomes "native", which
        // runs destroyBannerAds() and then loadNativeAd().
        if (bannerAdType.equals("rectangle") && !ActivityUtils.isTablet(requireContext())) {
            bannerAdType = "native"; // fallback to native ads
        }

        // Any type other than "native" or "rectangle" just clears the banner slot; placing default
        // first does not change which case matches.
        switch (bannerAdType) {
            default:
                destroyBannerAds();
                break;

            case "native": {
                // Clearing the banner first keeps a rectangle from an earlier call from staying
                // next to the native ad.
                destroyBannerAds();
                loadNativeAd();
                break;
            }

            case "rectangle": {
                // Same guard as loadNativeAd(): for a subscriber, or a fragment that is detaching,
                // the slot is cleared instead.
                if (isAdded() && !isRemoving() && !AppPrefs.hasSubscription(requireContext())) {
                    final FragmentActivity activity = requireActivity();
                    final Context context = requireContext();
                    final View root = requireView();

                    String currentProvider = AppConfigs.getDefaultBannerAdsRectangleModuleDetailYt();
                    switch (currentProvider) {
                        case "admob": {
                            adMobBannerView = new AdView(context);
                            String adUnitId = AppConfigs.getAdmobBannerIdRectangleModuleDetail();
                            AdDisplayHelper.showAdmobBanner(context, root, adMobBannerView, adUnitId);
                            break;
                        }
                        case "facebook": {
                            String placementId = AppConfigs.getFacebookBannerIdRectangleModuleDetail();
                            // The Facebook view is built at the RECTANGLE_HEIGHT_250 size so it
                            // matches the rectangle slot.
                            facebookBannerView = new com.facebook.ads.AdView(context, placementId, AdSize.RECTANGLE_HEIGHT_250);
                            AdDisplayHelper.showFacebookBanner(context, root, facebookBannerView);
                            break;
                        }
                        case "startIO": {
                            startAppMrec = new Mrec(activity);
                            AdDisplayHelper.showStartAppMrec(activity, root, startAppMrec);
                            break;
                        }
                        case "ironSource": {
                            String placementId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
                            // IronSource creates the banner layout itself at RECTANGLE size;
                            // destroyBannerAds() hands it back through IronSource.destroyBanner().
                            ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                            AdDisplayHelper.showIronSourceBanner(activity, root, ironSourceBanner, placementId);
                            break;
                        }
                        default:
                            destroyBannerAds();
                            break;
                    }
                } else {
                    destroyBannerAds();
                }
                break;
            }
        }
    }


    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Only a fresh creation, with no saved state, resets the view model; relatedViewModel
        // itself is assigned in onViewCreated().
        if (state == null) {
            if (relatedViewModel != null)
                relatedViewModel.reset();
        }
    }

    @Override
    public final void onDestroy() {
        // The view model is reset before the superclass's onDestroy() runs.
        if (relatedViewModel != null)
            relatedViewModel.reset();

        super.onDestroy();
    }

    /**
     * Ads and the preference listener are released before the superclass runs. onResume() registers the
     * listener again.
     */
    @Override
    public final void onDestroyView() {
        destroyNativeAds();
        destroyBannerAds();

        AppPrefs.unregisterPreferenceListener(requireContext(), refreshCallback);
        super.onDestroyView();
    }

    /**
     * The admob banner is paused and the StartApp Mrec hidden here. onResume() reverses both.
     */
    @Override
    public final void onPause() {
        if (adMobBannerView != null)
            adMobBannerView.pause();

        if (startAppMrec != null)
            startAppMrec.hideBanner();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered on every resume; onDestroyView() is the matching unregister.
        AppPrefs.registerPreferenceListener(requireContext(), refreshCallback);
        if (adMobBannerView != null)
            adMobBannerView.resume();

        if (startAppMrec != null)
            startAppMrec.showBanner();
    }

    /**
     * The ad slot is requested before the list is set up. The view model gets its arguments before
     * loading, and all three observers are tied to getViewLifecycleOwner().
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBannerAd();

        // loadMoreButton, setAdapter() and goHome belong to BaseAdFragment, not this class.
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new AdButtonClickListener(this, 6));
        relatedAdapter = new PostAdapter(requireActivity(), this);
        setAdapter(relatedAdapter);

        // ViewModelProvider(this) scopes the view model to the fragment, so a recreated view gets
        // the same instance back, yet its arguments are set and initialize() and loadPosts() run
        // again each time.
        relatedViewModel = new ViewModelProvider(this).get(RelatedMuvViewModel.class);
        relatedViewModel.arguments = requireArguments();
        relatedViewModel.initialize();
        relatedViewModel.loadPosts();

        // Observe posts load state
        relatedViewModel.getPostsResult().observe(getViewLifecycleOwner(), new LoadStateObserver(this, 15));

        // Observe refresh work state
        relatedViewModel.getWorkManager().getWorkInfosByTagLiveData("related_muv_post_refresh_work").observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 16));

        // Observe load more work state
        relatedViewModel.getWorkManager().getWorkInfosByTagLiveData("related_muv_post_load_more_work").observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 15));
    }

    @Override
    public final void onItemClick(int position) {
        SettingsRecordC item = null;
        try {
            // A position out of range or an item of another type throws here; either way item
            // stays null and the tap is ignored.
            item = (SettingsRecordC) relatedAdapter.differ.getItem(position);
        } catch (Exception ignore) {
        }

        if (item == null)
            return;


        // Details screen
        final Bundle args = buildArgs(item);
        Intent intent = BundleUtils.createIntent("i_bundle", args);
        intent.putExtra("is_go_home", goHome);


        // Routing example: format "Video" with player "yt" opens MuvPlayerYoutubeWebActivity;
        // "WEB" opens MuvPlayerWebActivity, "WEB_FS" ModuleWebViewActivity, and any other player,
        // empty included, MuvPlayerExoActivity. A format other than video, or a null format, opens
        // PostDetailActivity.
        if ("video".equalsIgnoreCase(item.format)) {
            // Bundle.getString() with a default gives "" for a missing or null player, which falls
            // through to MuvPlayerExoActivity.
            String modulePlayer = args.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(modulePlayer)) {
                intent.setClass(requireContext(), MuvPlayerWebActivity.class);
            } else {
                if ("WEB_FS".equalsIgnoreCase(modulePlayer)) {
                    intent.setClass(requireContext(), ModuleWebViewActivity.class);
                } else {
                    if ("YT".equalsIgnoreCase(modulePlayer)) {
                        intent.setClass(requireContext(), MuvPlayerYoutubeWebActivity.class);
                    } else {
                        intent.setClass(requireContext(), MuvPlayerExoActivity.class);
                    }
                }
            }
        } else {
            intent.setClass(requireContext(), PostDetailActivity.class);
        }

        startActivityAndFinish(requireActivity(), intent, args);
    }

    @Override
    public final void onItemLongClick(int position) {
        SettingsRecordC item = null;
        try {
            // Same lookup and silent skip as onItemClick().
            item = (SettingsRecordC) relatedAdapter.differ.getItem(position);
        } catch (Exception ignore) {
        }

        if (item == null)
            return;

        // Show Save post dialog
        final Bundle args = buildArgs(item);
        // The dialog is shown on the parent fragment manager with the same Bundle a tap would use.
        SavePostFragment f = SavePostFragment.newInstance(args);
        f.show(getParentFragmentManager(), f.getTag());
    }
}
