/*
 * Shows related posts from RelatedMuvViewModel through a PostAdapter, plus one ad slot whose kind
 * and provider come from AppConfigs. onViewCreated loads the ad first, then builds the adapter,
 * gives the fragment arguments to a fragment-scoped view model, starts loading and observes the
 * posts result and the work infos tagged for refresh and load-more. Ad objects sit in fields so
 * the pause, resume and destroy callbacks can reach them. A tap turns the item into a Bundle with
 * toBundle and routes it by format and player type; a long press shows SavePostFragment with the
 * same bundle.
 */
package app.ui.muv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.adapters.PostAdapter;
import app.model.settings.SettingsRecordC;

import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch2.LoadMoreObserver;
import app.player.SettingsChangeListener;
import app.richinput.CallbackDispatcher;
import app.ui.callbacks.NativeAdLoadedCallback;
import app.ui.listeners.AdButtonClickListener;

import observers.RefreshWorkObserver;
import viewmodels.RelatedMuvViewModel;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;

import intents.BundleUtils;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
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

public class RelatedMuvFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {

    /**
     * Set in onAttach by casting the host context; it stays null when the host does not implement
     * AdapterListener, because the failed cast is swallowed.
     */
    public AdapterListener listener;
    /**
     * Assigned only in onViewCreated, which is why onCreate and onDestroy check it for null first.
     */
    public RelatedMuvViewModel viewModel;
    public PostAdapter adapter;
    public static final int DEFAULT_TYPE = 0;

    /**
     * Ad objects are kept in fields so the destroy methods and onPause/onResume can reach them. Each stays null
     * until its provider is loaded.
     */
    public AdView adMobBanner;
    public com.facebook.ads.AdView facebookBanner;
    public Mrec startAppMrec;
    public IronSourceBannerLayout ironSourceBanner;


    /**
     * facebookNativeAd and startAppNativeAd are assigned in loadNativeAd; destroyNativeAd releases
     * whichever of these three is non-null.
     */
    public NativeAd nativeAd;
    public StartAppNativeAd startAppNativeAd;
    public com.facebook.ads.NativeAd facebookNativeAd;

    /**
     * Registered with AppPrefs in each onResume and unregistered in onDestroyView.
     */
    public final SettingsChangeListener networkCallback =
            new SettingsChangeListener(this, 9);

    /**
     * Releases the native ad objects, then empties and hides nativeAdPlaceholder; called both when
     * no native ad should show and on view teardown.
     */
    public final void destroyNativeAd(){
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
        // The StartApp native ad gets no destroy call here; dropping the reference is its only
        // release.
        if (startAppNativeAd != null) {
            startAppNativeAd = null;
        }
        // View cleanup runs only when getView() is non-null. The ad objects above are released either way.
        if (getView() != null) {
            RelativeLayout container = getView().findViewById(R.id.nativeAdPlaceholder);
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Destroys each banner that was created, nulling its field so a repeated call skips it, then
     * empties bannerLayoutRectangle and hides bannerRectPlaceholder. Any exception is caught and
     * ignored, which also skips every step after the one that threw.
     */
    public final void destroyBannerAds(){
        try {
            if (adMobBanner != null) {
                adMobBanner.destroy();
                adMobBanner = null;
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (startAppMrec != null) {
                startAppMrec = null;
            }
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
                ironSourceBanner = null;
            }

            // getView() is null once the view is gone, so on late calls only the ad objects are
            // released.
            if (getView() != null) {
                RelativeLayout bannerLayout = getView().findViewById(R.id.bannerLayoutRectangle);
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }

                RelativeLayout rectPlaceholder = getView().findViewById(R.id.bannerRectPlaceholder);
                if (rectPlaceholder != null) {
                    rectPlaceholder.setVisibility(View.GONE);
                }
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Copies the item's display fields into a Bundle under fixed keys. SavePostTask.run reads the
     * same keys to build a FavoriteVideo, and onItemClick reads m_module_player back out, so
     * renaming a key here makes those readers get defaults or null.
     */
    public final Bundle toBundle(SettingsRecordC item) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", item.postId);

        bundle.putString("m_module", item.module);
        bundle.putString("m_module_player", item.player);
        bundle.putString("title", item.title);
        bundle.putString("duration", item.duration);
        bundle.putString("date", item.date);
        bundle.putLong("date_millis", item.dateMillis);
        bundle.putString("content", item.content);
        bundle.putString("format", item.format);
        bundle.putString("poster", item.poster);
        bundle.putString("thumb", item.thumb);
        bundle.putString("thumbFull", item.thumbFull);
        bundle.putString("stream_data", item.streamData);
        bundle.putString("b_url", item.url);
        bundle.putString("b_categories", item.categories);
        bundle.putString("b_tags", item.tags);
        bundle.putString("badge1", item.badge1);
        bundle.putString("badge2", item.badge2);
        bundle.putString("badge3", item.badge3);
        return bundle;
    }

    /**
     * Loads a native ad from the provider named by getDefaultNativeAdsModuleDetail; an unknown
     * name clears any earlier native ad instead. For example "facebook" creates a facebook
     * NativeAd with the module-detail placement id and hands it, with the root view, to
     * AdDisplayHelper.
     */
    public final void loadNativeAd(){

        // Skips loading, and clears any earlier native ad, when isAdded() is false, isRemoving() is set or the user
        // has a subscription.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAd();
            return;
        }

        // requireView() throws when there is no view, so this method must run at or after
        // onViewCreated, as it does through loadAds.
        final FragmentActivity activity = requireActivity();
        final Context context = requireContext();
        final View homeView = requireView();

        switch (AppConfigs.getDefaultNativeAdsModuleDetail()) {
            case "admob":
                String admobNative = AppConfigs.getAdmobNativeIdModuleDetail();
                AdLoader.Builder builder = new AdLoader.Builder(context, admobNative);
                // AdMob delivers the loaded ad asynchronously to NativeAdLoadedCallback, which
                // gets this fragment, the activity and the root view.
                builder.forNativeAd(new NativeAdLoadedCallback(
                        this, activity, homeView));
                AdDisplayHelper.showAdmobNative(activity, builder);
                break;

            case "facebook":
                String facebookNative = AppConfigs.getFacebookNativeIdModuleDetail();
                facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), facebookNative);
                AdDisplayHelper.showFacebookNative(activity, homeView, facebookNativeAd);
                break;

            case "startIO":
                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplayHelper.showStartAppNative(activity, homeView, startAppNativeAd);
                break;
            default:
                destroyNativeAd();
                break;
        }
    }

