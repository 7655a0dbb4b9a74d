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
import adapters.PostListAdapter;
import app.ui.callbacks.LoadStateObserver;
import callbacks.NativeAdCallback;
import data.WorkRepository;
import app.dispatch2.CallbackHandler;
import dispatch.ListStateObserver;
import app.ui.listeners.OptionClickListener;
import models.PostData;
import app.player.SettingsChangeListener;
import utils.BundleUtils;
import viewmodels.RelatedPostsViewModel;

/**
 * Related posts feed whose audio/video posts open in {@code PostPlayerExoActivity}.
 */
public class RelatedPostsExoFragment extends BaseAdFragment implements PostListAdapter.PostClickListener{

    /**
     * Unlike RelatedPostsFragment, there is no PlayRequestListener; every media post opens an
     * activity.
     */
    public RelatedPostsViewModel   viewModel;
    public PostListAdapter         adapter;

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
    public final boolean isBottomNavHidden() { return false; }

    /* ════════════════════════════════════════════════════════════════════════
     * LIFECYCLE
     * ════════════════════════════════════════════════════════════════════════ */

    @Override
    public final void M(Bundle savedInstanceState) {
        // Pending work is cancelled only when there is no saved state; after recreation it keeps
        // running.
        super.M(savedInstanceState);
        if (savedInstanceState == null) {
            if (viewModel != null) viewModel.cancelWork();
        }
    }

    @Override
    public final void O() {
        // Work is cancelled before super.O(). viewModel is assigned only in Z, hence the null
        // check.
        if (viewModel != null) viewModel.cancelWork();
        super.O();
    }

    @Override
    public final void P() {
        // Destroy native ad BEFORE super tears down the view tree
        destroyNativeAds();
        // Destroy banner ad while the fragment view is still in the hierarchy
        destroyBannerAds();
        // Pairs with the registration in V; T leaves the listener registered.
        AppPrefs.unregisterPreferenceListener(e0(), connectivityListener);
        super.P();
    }

    @Override
    public final void T() {
        // Only the AdMob banner is paused and only the StartApp Mrec is hidden. Facebook and
        // ironSource banners are untouched. V undoes both.
        if (adMobBannerView != null) adMobBannerView.pause();
        if (startAppMrec != null) startAppMrec.hideBanner();
        super.T();
    }

    @Override
    public final void V() {
        super.V();
        AppPrefs.registerPreferenceListener(e0(), connectivityListener);
        if (adMobBannerView != null) adMobBannerView.resume();
        if (startAppMrec != null) startAppMrec.showBanner();
    }

