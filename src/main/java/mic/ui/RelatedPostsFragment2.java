/*
 * Shows posts related to the fragment's arguments, together with a single ad slot. onViewCreated
 * loads the ad, attaches a PostAdapter, creates a RelatedPostViewModel with the arguments, starts
 * its related-post load and refresh, and observes the post list and two WorkManager tags. A click
 * turns the chosen MicPost into a Bundle and opens a video player or PostDetailActivity; a long
 * click shows PostDetailFragment instead. Ad objects live in fields so the pause, resume and
 * destroy callbacks can reach them.
 */
package mic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import app.ads.rewarded.BaseAdFragment;
import app.dispatch2.CallbackHandler;
import app.dispatch2.CallbackHandler2;
import app.listeners2.PreferenceDispatchListener;
import app.ui.callbacks.LoadStateObserver;
import app.ui.listeners.DialogClickListener;
import app.ui.viewmodel.RelatedPostViewModel;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ActivityUtils;
import app.adapters.PostAdapter;
import entities.MicPost;
import intents.BundleUtils;

public class RelatedPostsFragment2 extends BaseAdFragment implements PostAdapter.OnItemClickListener {
    public static final int defaultFlag = 0;


    public PostAdapter adapter;

    public RelatedPostViewModel viewModel;

    /**
     * Native ad objects for whichever network loadNativeAd picked; each call to it creates at most
     * one.
     */
    public NativeAd admobNativeAd;

    public com.facebook.ads.NativeAd facebookNativeAd;

    public StartAppNativeAd startAppNativeAd;

    /**
     * Rectangle banners created by loadBanner, kept so onPause, onResume and destroyBanners can
     * reach them.
     */
    public IronSourceBannerLayout ironSourceBanner;

    public AdView admobBannerView;

    public com.facebook.ads.AdView facebookBannerView;

    public Mrec startAppMrec;


    /**
     * Registered with AppPrefs on every onResume and unregistered in onDestroyView.
     */
    public final PreferenceDispatchListener networkListener = new PreferenceDispatchListener(this, 6);


    /**
     * Destroys the AdMob and Facebook native ads and drops the StartApp one, then empties and
     * hides nativeAdPlaceholder if a view exists. The AdMob and Facebook fields still hold their
     * destroyed objects afterwards.
     */
    public void destroyNativeAds() {
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }

        if (startAppNativeAd != null) startAppNativeAd = null;

