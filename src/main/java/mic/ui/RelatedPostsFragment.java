/*
 * Lists related posts from RelatedPostViewModel in a PostAdapter and opens them on click or long
 * click. loadAds runs from onViewCreated, picks native or rectangle ads from AppConfigs, and
 * stores each ad it creates in a field. destroyNativeAds and destroyBannerAds release those
 * fields. onPause and onResume pause and resume the AdMob banner and the StartApp Mrec. Both click
 * handlers turn a MicPost into a bundle with bundleFromPost. A click routes the post to a player
 * activity, PostDetailActivity, the host or a premium prompt, while a long click shows
 * PostDetailFragment. The host is taken from the attached context when that context implements
 * PostOpenListener.
 */
package mic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.facebook.ads.AdSize;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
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
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch2.CallbackHandler;
import app.dispatch2.CallbackHandler2;
import app.listeners2.PreferenceDispatchListener;
import app.ui.callbacks.LoadStateObserver;
import app.ui.listeners.DialogClickListener;
import app.ui.viewmodel.RelatedPostViewModel;
import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.adapters.PostAdapter;
import intents.BundleUtils;
import entities.MicPost;

public class RelatedPostsFragment extends BaseAdFragment implements PostAdapter.OnItemClickListener {
    public static final int DEFAULT_ID = 0;

    /**
     * Created in onViewCreated. Both click handlers read items from its differ by position.
     */
    public PostAdapter adapter;

    /**
     * Assigned in onViewCreated. onCreate and onDestroy check it for null before using it.
     */
    public RelatedPostViewModel viewModel;

    /**
     * Set by NativeAdLoadListener when an AdMob native ad loads, and that listener destroys the
     * previous value first.
     */
    public NativeAd admobNativeAd;
    /**
     * Created by loadNativeAds when config selects the matching network.
     */
    public com.facebook.ads.NativeAd facebookNativeAd;
    public StartAppNativeAd startAppNativeAd;

    /**
     * Set only by the rectangle branch of loadAds, and destroyBannerAds sets each of these back to
     * null.
     */
    public AdView admobBanner;
    public com.facebook.ads.AdView facebookBanner;
    public IronSourceBannerLayout ironSourceBanner;
    public Mrec startAppMrec;

    /**
     * Set in onAttach only when the context implements PostOpenListener, and stays null otherwise.
     */
    public PostOpenListener host;

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    public final PreferenceDispatchListener networkListener = new PreferenceDispatchListener(this,5);

