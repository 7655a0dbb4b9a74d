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
import androidx.work.WorkManager;
import app.dispatch2.LoadMoreObserver;
import app.ui.callbacks.NativeAdLoadedCallback;
import app.ui.listeners.OptionClickListener;
import app.model.settings.SettingsRecordC;
import app.player.SettingsChangeListener;
import intents.BundleUtils;
import viewmodels.RelatedPostsViewModel;
import work.RefreshWorkObserver;

/**
 * Related posts list that shows one rectangle banner or native ad. Taps open a post screen or
 * player activity, go to the attached PlayRequestListener, or open a premium prompt.
 */
public class RelatedPostsFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener{

    /**
     * Receives the post bundle for audio/video posts that have no WEB, WEB_FS or YT player mode.
     */
    public interface PlayRequestListener { void onPlayRequested(Bundle itemBundle); }
    public PlayRequestListener     listener;

    public RelatedPostsViewModel   viewModel;
    public PostAdapter             adapter;

    /* ── ad instances ── */
    public NativeAd                         nativeAd;
    public com.facebook.ads.NativeAd        facebookNativeAd;
    public StartAppNativeAd                 startAppNativeAd;
    public AdView                           adMobBannerView;
    public com.facebook.ads.AdView          facebookBannerView;
    public Mrec                             startAppMrec;
    public IronSourceBannerLayout           ironSourceBanner;

    /* ── preference listener, registered while the fragment is resumed ── */
    public final SettingsChangeListener     connectivityListener =
            new SettingsChangeListener(this, 2);

    @Override
    public final boolean shouldShowAds() { return false; }

