package app.ads.rewarded;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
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
import app.adapters.PostAdapter;
import app.ui.callbacks.LoadStateObserver;
import app.ui.callbacks.NativeAdLoadedCallback;
import androidx.work.WorkManager;
import app.dispatch2.CallbackHandler;
import app.dispatch2.CallbackHandler2;
import app.ui.listeners.OptionClickListener;
import app.model.settings.SettingsRecordC;
import app.player.SettingsChangeListener;
import intents.BundleUtils;
import viewmodels.RelatedPostsViewModel;

/**
 * Related posts feed whose audio/video posts open in {@code PostPlayerExoActivity}.
 */
public class RelatedPostsExoFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener{

    /**
     * Unlike RelatedPostsFragment, there is no PlayRequestListener; every media post opens an
     * activity.
     */
    public RelatedPostsViewModel   viewModel;
    public PostAdapter             adapter;

    /* ── ad instances ── */
    public NativeAd                         nativeAd;
    public com.facebook.ads.NativeAd        facebookNativeAd;
    public StartAppNativeAd                 startAppNativeAd;
    public AdView                           adMobBannerView;
    public com.facebook.ads.AdView          facebookBannerView;
    public Mrec                     startAppMrec;
    public IronSourceBannerLayout           ironSourceBanner;

    /* ── preference listener, registered while the fragment is resumed ── */
    public final SettingsChangeListener connectivityListener =
            new SettingsChangeListener(this, 3);

    @Override
    public final boolean shouldShowAds() { return false; }