    /**
     * Releases native ads from every network and empties the placeholder. When getView() is null, only the
     * ad objects are released.
     */
    public final void destroyNativeAds() {
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (facebookNativeAd != null) {
            // unregisterView detaches the Facebook ad from its views before it is destroyed.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }

        if (startAppNativeAd != null) {
            // The StartApp native ad gets no release call here; the reference is dropped and
            // nothing else is done.
            startAppNativeAd = null;
        }

        if (getView() != null) {
            RelativeLayout adPlaceholder =
                    getView().findViewById(R.id.nativeAdPlaceholder);

            if (adPlaceholder != null) {
                adPlaceholder.removeAllViews();
                // GONE also removes the placeholder's space from the layout.
                adPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each banner reference is set to null after release, so a repeat call skips the ad objects
     * and only repeats the view cleanup.
     */
    public final void destroyBannerAds() {
        try {
            if (admobBanner != null) {
                admobBanner.destroy();
                admobBanner = null;
            }

            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }

            if (startAppMrec != null) {
                startAppMrec = null;
            }

            if (ironSourceBanner != null) {
                // ironSource banners are released through the static IronSource.destroyBanner
                // rather than through a method on the layout.
                IronSource.destroyBanner(ironSourceBanner);
                ironSourceBanner = null;
            }

            // Empties the rectangle container and hides its placeholder. Both lookups tolerate a
            // layout that lacks those ids.
            if (getView() != null) {
                RelativeLayout container =
                        getView().findViewById(R.id.bannerLayoutRectangle);
                if (container != null) {
                    container.removeAllViews();
                }

                View placeholder =
                        getView().findViewById(R.id.bannerRectPlaceholder);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // teardown errors are ignored
        }
    }

    /**
     * Writes every MicPost field under the keys that SavePostTask and the detail screens read
     * back, and date_millis is the only long among them. Both click handlers use this method.
     */
    public final Bundle bundleFromPost(MicPost item) {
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
     * Subscribers and fragments failing the isAdded and isRemoving checks get no native ad, and any existing one
     * is cleared.
     */
    public final void loadNativeAds() {
        // Because || short-circuits, requireContext is reached only when the fragment is added and
        // not being removed.
        if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
            destroyNativeAds();
            return;
        }

        final FragmentActivity activity = requireActivity();
        final Context context = requireContext();
        final View parent = requireView();

        // A network name that matches no case falls to default, which clears any native ad.
        switch (AppConfigs.getDefaultNativeAdsModuleDetail()) {
            case "facebook":
                // The ad is stored in its field before it is displayed, so destroyNativeAds can
                // release it later.
                facebookNativeAd = new com.facebook.ads.NativeAd(
                        requireContext(),
                        AppConfigs.getFacebookNativeIdModuleDetail()
                );
                AdDisplayHelper.showFacebookNative(activity, parent, facebookNativeAd);
                break;

            case "startIO":
                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplayHelper.showStartAppNative(activity, parent, startAppNativeAd);
                break;

            case "admob":
                AdLoader.Builder builder =
                        new AdLoader.Builder(context, AppConfigs.getAdmobNativeIdModuleDetail());
                // The AdMob ad arrives later through NativeAdLoadListener with kind 0, which
                // stores it in admobNativeAd. The activity and parent are passed so the listener
                // can check the lifecycle and render into the view.
                builder.forNativeAd(new NativeAdLoadListener(this, activity, parent, 0));
                AdDisplayHelper.showAdmobNative(activity, builder);
                break;

            default:
                destroyNativeAds();
        }
    }

    // Picks native or rectangle ads from the remote config; rectangle falls back to native where it is not supported.
    public final void loadAds() {
        String adNet = AppConfigs.getDefaultAdTypeModuleDetail();
        // For example, a config value of rectangle on a phone, where isTablet is false, becomes
        // native. On a tablet it stays rectangle.
        if (adNet.equals("rectangle") && !ActivityUtils.isTablet(requireContext())) {
            adNet = "native";
        }

        if (adNet.equals("native")) {
            // Banners are cleared first, so a native layout never keeps a rectangle left over from
            // an earlier load.
            destroyBannerAds();
            loadNativeAds();
        } else if (adNet.equals("rectangle")) {
            // Applies the same gate as loadNativeAds, before any banner is created.
            if (!isAdded() || isRemoving() || AppPrefs.hasSubscription(requireContext())) {
                destroyBannerAds();
                return;
            }

            final FragmentActivity activity = requireActivity();
            final Context context = requireContext();
            final View parent = requireView();

            // Each case stores its view in a field, so destroyBannerAds, onPause and onResume can reach it
            // later.
            switch (AppConfigs.getDefaultBannerAdsRectangleModuleDetail()) {
                case "startIO":
                    startAppMrec = new Mrec(activity);
                    AdDisplayHelper.showStartAppMrec(activity, parent, startAppMrec);
                    break;

                case "admob":
                    admobBanner = new AdView(context);
                    AdDisplayHelper.showAdmobBanner(context, parent, admobBanner,
                            AppConfigs.getAdmobBannerIdRectangleModuleDetail());
                    break;

                case "facebook":
                    facebookBanner = new com.facebook.ads.AdView(
                            context,
                            AppConfigs.getFacebookBannerIdRectangleModuleDetail(),
                            AdSize.RECTANGLE_HEIGHT_250
                    );
                    AdDisplayHelper.showFacebookBanner(context, parent, facebookBanner);
                    break;

                case "ironSource":
                    ironSourceBanner =
                            IronSource.createBanner(activity, ISBannerSize.RECTANGLE);

                    AdDisplayHelper.showIronSourceBanner(
                            activity,
                            parent,
                            ironSourceBanner,
                            AppConfigs.getIronSourceBannerIdRectangleModuleDetail()
                    );
                    break;

                default:
                    // A banner network that matches no case clears the banners.
                    destroyBannerAds();
            }

        } else {
            // Any ad type other than native or rectangle clears only the banners, and native ads
            // already shown stay as they are.
            destroyBannerAds();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadAds uses requireView, which is valid once onViewCreated is reached.
        loadAds();

        actionView.setOnClickListener(new DialogClickListener(this, 4));

        // The fragment is the adapter's click listener, which feeds onItemClick and
        // onItemLongClick.
        adapter = new PostAdapter(requireActivity(), this);
        setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(RelatedPostViewModel.class);
        // The arguments are stored in the view model before loadRelated and refreshRelated are
        // called.
        viewModel.arguments = requireArguments();

        viewModel.loadRelated();
        viewModel.refreshRelated();

        // With the view lifecycle owner, list updates reach CallbackHandler2 only while the view
        // is started, and the observer is removed when the view is destroyed.
        viewModel.getPosts().observe(getViewLifecycleOwner(), new CallbackHandler2(this, 5));

        WorkManager workManager = viewModel.getWorkManager();

        // The observers follow the lifecycle from getViewLifecycleOwner(). The names must match the unique work names
        // used when the work is enqueued.
        workManager.getWorkInfosByTagLiveData("related_mic_post_refresh_work")
                .observe(getViewLifecycleOwner(), new CallbackHandler(this, 9));

        workManager.getWorkInfosByTagLiveData("related_mic_post_load_more_work")
                .observe(getViewLifecycleOwner(), new LoadStateObserver(this, 8));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement PostOpenListener throws ClassCastException here.
            // The exception is swallowed and host stays null.
            host = (PostOpenListener) context;
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refreshCache is requested only on first creation, when there is no saved state, and only
        // if a view model already exists.
        if (savedInstanceState == null && viewModel != null) {
            viewModel.refreshCache();
        }
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    public void onDestroy() {
        // refreshCache is called before super.onDestroy, while the view model reference is still
        // set.
        if (viewModel != null) {
            viewModel.refreshCache();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Ads are released while getView() still returns the view, so their placeholders can be
        // cleared before super tears the view down.
        destroyNativeAds();
        destroyBannerAds();

        AppPrefs.unregisterPreferenceListener(requireContext(), networkListener);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pauses the AdMob banner and hides the StartApp Mrec. onResume reverses both.
        if (admobBanner != null) {
            admobBanner.pause();
        }

        if (startAppMrec != null) {
            startAppMrec.hideBanner();
        }

        // flags the lifecycle call as handled
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister call in onDestroyView.
        AppPrefs.registerPreferenceListener(requireContext(), networkListener);

        if (admobBanner != null) {
            admobBanner.resume();
        }

        if (startAppMrec != null) {
            startAppMrec.showBanner();
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        // If the lookup or the cast throws, item stays null and the long click is ignored.
        MicPost item = null;
        try {
            item = (MicPost) adapter.differ.getItem(pos);
        } catch (Exception ignored) {}
        if (item == null) return;

        Bundle bundle = bundleFromPost(item);
        PostDetailFragment postDetailFragment = PostDetailFragment.newInstance(bundle);
        postDetailFragment.show(getParentFragmentManager(), postDetailFragment.getTag());
    }

    @Override
    public void onItemClick(int pos) {
        MicPost item = null;
        try {
            item = (MicPost) adapter.differ.getItem(pos);
        } catch (Exception ignored) {}
        if (item == null) return;

        Bundle bundle = bundleFromPost(item);
        // The bundle travels under i_bundle, and is_go_home carries the inherited goHome flag.
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);

        // Non-video posts, and posts without a format, go to PostDetailActivity.
        if ("video".equalsIgnoreCase(item.format)) {
            // The player value is compared case-insensitively. WEB opens MicPlayerWebActivity,
            // WEB_FS opens ModuleWebViewActivity, and YT opens MicPlayerYoutubeWebActivity. Any
            // other value, including the "" default, goes to the premium check.
            String player = bundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(player)) {
                intent.setClass(requireContext(), MicPlayerWebActivity.class);
                startActivityAndFinish(requireActivity(), intent, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(player)) {
                intent.setClass(requireContext(), ModuleWebViewActivity.class);
                startActivityAndFinish(requireActivity(), intent, bundle);
            } else if ("YT".equalsIgnoreCase(player)) {
                intent.setClass(requireContext(), MicPlayerYoutubeWebActivity.class);
                startActivityAndFinish(requireActivity(), intent, bundle);
            } else {
                // Other video players are handed to the host instead of an activity. When premium
                // is required and the user lacks access, a PremiumPromptFragment is shown with the
                // same bundle.
                if (isPremiumRequired(bundle)) {
                    if (AppPrefs.hasPremiumAccess(requireContext())) {
                        host.onPostOpen(bundle);
                    } else {
                        PremiumPromptFragment premiumPromptFragment = PremiumPromptFragment.newInstance(bundle);
                        premiumPromptFragment.show(getParentFragmentManager(), premiumPromptFragment.getTag());
                    }
                } else {
                    host.onPostOpen(bundle);
                }
            }
        } else {
            intent.setClass(requireContext(), PostDetailActivity.class);
            startActivityAndFinish(requireActivity(), intent, bundle);
        }
    }

    /**
     * Implemented by the host activity to open a post in place, given the bundle built by
     * bundleFromPost.
     */
    public interface PostOpenListener {
        void onPostOpen(Bundle bundle);
    }

}