    /* ════════════════════════════════════════════════════════════════════════
     *  LIFECYCLE
     * ════════════════════════════════════════════════════════════════════════ */

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is swallowed, so listener stays null when the context does not implement
        // PlayRequestListener.
        try { listener = (PlayRequestListener) context; } catch (Exception ignored) {}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending work is cancelled only when there is no saved state; after recreation it is left
        // running.
        if (savedInstanceState == null) {
            new ViewModelProvider(this)
                    .get(RelatedPostsViewModel.class).cancelWork();
        }
    }

    @Override
    public final void onDestroy() {
        // Work is cancelled before super.onDestroy(). The null check covers the case where onViewCreated never ran,
        // because viewModel is only assigned there.
        if (viewModel != null) viewModel.cancelWork();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Destroy native ad BEFORE super tears down the view tree
        destroyNativeAds();
        // Destroy banner ad while the fragment view is still in the hierarchy
        destroyBannerAds();
        // Pairs with the registration in onResume; onPause does not unregister the listener.
        AppPrefs.unregisterPreferenceListener(requireContext(), connectivityListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Only the AdMob banner is paused and only the StartApp Mrec is hidden; Facebook and
        // ironSource banners are left as they are. onResume reverses both steps.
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

        // Ads are requested before the adapter and view model exist; the ad loaders use only the
        // view and configuration.
        loadBannerAd();

        // loadMoreButton is not looked up in this class, so it must already be set when onViewCreated runs.
        loadMoreButton.setOnClickListener(
                new OptionClickListener(this, 4));

        adapter = new PostAdapter(requireContext(), this);
        setAdapter(adapter);

        // ViewModelProvider(this) scopes the view model to this fragment, so repeated onViewCreated calls get
        // the same instance.
        viewModel = new ViewModelProvider(this)
                .get(RelatedPostsViewModel.class);

        viewModel.arguments = requireArguments();
        viewModel.initRefresh();
        viewModel.initLoadMore();

        viewModel.items.observe(getViewLifecycleOwner(),
                new LoadStateObserver(
                        this, 7));

        WorkManager repo = viewModel.workRepository;
        // Each observer watches unique work by name. These strings must match the names the work
        // is enqueued under, or nothing is observed.
        repo.getWorkInfosForUniqueWorkLiveData("related_post_refresh_work")
                .observe(getViewLifecycleOwner(),
                        new RefreshWorkObserver(
                                this, 5));

        repo.getWorkInfosForUniqueWorkLiveData("related_post_load_more_work")
                .observe(getViewLifecycleOwner(),
                        new LoadMoreObserver(
                                this, 4));
    }

    /* ════════════════════════════════════════════════════════════════════════
     *  NATIVE AD
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Routes ad loading to the correct network based on module settings.
     */
    public final void loadNativeAd() {
        // Any of the three conditions tears down existing native ads instead of loading, so a
        // subscriber never gets a request.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAds();
            return;
        }

        final FragmentActivity  activity  = requireActivity();
        final Context            ctx       = requireContext();
        final View               container = requireView();

        // Network names are matched case-sensitively. An unknown name clears native ads, and a
        // null value throws in the switch.
        switch (AppConfigs.getDefaultNativeAdsModuleDetail()) {
            case "facebook": loadFacebookNative(activity, ctx, container); break;
            case "admob":    loadAdMobNative(activity, ctx, container);    break;
            case "startIO":  loadStartAppNative(activity, container);      break;
            default:         destroyNativeAds();                            break;
        }
    }

    /**
     * Requests an AdMob native ad for the fragment layout.
     * @param ctx fragment Context for AdLoader construction
     * @param container fragment rootView
     */
    private void loadAdMobNative(FragmentActivity activity, Context ctx, View container) {
        String unitId = AppConfigs.getAdmobNativeIdModuleDetail();

        AdLoader.Builder builder = new AdLoader.Builder(ctx, unitId);
        // The loaded AdMob ad is delivered to NativeAdLoadedListener together with the activity
        // and container; the nativeAd field is not set here.
        builder.forNativeAd(new NativeAdLoadedCallback(this, activity, container));

        AdDisplayHelper.showAdmobNative(
                activity, builder);
    }



    /**
     * Requests a Facebook native ad for the fragment layout.
     * @param container fragment rootView
     */
    private void loadFacebookNative(FragmentActivity activity, Context ctx, View container) {
        String placementId = AppConfigs.getFacebookNativeIdModuleDetail();

        // The ctx parameter is unused; requireContext() is the same object the caller passed as ctx.
        com.facebook.ads.NativeAd fbNative =
                new com.facebook.ads.NativeAd(
                        requireContext(), placementId);

        // The ad is stored before the request so destroyNativeAds can release it while a load is
        // still pending.
        facebookNativeAd = fbNative;
        AdDisplayHelper.showFacebookNative(
                                activity, container, fbNative);
    }

    private void loadStartAppNative(FragmentActivity activity, View container) {
        StartAppNativeAd sdkNativeAd =
                new StartAppNativeAd(activity);

        // destroyNativeAds only drops this reference and calls no destroy method on it.
        startAppNativeAd = sdkNativeAd;
        AdDisplayHelper.showStartAppNative(activity, container,
                sdkNativeAd);
    }

    /**
     * Destroys all active native ad instances and clears and hides the placeholder
     * in the view hierarchy.
     */
    public final void destroyNativeAds() {
        // nativeAd and facebookNativeAd keep their references after destroy; only the StartApp
        // reference is cleared.
        if (nativeAd != null) nativeAd.destroy();
        if (facebookNativeAd != null) { facebookNativeAd.unregisterView(); facebookNativeAd.destroy(); }
        if (startAppNativeAd != null) startAppNativeAd = null;

        // With no view, only the ad objects are released.
        View root = getView();
        if (root != null) {
            RelativeLayout ph = root.findViewById(
                    R.id.nativeAdPlaceholder);
            // GONE makes the empty placeholder take no space.
            if (ph != null) { ph.removeAllViews(); ph.setVisibility(View.GONE); }
        }
    }



    /* ════════════════════════════════════════════════════════════════════════
     *  BANNER AD
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Selects the correct banner format and delegates to the appropriate loader.
     * Native type also triggers a native ad load on the same container.
     */
    public final void loadBannerAd() {
        // A null value throws at the equals call below.
        String adType = AppConfigs.getDefaultAdTypeModuleDetail();

        // If a rectangle cannot be shown, a native ad is tried in its place.
        if (adType.equals("rectangle")
                && !ActivityUtils.isTablet(requireContext())) {
            adType = "native";
        }

        switch (adType) {
            case "native":
                // Banners are torn down first so a leftover rectangle never shows next to the
                // native ad.
                destroyBannerAds();
                loadNativeAd();
                break;
            case "rectangle":
                loadRectangleBanner();
                break;
            default:
                // Any other type clears banners but leaves native ads as they are.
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

        switch (AppConfigs.getDefaultBannerAdsRectangleModuleDetail()) {
            case "facebook": loadFacebookBanner(activity, ctx, container); break;
            case "admob":    loadAdMobBanner(activity, container);    break;
            case "startIO":  loadStartAppBanner(activity, container);      break;
            // ironSource is offered for rectangle banners only, not for native ads.
            case "ironSource":  loadIronSourceBanner(activity, container);      break;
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
        // The view is stored before the request so destroyBannerAds can release it during loading.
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
        AdDisplayHelper.showAdmobBanner(requireContext(), container, adMobBannerView, unitId);
    }

    private void loadIronSourceBanner(FragmentActivity activity, View container) {
        String unitId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
        // ISBannerSize.RECTANGLE matches the 250-dp rectangle used by the other networks.
        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        AdDisplayHelper.showIronSourceBanner(activity, container, ironSourceBanner, unitId);
    }

    /**
     * Destroys all active banner ad instances and removes them from the view hierarchy.
     */
    public final void destroyBannerAds() {
        // A throw from any SDK is swallowed, but it skips the remaining steps, including clearing
        // the containers.
        try {
            // adMobBannerView and ironSourceBanner are not cleared after destroy; only the
            // Facebook and StartApp references are.
            if (adMobBannerView    != null) adMobBannerView.destroy();
            adMobBannerView = null;
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            // The Mrec gets no destroy call. Dropping the reference stops onPause and onResume from hiding and
            // showing it.
            if (startAppMrec != null) startAppMrec = null;
            if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;

            View root = getView();
            if (root != null) {
                RelativeLayout bannerContainer = root.findViewById(
                        R.id.bannerLayoutRectangle);
                if (bannerContainer != null) bannerContainer.removeAllViews();

                // getView() is read again rather than root; both are the same unless getView() changes between the
                // reads.
                View placeholder = getView().findViewById(
                        R.id.bannerRectPlaceholder);
                // The placeholder is only hidden; the ad views themselves live in bannerContainer.
                if (placeholder != null) placeholder.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}
    }

    /* ════════════════════════════════════════════════════════════════════════
     *  PostListAdapter.PostClickListener
     * ════════════════════════════════════════════════════════════════════════ */

    /**
     * Routes the user to the correct post consumption activity based on file format
     * and player module. Other audio/video posts go to the attached listener; premium
     * posts without access show a {@link PremiumPromptFragment} instead.
     *
     * @param position  index within the current adapter list
     */
    @Override
    public final void onItemClick(int position) {
        // A position that cannot be read gives null, and the tap is ignored.
        SettingsRecordC post = getPostSafe(position);
        if (post == null) return;

        Bundle b = postToBundle(post);
        Intent intent = BundleUtils.createIntent("i_bundle", b);
        intent.putExtra("is_go_home",
                goHome);
        final String fmt =
                post.format;
        // The format is compared case-insensitively; a null format throws here.
        final boolean isMedia = fmt.equalsIgnoreCase("audio")
                || fmt.equalsIgnoreCase("video");

        // Non-media posts always go to PostDetailActivity, whatever their player mode.
        if (!isMedia) {
            intent.setClass(requireContext(), PostDetailActivity.class);
            startActivityAndFinish(requireActivity(), intent, b);
            return;
        }

        // A missing mode becomes "", which matches none of the three checks and falls through to
        // the listener path.
        String mode = b.getString("m_module_player", "");

        // Posts with one of these three modes open their activity without the premium check below.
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
        // A premium post reaches the listener only with premium access; otherwise the prompt sheet
        // gets the same bundle.
        if (isPremiumRequired(b)) {
            if (AppPrefs.hasPremiumAccess(requireContext())) {
                listener.onPlayRequested(b);
            } else {
                PremiumPromptFragment sheet =
                        PremiumPromptFragment.newInstance(b);
                sheet.show(getParentFragmentManager(), sheet.getTag());
            }
        } else {
            listener.onPlayRequested(b);
        }
    }

    /**
     * Opens the {@link PostBottomSheet} for the post at the given position.
     * @param position  index within the current adapter list
     */
    @Override
    public final void onItemLongClick(int position) {
        SettingsRecordC post = getPostSafe(position);
        if (post == null) return;

        // This bundle is built the same way as in onItemClick.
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
            // An out-of-range position, or an adapter that does not exist yet, throws and is
            // turned into null.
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
        // onItemClick reads m_module_player back from this bundle, so that key must stay as it is.
        // date_millis is the only long value.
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