    @Override
    public final void Z(Bundle savedInstanceState, View view) {
        super.Z(savedInstanceState, view);

        // Ads are requested before the list is set up; the loaders need only the view and
        // configuration.
        loadBannerAd();

        // The button is looked up from the given view before the click listener is attached.
        loadMoreButton = view.findViewById(
                R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(
                new OptionClickListener(this, 5));

        adapter = new PostListAdapter(e0(), this);
        attachAdapter(adapter);

        // ViewModelProvider(this) scopes the view model to this fragment, so a repeated Z reuses
        // the same instance.
        viewModel = new ViewModelProvider(this)
                .get(RelatedPostsViewModel.class);

        viewModel.arguments = d0();
        viewModel.initRefresh();
        viewModel.initLoadMore();

        viewModel.items
                .d(D(),
                        new ListStateObserver(
                                this, 4));

        WorkRepository repo = viewModel.workRepository;
        // Unique work is observed by name. These strings must match the names used when the work
        // is enqueued.
        repo.getUniqueWorkInfo("related_post_refresh_work")
                .d(D(),
                        new CallbackHandler(
                                this, 5));

        repo.getUniqueWorkInfo("related_post_load_more_work")
                .d(D(),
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
        if (!G() || m || AppPrefs.hasSubscription(e0())) {
            destroyNativeAds();
            return;
        }

        final FragmentActivity  activity  = c0();
        final Context            ctx       = e0();
        final View               container = f0();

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
        builder.forNativeAd(new NativeAdCallback(this,
                        activity, container, 1));

        AdDisplayHelper.requestAdMobNative(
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

        // ctx is not used; e0() is what the caller passed as ctx.
        com.facebook.ads.NativeAd fbNative =
                new com.facebook.ads.NativeAd(
                        e0(), placementId);

        // The ad is stored before the request so destroyNativeAds can reach it mid-load.
        facebookNativeAd = fbNative;
        AdDisplayHelper.requestFacebookNative(
                                activity, container, fbNative);
    }

    private void loadStartAppNative(FragmentActivity activity, View container) {
        StartAppNativeAd sdkNativeAd =
                new StartAppNativeAd(activity);

        // Only this reference is dropped by destroyNativeAds; no destroy is called on it.
        startAppNativeAd = sdkNativeAd;
        AdDisplayHelper.requestStartAppNative(activity, container,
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
        View root = H;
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
                && !ActivityUtils.canShowRectangle(e0())) {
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
        if (!G() || m || AppPrefs.hasSubscription(e0())) {
            destroyBannerAds();
            return;
        }

        final FragmentActivity  activity  = c0();
        final Context            ctx       = e0();
        final View               container = f0();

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
        AdDisplayHelper.requestFacebookBanner(
                        ctx, container, fbAdView);
    }

    private void loadStartAppBanner(FragmentActivity activity, View container) {
        Mrec sdkMrec =
                new Mrec(activity);

        startAppMrec = sdkMrec;
        AdDisplayHelper.requestStartAppMrec(activity, container,
                sdkMrec);
    }

    /**
     * Loads an AdMob medium-rectangle banner.
     * @param container  fragment rootView for container lookup
     */
    private void loadAdMobBanner(FragmentActivity activity,
                                 View container) {
        adMobBannerView = new AdView(e0());
        String unitId = AppConfigs.getAdmobBannerIdRectangleModuleDetail();

        AdDisplayHelper.requestAdMobBanner(e0(), container,
                adMobBannerView, unitId);
    }

    private void loadIronSourceBanner(FragmentActivity activity, View container) {
        String unitId = AppConfigs.getIronSourceBannerIdRectangleModuleDetail();
        // ISBannerSize.RECTANGLE matches the 250-dp rectangle of the other networks.
        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        AdDisplayHelper.requestIronSourceBanner(activity, container, ironSourceBanner, unitId);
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
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            // The Mrec has no destroy call. Nulling it stops T and V from hiding and showing it.
            if (startAppMrec != null) startAppMrec = null;
            if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);

            View root = H;
            if (root != null) {
                RelativeLayout bannerContainer = root.findViewById(
                        R.id.bannerLayoutRectangle);
                if (bannerContainer != null) bannerContainer.removeAllViews();

                // H is read a second time rather than root.
                View placeholder = H.findViewById(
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
        PostData post = getPostSafe(position);
        if (post == null) return;

        Bundle b = postToBundle(post);
        Intent intent = BundleUtils.createIntent("i_bundle", b);
        intent.putExtra("is_go_home",
                isGoHome);

        // The comparison is case-insensitive; a null format throws here.
        final boolean isMedia =
                post.format.equalsIgnoreCase("audio")
                || post.format.equalsIgnoreCase("video");

        // Non-media posts always open PostDetailActivity regardless of player mode.
        if (!isMedia) {
            intent.setClass(e0(), PostDetailActivity.class);
            openPost(c0(), intent, b);
            return;
        }

        // A missing mode becomes "", which matches none of the checks and ends in
        // PostPlayerExoActivity.
        String mode = b.getString("m_module_player",
                "");

        if ("WEB".equalsIgnoreCase(mode)) {
            intent.setClass(e0(), PostPlayerWebActivity.class);
            openPost(c0(), intent, b);
            return;
        }
        if ("WEB_FS".equalsIgnoreCase(mode)) {
            intent.setClass(e0(), ModuleWebViewActivity.class);
            openPost(c0(), intent, b);
            return;
        }
        if ("YT".equalsIgnoreCase(mode)) {
            intent.setClass(e0(), PostPlayerYoutubeWebActivity.class);
            openPost(c0(), intent, b);
            return;
        }
        // There is no premium check on this path; every remaining media post opens the Exo player.
        intent.setClass(e0(), PostPlayerExoActivity.class);
        openPost(c0(), intent, b);
    }

    /**
     * Opens the {@link PostBottomSheet} for the post at the given position.
     * @param position  index within the current adapter list
     */
    @Override
    public final void onItemMoreClick(int position) {
        PostData post = getPostSafe(position);
        if (post == null) return;

        // This is the same bundle that onItemClick builds.
        Bundle bundle = postToBundle(post);
        PostBottomSheet sheet = new PostBottomSheet();
        sheet.h0(bundle);
        sheet.s0(u(), sheet.y);
    }

    /**
     * Returns the {@link PostData} at {@code position} from the adapter's current
     * backing list, or {@code null} if it cannot be read.
     * @param position  adapter position
     * @return POJO or null
     */
    private PostData getPostSafe(int position) {
        try {
            // An out-of-range position or a missing adapter throws, and the result is null.
            return adapter.differ.getItem(position);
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
    public static Bundle postToBundle(PostData p) {
        // onItemClick reads m_module_player back from this bundle. date_millis is the only long
        // value.
        Bundle b = new Bundle();
        b.putString("post_id", p.postId);
        b.putString("m_module", p.module);
        b.putString("m_module_player", p.modulePlayer);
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
