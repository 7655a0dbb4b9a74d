/*
 * Runnable that carries out one deferred action, chosen by kind and, within kind 0, by code, with
 * owner, data and extra cast to whatever that branch needs. Kind 0 serves the full-screen YouTube
 * player: code -100 reacts to a player error by opening the video or channel externally, code 0
 * shows an interstitial, and code 1 on first load asks the ad network named in remote config for a
 * new interstitial. Any other kind opens a search result from EntrySearchFragment, either in a
 * browser with a background repository task or in EntryDetailActivity, then logs an analytics
 * event.
 */
package youtube.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.h_2;

import com.facebook.ads.InterstitialAd;
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity;
import com.google.android.gms.ads.AdRequest;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ActivityUtils;
import analytics.Analytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import data.AppContainer;
import app.ui.entries.EntrySearchFragment;
import app.config.SortedItem;

/**
 * One class covers several unrelated actions, so callers must pass owner, data and extra of the
 * exact types the chosen branch casts to, or run throws ClassCastException.
 */
public final class PlaybackTask implements Runnable {

    public final int kind;
    public final Object owner;
    public final int code;
    public final Object data;
    public final Object extra;

    /**
     * kind is the last parameter even though it is assigned first and is what run switches on.
     */
    public PlaybackTask(Object owner, int code, Object data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int code = this.code;
        Object extra = this.extra;
        Object data = this.data;
        Object owner = this.owner;
        // Only kind 0 has its own case; every other kind value goes to the search-result branch.
        switch (kind) {
            case 0:
                YoutubePlayerFsActivity.YoutubeJsInterface youtubeJsInterface = (YoutubePlayerFsActivity.YoutubeJsInterface) owner;
                String error = (String) data;
                YoutubePlayerFsActivity activity = (YoutubePlayerFsActivity) extra;
                // Only error strings containing "101" or "150" are acted on; an empty string or
                // any other error returns with nothing done.
                if (code == -100) {
                    if (TextUtils.isEmpty(error) || !(error.contains("101") || error.contains("150"))) {
                        return;
                    }
                    String bUrl = activity.extras.getString("b_url");
                    // The video id is taken from the "b_url" extra the activity was started with.
                    String youtubeVideoId = ActivityUtils.extractVideoId(bUrl);
                    // keeps the full URL when the channel parameter cannot be read
                    String channel = bUrl;
                    try {
                        channel = Uri.parse(bUrl).getQueryParameter("channel");
                    } catch (Exception ex) {
                    }
                    // The id counts as unusable when it is empty, equals "live_stream" in any
                    // case, or is not 11 characters long, so a 10-character id takes the channel
                    // path.
                    if (TextUtils.isEmpty(youtubeVideoId) || youtubeVideoId.equalsIgnoreCase("live_stream") || youtubeVideoId.length() != 11) {
                        // A channel is only opened when the value starts with "UC"; if the query
                        // parameter was missing the value is null and nothing happens.
                        if (!TextUtils.isEmpty(channel) && channel.startsWith("UC")) {
                            // exitOnRestart is set before the reference is checked, so it stays
                            // set even when no URL ends up being opened.
                            activity.exitOnRestart = true;
                            YoutubePlayerFsActivity refActivity = (YoutubePlayerFsActivity) youtubeJsInterface.activityRef.get();
                            // The URL is opened only while the referenced activity still exists
                            // and is neither destroyed nor finishing.
                            if (refActivity != null && !refActivity.isDestroyed() && !refActivity.isFinishing()) {
                                ActivityUtils.openUrl(refActivity, String.format("https://www.youtube.com/channel/%s", String.valueOf(channel)));
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    // A usable 11-character id is opened as a youtu.be short link through the
                    // referenced activity.
                    activity.exitOnRestart = true;
                    YoutubePlayerFsActivity refActivity = (YoutubePlayerFsActivity) youtubeJsInterface.activityRef.get();
                    if (refActivity != null && !refActivity.isDestroyed() && !refActivity.isFinishing()) {
                        ActivityUtils.openUrl(refActivity, String.format("https://youtu.be/%s", String.valueOf(youtubeVideoId)));
                        return;
                    } else {
                        return;
                    }
                } else if (code == 0) {
                    YoutubePlayerFsActivity player = (YoutubePlayerFsActivity) extra;
                    // The result of showInterstitial is kept so the code 1 branch can see whether
                    // an ad was shown.
                    player.interstitialShown = player.showInterstitial(player);
                    return;
                } else if (code == 1) {
                    YoutubePlayerFsActivity player = (YoutubePlayerFsActivity) extra;
                    // firstLoad is cleared before any ad work, so the request below runs at most
                    // once per player instance even if it throws.
                    if (player.firstLoad) {
                        player.firstLoad = false;
                        boolean eligible = false;
                        try {
                            // Playback started from DeepLinkActivity, or a player that already has
                            // interstitialLoaded set, never triggers a request.
                            if (!Objects.equals(player.getIntent().getStringExtra("activity_name"), "DeepLinkActivity") && !player.interstitialLoaded) {
                                eligible = true;
                            }
                            boolean hasSubscription = AppPrefs.hasSubscription(player);
                            StartAppAd startAppInterstitial = player.startAppAd;
                            // a new interstitial is requested when the configured network has none ready
                            boolean needsLoad = false;
                            // With a subscription or without eligibility needsLoad stays false and
                            // nothing is requested.
                            if (!hasSubscription && eligible) {
                                String adNetwork = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_youtube_player");
                                switch (adNetwork) {
                                    case "admob":
                                        // Each named network sets the flag when its ad is ready
                                        // and then inverts it, so a null admobInterstitial ends
                                        // with needsLoad true and a ready ad ends with false.
                                        if (player.admobInterstitial != null) {
                                            needsLoad = true;
                                        }
                                        needsLoad = !needsLoad;
                                        break;
                                    case "facebook":
                                        InterstitialAd facebookInterstitial = player.facebookInterstitial;
                                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                            needsLoad = true;
                                        }
                                        needsLoad = !needsLoad;
                                        break;
                                    case "startIO":
                                        if (startAppInterstitial != null && startAppInterstitial.isReady()) {
                                            needsLoad = true;
                                        }
                                        needsLoad = !needsLoad;
                                        break;
                                    case "ironSource":
                                        needsLoad = !IronSource.isInterstitialReady();
                                        break;
                                    default:
                                        // An unknown or empty network name sets needsLoad, but the
                                        // mapping below leaves it at 100, which matches no case,
                                        // so nothing is loaded.
                                        needsLoad = true;
                                        break;
                                }
                            }
                            if (needsLoad) {
                                // The remote config string is read a second time and mapped to a
                                // case: admob 0, facebook 1, ironSource 2, startIO 3.
                                int network = 100;
                                switch (FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_youtube_player")) {
                                    case "admob":
                                        network = 0;
                                        break;
                                    case "facebook":
                                        network = 1;
                                        break;
                                    case "startIO":
                                        network = 3;
                                        break;
                                    case "ironSource":
                                        network = 2;
                                        break;
                                    default:
                                        break;
                                }
                                switch (network) {
                                    case 0:
                                        String admobId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_youtube");
                                        // An empty remote config id falls back to the id from
                                        // AppConfigs; the same fallback applies to the Facebook id
                                        // below.
                                        if (TextUtils.isEmpty(admobId)) {
                                            admobId = AppConfigs.getAdmobInterstitialId();
                                        }
                                        // FsAdLoadCallback stores the loaded ad on the player, or
                                        // clears it on failure.
                                        com.google.android.gms.ads.interstitial.InterstitialAd.load(player, admobId, new AdRequest.Builder().build(), new FsAdLoadCallback(player, player));
                                        break;
                                    case 1:
                                        InterstitialAd previousInterstitial = player.facebookInterstitial;
                                        // Any earlier Facebook interstitial is destroyed and
                                        // cleared before a new one replaces it in the player's
                                        // field.
                                        if (previousInterstitial != null) {
                                            previousInterstitial.destroy();
                                            player.facebookInterstitial = null;
                                        }
                                        String facebookId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_youtube");
                                        if (TextUtils.isEmpty(facebookId)) {
                                            facebookId = AppConfigs.getFacebookInterstitialId();
                                        }
                                        InterstitialAd newInterstitial = new InterstitialAd(player, facebookId);
                                        player.facebookInterstitial = newInterstitial;
                                        AdDisplayHelper.showFacebookInterstitial(player, newInterstitial);
                                        break;
                                    case 2:
                                        AdDisplayHelper.showIronSourceInterstitial(player);
                                        break;
                                    case 3:
                                        // Start.io is only used when the player already holds a
                                        // StartAppAd instance; there is no fallback when it is
                                        // null.
                                        if (startAppInterstitial != null) {
                                            AdDisplayHelper.showStartAppInterstitial(player, startAppInterstitial);
                                            break;
                                        } else {
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // interstitialShown, set by a code 0 run, is cleared here so it does not carry
                    // into a later run.
                    if (player.interstitialShown) {
                        player.interstitialShown = false;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                // Here code is the category id, data the chosen entry and extra the repository
                // passed to the background task.
                EntrySearchFragment entrySearchFragment = (EntrySearchFragment) owner;
                SortedItem parent = (SortedItem) data;
                AppContainer repository = (AppContainer) extra;
                try {
                    // The full bundle is only used by the EntryDetailActivity path; the in-app
                    // browser gets a smaller bundle below.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cat_id", code);
                    bundle.putInt("entry_id", parent.sequence);
                    bundle.putString("post_id", parent.postId);
                    bundle.putString("title", parent.description);
                    bundle.putString("thumb_url", parent.imageUrl);
                    bundle.putString("b_url", parent.link);
                    // An entry set to open in the browser (openInBrowser 1) opens its URL directly;
                    // any other opens EntryDetailActivity.
                    boolean singleLayout = parent.openInBrowser == 1;
                    if (singleLayout) {
                        if (AppConfigs.isUseCustomWebview()) {
                            // The in-app browser only receives the entry id and link.
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("entry_id", parent.sequence);
                            bundle2.putString("b_url", parent.link);
                            ActivityUtils.openInAppBrowser(entrySearchFragment.requireActivity(), bundle2);
                        } else {
                            ActivityUtils.openUrl(entrySearchFragment.requireActivity(), parent.link);
                        }
                        // The single-thread executor runs one h_2 task built from the repository,
                        // 13 and the entry off the calling thread; shutdown lets it finish that
                        // task and then stop.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new h_2(repository, 13, parent));
                        executor.shutdown();
                    } else {
                        Intent intent = new Intent(entrySearchFragment.requireContext(), EntryDetailActivity.class);
                        intent.putExtra("i_bundle", bundle);
                        // EntryDetailActivity is always told to use the single layout and receives
                        // the fragment's current search query.
                        intent.putExtra("is_single_layout", true);
                        intent.putExtra("search_query", entrySearchFragment.searchQuery);
                        entrySearchFragment.requireActivity().startActivity(intent);
                    }
                    // The event is only logged when opening succeeded; any exception above jumps
                    // past it.
                    Analytics.logEvent(entrySearchFragment.requireContext(), parent.description, parent.link, "s");
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