    /* ════════════════════════════════════════════════════════════════════════
     * LIFECYCLE
     * ════════════════════════════════════════════════════════════════════════ */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Pending work is cancelled only when there is no saved state; after recreation it keeps
        // running.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            viewModel = new ViewModelProvider(this)
                    .get(RelatedPostsViewModel.class);
            if (viewModel != null) viewModel.cancelWork();
        }
    }

    @Override
    public final void onDestroy() {
        // Work is cancelled before super.onDestroy(). After a restore viewModel is assigned only in
        // onViewCreated, hence the null check.
        if (viewModel != null) viewModel.cancelWork();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Destroy native ad BEFORE super tears down the view tree
        destroyNativeAds();
        // Destroy banner ad while the fragment view is still in the hierarchy
        destroyBannerAds();
        // Pairs with the registration in onResume; onPause leaves the listener registered.
        AppPrefs.unregisterPreferenceListener(requireContext(), connectivityListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Only the AdMob banner is paused and only the StartApp Mrec is hidden. Facebook and
        // ironSource banners are untouched. onResume undoes both.
        if (adMobBannerView != null) adMobBannerView.pause();
        if (startAppMrec != null) startAppMrec.hideBanner();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), connectivityListener);
        if (adMobBannerView != null) adMobBannerView.resume();
        if (startAppMrec != null) startAppMrec.showBanner();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ads are requested before the list is set up; the loaders need only the view and
        // configuration.
        loadBannerAd();

        // The button is looked up from the given view before the click listener is attached.
        loadMoreButton = view.findViewById(
                R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(
                new OptionClickListener(this, 5));

        adapter = new PostAdapter(requireContext(), this);
        setAdapter(adapter);

        // ViewModelProvider(this) scopes the view model to this fragment, so a repeated onViewCreated reuses
        // the same instance.
        viewModel = new ViewModelProvider(this)
                .get(RelatedPostsViewModel.class);

        viewModel.arguments = requireArguments();
        viewModel.initRefresh();
        viewModel.initLoadMore();

        viewModel.items
                .observe(getViewLifecycleOwner(),
                        new CallbackHandler2(
                                this, 4));

        WorkManager repo = viewModel.workRepository;
        // Unique work is observed by name. These strings must match the names used when the work
        // is enqueued.
        repo.getWorkInfosForUniqueWorkLiveData("related_post_refresh_work")
                .observe(getViewLifecycleOwner(),
                        new CallbackHandler(
                                this, 5));

        repo.getWorkInfosForUniqueWorkLiveData("related_post_load_more_work")
                .observe(getViewLifecycleOwner(),
                        new LoadStateObserver(
                                this, 5));
    }

    /* ════════════════════════════════════════════════════════════════════════
     * NATIVE AD
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Delegates to the network-specific native ad loader based on the current
     * {@link AppConfigs} module configuration. Subscribers and detached fragments
     * get a clean teardown instead of a load.
     */
    public final void loadNativeAd() {
        // Any of the three conditions clears native ads instead of loading, so a subscriber never
        // gets a request.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAds();
            return;
        }

        final FragmentActivity  activity  = requireActivity();
        final Context            ctx       = requireContext();
        final View               container = requireView();

        // The network comes from the Yt setting, while unit and placement ids are shared with the
        // other related feed. An unknown name clears native ads.
        switch (AppConfigs.getDefaultNativeAdsModuleDetailYt()) {
            case "facebook": loadFacebookNative(activity, ctx, container); break;
            case "admob":    loadAdMobNative(activity, ctx, container);    break;
            case "startIO":  loadStartAppNative(activity, container);      break;
            default:         destroyNativeAds();                            break;
        }
    }

    /**
     * Requests an AdMob unified native ad.
     *
     * @param ctx        fragment Context for AdLoader construction
     * @param container  fragment rootView for container lookup
     */
    private void loadAdMobNative(FragmentActivity activity,
                                 Context ctx, View container) {
        String unitId = AppConfigs.getAdmobNativeIdModuleDetail();

        AdLoader.Builder builder = new AdLoader.Builder(ctx, unitId);
        // The AdMob ad is handed to NativeAdCallback with the activity and container; this method
        // leaves the nativeAd field unset.
        builder.forNativeAd(new NativeAdLoadedCallback(this,
                        activity, container));

        AdDisplayHelper.showAdmobNative(
                activity, builder);
    }



    /**
     * Requests a Facebook NativeAd.
     *
     * @param container  fragment rootView for container lookup
     */
    private void loadFacebookNative(FragmentActivity activity,
                                    Context ctx, View container) {
        String placementId = AppConfigs.getFacebookNativeIdModuleDetail();

        // ctx is not used; requireContext() is what the caller passed as ctx.
        com.facebook.ads.NativeAd fbNative =
                new com.facebook.ads.NativeAd(
                        requireContext(), placementId);

        // The ad is stored before the request so destroyNativeAds can reach it mid-load.
        facebookNativeAd = fbNative;
        AdDisplayHelper.showFacebookNative(
                                activity, container, fbNative);
    }

    private void loadStartAppNative(FragmentActivity activity, View container) {
        StartAppNativeAd sdkNativeAd =
                new StartAppNativeAd(activity);

        // Only this reference is dropped by destroyNativeAds; no destroy is called on it.
        startAppNativeAd = sdkNativeAd;
        AdDisplayHelper.showStartAppNative(activity, container,
                sdkNativeAd);
    }

    /**
     * Destroys all active native ad instances and clears and hides the placeholder
     * in the view hierarchy.
     */
    public final void destroyNativeAds() {
        // nativeAd and facebookNativeAd stay referenced after destroy; only the StartApp field is
        // nulled.
        if (nativeAd != null) nativeAd.destroy();
        if (facebookNativeAd != null) { facebookNativeAd.unregisterView(); facebookNativeAd.destroy(); }
        if (startAppNativeAd != null) startAppNativeAd = null;

        // Without a view, only the ad objects are released.
        View root = getView();
        if (root != null) {
            RelativeLayout ph = root.findViewById(
                    R.id.nativeAdPlaceholder);
            // GONE keeps the empty placeholder from taking space.
            if (ph != null) { ph.removeAllViews(); ph.setVisibility(View.GONE); }
        }
    }



    /* ════════════════════════════════════════════════════════════════════════
     * BANNER AD
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Selects the correct banner format and delegates to the appropriate loader.
     * Native type also triggers a native ad load on the same container.
     */
    public final void loadBannerAd() {
        // A null value throws at the equals call below.
        String adType = AppConfigs.getDefaultAdTypeModuleDetail();

        // When a rectangle cannot be shown, a native ad is attempted instead.
        if (adType.equals("rectangle")
                && !ActivityUtils.isTablet(requireContext())) {
            adType = "native";
        }

        switch (adType) {
            case "native":
                // The rectangle is removed first so it never sits next to the native ad.
                destroyBannerAds();
                loadNativeAd();
                break;
            case "rectangle":
                loadRectangleBanner();
                break;
            default:
                // Any other type clears banners and leaves native ads alone.
                destroyBannerAds();
                break;
        }
    }

    /**
     * Routes rectangle banner loading to the correct network.
     */
    private void loadRectangleBanner() {
        // This is the same gate as loadNativeAd, applied to banners.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyBannerAds();
            return;
        }

        final FragmentActivity  activity  = requireActivity();
        final Context            ctx       = requireContext();
        final View               container = requireView();

        // The Yt setting picks the network, but the unit ids read by the loaders are the shared
        // ones.
        switch (AppConfigs.getDefaultBannerAdsRectangleModuleDetailYt()) {
            case "facebook": loadFacebookBanner(activity,
                    ctx, container); break;
            case "admob":    loadAdMobBanner(activity,
                    container);    break;
            case "startIO":  loadStartAppBanner(activity,
                    container);      break;
            case "ironSource":
                loadIronSourceBanner(activity, container);
                break;
            default:         destroyBannerAds();                            break;
        }
    }

    /**
     * Loads a Facebook 250-dp rectangle banner.
     * @param ctx        fragment Context for AdView construction
     * @param container  fragment rootView for container lookup
     */
    private void loadFacebookBanner(FragmentActivity activity,
                                    Context ctx, View container) {
        String placementId = AppConfigs.getFacebookBannerIdRectangleModuleDetail();

        com.facebook.ads.AdView fbAdView =
                new com.facebook.ads.AdView(
                        ctx, placementId,
                        com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        // The view is kept before the request so destroyBannerAds can release it during loading.
        facebookBannerView = fbAdView;
        AdDisplayHelper.showFacebookBanner(
                        ctx, container, fbAdView);
    }

    private void loadStartAppBanner(FragmentActivity activity, View container) {
        Mrec sdkMrec =
                new Mrec(activity);

        startAppMrec = sdkMrec;
        AdDisplayHelper.showStartAppMrec(activity, container,
                sdkMrec);
    }

    /**
     * Loads an AdMob medium-rectangle banner.
     * @param container  fragment rootView for container lookup
     */
    private void loadAdMobBanner(FragmentActivity activity,
                                 View container) {
        adMobBannerView = new AdView(requireContext());
        String unitId = AppConfigs.getAdmobBannerIdRectangleModuleDetail();

        AdDisplayHelper.showAdmobBanner(requireContext(), container,
                adMobBannerView, unitId);
    }

    private void loadIronSourceBanner(FragmentActivity activity, View container) {
        String unitId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
        // ISBannerSize.RECTANGLE matches the 250-dp rectangle of the other networks.
        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        AdDisplayHelper.showIronSourceBanner(activity, container, ironSourceBanner, unitId);
    }

    /**
     * Destroys all active banner ad instances and removes them from the view hierarchy.
     */
    public final void destroyBannerAds() {
        // SDK exceptions are swallowed; a throw part-way skips clearing the containers.
        try {
            // The AdMob and ironSource references survive destroy; only the Facebook and StartApp
            // ones are cleared.
            if (adMobBannerView    != null) adMobBannerView.destroy();
            adMobBannerView = null;
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            // The Mrec has no destroy call. Nulling it stops onPause and onResume from hiding and showing it.
            if (startAppMrec != null) startAppMrec = null;
            if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;

            View root = getView();
            if (root != null) {
                RelativeLayout bannerContainer = root.findViewById(
                        R.id.bannerLayoutRectangle);
                if (bannerContainer != null) bannerContainer.removeAllViews();

                // getView() is read a second time rather than root.
                View placeholder = getView().findViewById(
                        R.id.bannerRectPlaceholder);
                // The placeholder is hidden, not emptied; the ads sit in bannerContainer.
                if (placeholder != null) placeholder.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}
    }

    /* ════════════════════════════════════════════════════════════════════════
     * PostListAdapter.PostClickListener
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Routes a tap to the correct activity based on file format
     * and {@code m_module_player}; other audio/video posts open in
     * {@code PostPlayerExoActivity}.
     * @param position index within the current adapter list
     */
    @Override
    public final void onItemClick(int position) {
        // An unreadable position yields null, and the tap does nothing.
        SettingsRecordC post = getPostSafe(position);
        if (post == null) return;

        Bundle b = postToBundle(post);
        Intent intent = BundleUtils.createIntent("i_bundle", b);
        intent.putExtra("is_go_home",
                goHome);

        // The comparison is case-insensitive; a null format is neither.
        final boolean isMedia =
                "audio".equalsIgnoreCase(post.format)
                || "video".equalsIgnoreCase(post.format);

        // Non-media posts always open PostDetailActivity regardless of player mode.
        if (!isMedia) {
            intent.setClass(requireContext(), PostDetailActivity.class);
            startActivityAndFinish(requireActivity(), intent, b);
            return;
        }

        // A missing mode becomes "", which matches none of the checks and ends in
        // PostPlayerExoActivity.
        String mode = b.getString("m_module_player",
                "");

        if ("WEB".equalsIgnoreCase(mode)) {
            intent.setClass(requireContext(), PostPlayerWebActivity.class);
            startActivityAndFinish(requireActivity(), intent, b);
            return;
        }
        if ("WEB_FS".equalsIgnoreCase(mode)) {
            intent.setClass(requireContext(), ModuleWebViewActivity.class);
            startActivityAndFinish(requireActivity(), intent, b);
            return;
        }
        if ("YT".equalsIgnoreCase(mode)) {
            intent.setClass(requireContext(), PostPlayerYoutubeWebActivity.class);
            startActivityAndFinish(requireActivity(), intent, b);
            return;
        }
        // There is no premium check on this path; every remaining media post opens the Exo player.
        intent.setClass(requireContext(), PostPlayerExoActivity.class);
        startActivityAndFinish(requireActivity(), intent, b);
    }

    /**
     * Opens the {@link PostBottomSheet} for the post at the given position.
     * @param position  index within the current adapter list
     */
    @Override
    public final void onItemLongClick(int position) {
        SettingsRecordC post = getPostSafe(position);
        if (post == null) return;

        // This is the same bundle that onItemClick builds.
        Bundle bundle = postToBundle(post);
        app.ads.RelatedPostsFragment sheet = new app.ads.RelatedPostsFragment();
        sheet.setArguments(bundle);
        sheet.show(getParentFragmentManager(), sheet.getTag());
    }

    /**
     * Returns the {@link PostData} at {@code position} from the adapter's current
     * backing list, or {@code null} if it cannot be read.
     * @param position  adapter position
     * @return POJO or null
     */
    private SettingsRecordC getPostSafe(int position) {
        try {
            // An out-of-range position or a missing adapter throws, and the result is null.
            return (SettingsRecordC) adapter.differ.getItem(position);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Converts a {@link PostData} POJO back to a {@link Bundle} for forwarding
     * to player intents.
     *
     * @param p source POJO
     * @return equivalent Bundle
     */
    public static Bundle postToBundle(SettingsRecordC p) {
        // onItemClick reads m_module_player back from this bundle. date_millis is the only long
        // value.
        Bundle b = new Bundle();
        b.putString("post_id", p.postId);
        b.putString("m_module", p.module);
        b.putString("m_module_player", p.player);
        b.putString("title", p.title);
        b.putString("duration", p.duration);
        b.putString("date", p.date);
        b.putLong("date_millis", p.dateMillis);
        b.putString("content", p.content);
        b.putString("format", p.format);
        b.putString("poster", p.poster);
        b.putString("thumb", p.thumb);
        b.putString("thumbFull", p.thumbFull);
        b.putString("stream_data", p.streamData);
        b.putString("b_url", p.url);
        b.putString("b_categories", p.categories);
        b.putString("b_tags", p.tags);
        return b;
    }
}