    /**
     * Picks one ad kind per view: native or a rectangle banner. A "rectangle" setting on a device
     * where isTablet is false becomes "native", so only tablets get the rectangle; on a phone this
     * path destroys banners and loads a native ad. Any other setting just clears the banners.
     */
    public final void loadAds(){

        String adType = AppConfigs.getDefaultAdTypeModuleDetail();
        if(
                adType.equals("rectangle") && !ActivityUtils.isTablet(requireContext())
        ){
            adType = "native";
        }


        switch (adType) {
            case "native":
                // Banners are cleared before the native load so no earlier banner stays next to
                // the native ad.
                destroyBannerAds();
                loadNativeAd();
                break;

            case "rectangle":

                // Same guard as loadNativeAd, but it clears banners instead of the native ad.
                if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
                    destroyBannerAds();
                    return;
                }

                final FragmentActivity activity = requireActivity();
                final Context context = requireContext();
                final View homeView = requireView();

                // The banner provider is a separate setting from the native one; each case keeps
                // its ad object in a field for onPause, onResume and destroyBannerAds.
                switch (AppConfigs.getDefaultBannerAdsRectangleModuleDetail()) {
                    case "admob":
                        adMobBanner = new AdView(context);
                        String admobRectId = AppConfigs.getAdmobBannerIdRectangleModuleDetail();
                        AdDisplayHelper.showAdmobBanner(context, homeView, adMobBanner, admobRectId);
                        break;

                    case "facebook":
                        String fbRectId = AppConfigs.getFacebookBannerIdRectangleModuleDetail();
                        facebookBanner = new com.facebook.ads.AdView(context, fbRectId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                        AdDisplayHelper.showFacebookBanner(context, homeView, facebookBanner);
                        break;

                    case "startIO":
                        startAppMrec = new Mrec(activity);
                        AdDisplayHelper.showStartAppMrec(activity, homeView, startAppMrec);
                        break;
                    case "ironSource":
                        String ironId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
                        // IronSource creates the banner with its RECTANGLE size; the placement id
                        // is only passed to the show helper.
                        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                        AdDisplayHelper.showIronSourceBanner(activity, homeView, ironSourceBanner, ironId);
                        break;
                    default:
                        destroyBannerAds();
                        break;
                }
                break;

            default:
                destroyBannerAds();
                break;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws ClassCastException when the host lacks AdapterListener; the catch leaves
            // listener null instead of failing the attach.
            listener = (AdapterListener) context;
        }catch (Exception ignore){

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Only a fresh creation, with no saved state, resets the view model, and only if one
            // is already held.
            if(savedInstanceState == null){
                if(viewModel != null) viewModel.reset();
            }
    }

    @Override
    public final void onDestroy() {
        if(viewModel != null) viewModel.reset();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Ads are released and the preference listener removed before super.onDestroyView().
        destroyNativeAd();
        destroyBannerAds();
        // requireContext() still works here because the fragment stays attached until onDetach.
        AppPrefs.unregisterPreferenceListener(requireContext(), networkCallback);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Pauses AdMob and hides the StartApp banner. onResume reverses both.
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        if (startAppMrec != null) {
            startAppMrec.hideBanner();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered every time onResume runs; onDestroyView performs the matching unregister.
        AppPrefs.registerPreferenceListener(requireContext(), networkCallback);
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (startAppMrec != null) {
            startAppMrec.showBanner();
        }
    }

    @Override
    public final boolean shouldShowAds() {
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle viewCreated) {
        super.onViewCreated(view, viewCreated);
        // Ads load before the list is set up; loadAds needs the view, which exists from this
        // callback on.
        loadAds();
        actionView.setOnClickListener(new AdButtonClickListener(this, 5));
        adapter = new PostAdapter(requireActivity(), this);
        setAdapter(adapter);
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back when the view is recreated.
        viewModel = new ViewModelProvider(this).get(RelatedMuvViewModel.class);
        // requireArguments() throws when the fragment was created without arguments; they are set
        // on the view model before initialize() and loadPosts() run.
        viewModel.arguments = requireArguments();
        viewModel.initialize();
        viewModel.loadPosts();

        // All three observers use the view lifecycle owner, so they stop with the view and a
        // recreated view does not stack duplicate observers.
        viewModel.getPostsResult().observe(getViewLifecycleOwner(), new RefreshWorkObserver(this, 15));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("related_muv_post_refresh_work").observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 14));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("related_muv_post_load_more_work").observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 16));
    }

    /**
     * Turns the tapped item into a Bundle and an intent carrying it under i_bundle plus
     * is_go_home. Example: format "Video" with player "yt" opens MuvPlayerYoutubeWebActivity,
     * since both checks ignore case; a video whose player is none of WEB, WEB_FS or YT goes to
     * openRewardedPlayer unless premium is required and the user lacks access, which shows
     * PremiumPromptFragment.
     */
    @Override
    public final void onItemClick(int position) {

        SettingsRecordC remote = null;
        try{
            // A bad position or an item of another type throws here; the catch leaves remote null
            // and the tap is ignored.
            remote = (SettingsRecordC) adapter.differ.getItem(position);
        }catch (Exception ignore){

        }
        if(remote == null){
            return;
        }

                Bundle bundle = toBundle(remote);

                Intent intent = BundleUtils.createIntent("i_bundle", bundle);
                intent.putExtra("is_go_home", goHome);

                // Any format other than "video", ignoring case, including none, opens
                // PostDetailActivity.
                if ("video".equalsIgnoreCase(remote.format)) {

                    // Read back from the bundle with a "" default, so a missing or null player
                    // falls through to the premium checks.
                    String playerType = bundle.getString("m_module_player", "");
                    if ("WEB".equalsIgnoreCase(playerType)){
                        intent.setClass(requireContext(), MuvPlayerWebActivity.class);
                        startActivityAndFinish(requireActivity(), intent, bundle);
                    }else if ("WEB_FS".equalsIgnoreCase(playerType)){
                        intent.setClass(requireContext(), ModuleWebViewActivity.class);
                        startActivityAndFinish(requireActivity(), intent, bundle);
                    }else if ("YT".equalsIgnoreCase(playerType)){
                        intent.setClass(requireContext(), MuvPlayerYoutubeWebActivity.class);
                        startActivityAndFinish(requireActivity(), intent, bundle);
                    } else if(isPremiumRequired(bundle)){
                        if(AppPrefs.hasPremiumAccess(requireContext())){
                            listener.openRewardedPlayer(bundle);
                        }else{
                            PremiumPromptFragment premiumPromptFragment = PremiumPromptFragment.newInstance(bundle);
                            premiumPromptFragment.show(getParentFragmentManager(), premiumPromptFragment.getTag());
                        }
                    }else{
                        listener.openRewardedPlayer(bundle);
                    }

                } else {
                    intent.setClass(requireContext(), PostDetailActivity.class);
                    startActivityAndFinish(requireActivity(), intent, bundle);
                }
    }

    /**
     * Looks up the item like onItemClick and shows SavePostFragment with the toBundle result,
     * whose SavePostTask reads the same keys.
     */
    @Override
    public final void onItemLongClick(int position) {
        SettingsRecordC remote = null;
        try{
            remote = (SettingsRecordC) adapter.differ.getItem(position);
        }catch (Exception ignore){

        }
        if(remote == null){
            return;
        }


        Bundle bundle = toBundle(remote);
        SavePostFragment bottomSheet = SavePostFragment.newInstance(bundle);
        bottomSheet.show(getParentFragmentManager(), bottomSheet.getTag());

    }

    /**
     * Implemented by the hosting context and picked up in onAttach.
     */
    public static interface AdapterListener {
        /**
         * Receives the toBundle result for video posts not handled by a player activity or the
         * premium prompt.
         */
        void openRewardedPlayer(Bundle bundle);
    }
}