        if (getView() != null) {

            RelativeLayout placeholder = getView().findViewById(R.id.nativeAdPlaceholder);

            if (placeholder != null) {
                placeholder.removeAllViews();
                placeholder.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Releases each banner type and nulls its field, then empties bannerLayoutRectangle and hides
     * bannerRectPlaceholder. Everything sits in one try, so an exception at any step skips the
     * remaining steps without being reported.
     */
    public void destroyBanners() {
        try {
            if (admobBannerView != null) admobBannerView.destroy();
            admobBannerView = null;
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }

            if (startAppMrec != null) startAppMrec = null;

            if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;

            if (getView() != null) {

                RelativeLayout container = getView().findViewById(R.id.bannerLayoutRectangle);

                if (container != null) container.removeAllViews();
                container = getView().findViewById(R.id.bannerRectPlaceholder);
                if (container != null) container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a native ad from the network named by AppConfigs.getNativeAdNetwork; an unknown name
     * clears native ads.
     */
    public void loadNativeAd() {

        // isAdded is tested first, so requireContext is never reached on a detached fragment;
        // subscribers get their native ads cleared instead of loaded.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAds();
            return;
        }


        // Fetched after the guard because these calls throw when the fragment has no host or no
        // view.
        FragmentActivity activity = requireActivity();
        Context context = requireContext();
        View moduleRootView = requireView();


        switch (AppConfigs.getNativeAdNetwork()) {

            case "admob":

                final String admobUnitId = AppConfigs.getAdmobNativeUnitId();

                AdLoader.Builder builder = new AdLoader.Builder(context, admobUnitId);
                // The loaded NativeAd arrives in NativeAdLoadListener; the builder itself is
                // handed to AdDisplayHelper.showAdmobNative.
                builder.forNativeAd(new NativeAdLoadListener(this, activity, moduleRootView, 1));

                AdDisplayHelper.showAdmobNative(activity, builder);

                break;

            case "startIO":

                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplayHelper.showStartAppNative(activity, moduleRootView, startAppNativeAd);

                break;

            case "facebook":

                final String facebookUnitId = AppConfigs.getFacebookNativeUnitId();

                facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), facebookUnitId);
                AdDisplayHelper.showFacebookNative(activity, moduleRootView, facebookNativeAd);

                break;

            default:
                // No native ad
                destroyNativeAds();

                break;
        }
    }

    /**
     * Picks the list ad format. 'native' clears banners and loads a native ad, 'rectangle' loads a
     * banner from the network named by AppConfigs.getRectangleAdNetwork, and any other value
     * clears banners.
     */
    public void loadBanner() {


        String bannerFormat = AppConfigs.getListAdFormat();

        // Fall back to a native ad when a rectangle banner can't be shown
        if (bannerFormat.equals("rectangle") && !ActivityUtils.isTablet(requireContext())) {
            bannerFormat = "native";
        }

        switch (bannerFormat) {

            case "native":
                destroyBanners();
                loadNativeAd();
                break;

            case "rectangle":

                // Same guard as in loadNativeAd, but here it clears banners rather than native
                // ads.
                if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
                    destroyBanners();
                    return;
                }


                FragmentActivity activity = requireActivity();
                Context context = requireContext();
                View moduleRootView = requireView();


                switch (AppConfigs.getRectangleAdNetwork()) {

                    case "admob":


                        // Only this AdMob banner and the StartApp Mrec are paused and resumed
                        // along with the fragment.
                        admobBannerView = new AdView(context);

                        final String admobUnitId = AppConfigs.getAdmobRectangleUnitId();

                        AdDisplayHelper.showAdmobBanner(context, moduleRootView, admobBannerView, admobUnitId);

                        break;

                    case "startIO":

                        startAppMrec = new Mrec(activity);

                        AdDisplayHelper.showStartAppMrec(activity, moduleRootView, startAppMrec);

                        break;

                    case "facebook":

                        final String facebookUnitId = AppConfigs.getFacebookRectangleUnitId();


                        facebookBannerView = new com.facebook.ads.AdView(context, facebookUnitId, AdSize.RECTANGLE_HEIGHT_250);

                        AdDisplayHelper.showFacebookBanner(context, moduleRootView, facebookBannerView);

                        break;

                    case "ironSource":

                        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);

                        final String ironSourceUnitId = AppConfigs.getIronSourcePlacement();

                        AdDisplayHelper.showIronSourceBanner(activity, moduleRootView, ironSourceBanner, ironSourceUnitId);

                        break;

                    default:
                        // No rectangle banner
                        destroyBanners();
                        break;
                }


                break;

            default:
                destroyBanners();
                break;
        }
    }

    /**
     * Returns false for BaseAdFragment; ads in this fragment come from loadBanner, which
     * onViewCreated calls.
     */
    @Override
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Called before super.onDestroyView, so getView still returns the view and the
        // placeholders can be emptied.
        destroyNativeAds();
        destroyBanners();
        AppPrefs.unregisterPreferenceListener(requireContext(), networkListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (admobBannerView != null) admobBannerView.pause();
        if (startAppMrec != null) startAppMrec.hideBanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), networkListener);
        if (admobBannerView != null) admobBannerView.resume();
        if (startAppMrec != null) startAppMrec.showBanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache is refreshed only on a fresh creation and only when viewModel is already set.
        // viewModel is first assigned in onViewCreated, which follows onCreate, so a newly
        // constructed fragment skips this call.
        if (savedInstanceState == null) {

            if (viewModel != null) viewModel.refreshCache();
        }
    }


    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // loadBanner uses requireView, which works here because the view has just been created.
        loadBanner();

        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new DialogClickListener(this, 5));

        adapter = new PostAdapter(requireActivity(), this);
        setAdapter(adapter);


        // The view model is scoped to this fragment and gets the arguments before loadRelated and
        // refreshRelated run.
        viewModel = new ViewModelProvider(this).get(RelatedPostViewModel.class);
        viewModel.arguments = requireArguments();


        viewModel.loadRelated();

        viewModel.refreshRelated();

        // These observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are added again with the next view.
        viewModel.getPosts().observe(getViewLifecycleOwner(), new CallbackHandler2(this, 6));

        // Observe the related-post work requests by tag
        viewModel.getWorkManager().getWorkInfosByTagLiveData("related_mic_post_refresh_work").observe(getViewLifecycleOwner(), new CallbackHandler(this, 10));

        // Load-more work is observed separately, under its own tag.
        viewModel.getWorkManager().getWorkInfosByTagLiveData("related_mic_post_load_more_work").observe(getViewLifecycleOwner(), new LoadStateObserver(this, 9));
    }

    @Override
    public void onDestroy() {
        // Paired with the refresh in onCreate; it is skipped if onViewCreated never ran and
        // viewModel stayed null.
        if (viewModel != null) viewModel.refreshCache();
        super.onDestroy();
    }


    @Override
    public void onItemClick(int position) {
        // Any exception from the lookup, such as a position outside the list or an item that is
        // not a MicPost, leaves links null, and the click is ignored.
        MicPost links = null;
        try {
            links = (MicPost) adapter.differ.getItem(position);
        } catch (Exception e) {
        }

        if (links == null) return;

        Bundle bundle = buildPostArguments(links);

        // The bundle goes into the intent through BundleUtils.createIntent under the 'i_bundle'
        // key, and is_go_home carries the goHome flag.
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);

        // A null format is treated as not video. For video, the player
        // mode decides the screen: WEB, WEB_FS or YT each has its own activity, and anything else,
        // including a missing value ("" by default), opens MicPlayerExoActivity.
        if ("video".equalsIgnoreCase(links.format)) {

            String playerMode = bundle.getString("m_module_player", "");

            if ("WEB".equalsIgnoreCase(playerMode)) {
                intent.setClass(requireContext(), MicPlayerWebActivity.class);
            } else if ("WEB_FS".equalsIgnoreCase(playerMode)) {
                intent.setClass(requireContext(), ModuleWebViewActivity.class);
            } else if ("YT".equalsIgnoreCase(playerMode)) {
                intent.setClass(requireContext(), MicPlayerYoutubeWebActivity.class);
            } else {
                intent.setClass(requireContext(), MicPlayerExoActivity.class);
            }
        } else {

            intent.setClass(requireContext(), PostDetailActivity.class);
        }

        startActivityAndFinish(requireActivity(), intent, bundle);
    }


    @Override
    public void onItemLongClick(int position) {
        // Same lookup as onItemClick, but the post opens in a PostDetailFragment shown through the
        // child fragment manager rather than in a new activity.
        MicPost links = null;
        try {
            links = (MicPost) adapter.differ.getItem(position);
        } catch (Exception e) {
        }
        if (links == null) return;

        Bundle bundle = buildPostArguments(links);

        PostDetailFragment sheetDialog = PostDetailFragment.newInstance(bundle);
        sheetDialog.show(getChildFragmentManager(), sheetDialog.getTag());
    }

    /**
     * Copies the post's fields into a fresh Bundle, one key per field, storing null strings as
     * null. 'm_module_player' carries the player mode that onItemClick reads, and 'date_millis' is
     * the only long value.
     */
    public Bundle buildPostArguments(MicPost links) {


        Bundle bundle = new Bundle();
        bundle.putString("post_id", links.postId);
        bundle.putString("m_module", links.module);
        bundle.putString("m_module_player", links.player);

        bundle.putString("title", links.title);
        bundle.putString("duration", links.duration);
        bundle.putString("date", links.date);
        bundle.putLong("date_millis", links.dateMillis);
        bundle.putString("content", links.content);
        bundle.putString("format", links.format);
        bundle.putString("poster", links.poster);

        bundle.putString("thumb", links.thumb);
        bundle.putString("thumbFull", links.thumbFull);
        bundle.putString("stream_data", links.streamData);
        bundle.putString("b_url", links.url);
        bundle.putString("b_categories", links.categories);
        bundle.putString("b_tags", links.tags);
        bundle.putString("badge1", links.badge1);
        bundle.putString("badge2", links.badge2);
        bundle.putString("badge3", links.badge3);
        return bundle;
    }
}
