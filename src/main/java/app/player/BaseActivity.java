package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.google.gson.Gson;
import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.model.streaming.StreamData;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ui.base.ShareDialogFragment;
import share.ShareTarget;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Base of the post players and module web screens: the post bundle ("i_bundle"), the back-to-home
 * flag ("is_go_home"), the bottom banner and the interstitial of the network the caller names
 * ("admob", "facebook", "ironSource" or "startIO"), and the share buttons of the end overlay.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Index of the chosen server, shared by every player screen. */
    public static int selectedServerIndex;
    /** The post selectedServerIndex belongs to: another post starts again at the first server. */
    private static String serverPostId;

    public Bundle extras;
    /** The server on which the bundle's b_url last named a web page (updateDetails); null while it is the post's own link or no page. */
    public Server pageServer;
    public StreamData streamData;
    public boolean navigateHomeOnBack;
    public boolean isFullscreen;
    public boolean isServerSwitching;
    public boolean isPaused;
    public boolean isAdHidden;
    public int savedSystemUiVisibility;
    public int savedNavigationBarColor;
    public int savedOrientation;
    public Handler refreshHandler;

    public String bannerNetwork;
    public AdView adMobView;
    public com.facebook.ads.AdView facebookAdView;
    public IronSourceBannerLayout ironSourceBanner;
    public Banner startAppBanner;
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public StartAppAd startAppInterstitial;

    public abstract int getLayoutId();

    /** The concrete screen class (player hand-offs and restarts open it again). */
    public abstract Class<?> getMainActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = savedInstanceState != null ? savedInstanceState.getBundle("i_bundle") : getIntent().getBundleExtra("i_bundle");
        if (extras == null) extras = new Bundle();
        navigateHomeOnBack = getIntent().getBooleanExtra("is_go_home", false);
        readBundle(extras);
        setContentView(getLayoutId());
        AppPrefs.setHasPremium(this, false); // the reward that opened this screen ends here
    }

    /** Reads the post's stream_data; its servers are kept in their "position" order. */
    public void readBundle(Bundle bundle) {
        if (!TextUtils.equals(serverPostId, bundle.getString("post_id"))) {
            serverPostId = bundle.getString("post_id");
            selectedServerIndex = 0;
        }
        try {
            streamData = new Gson().fromJson(bundle.getString("stream_data", ""), StreamData.class);
        } catch (RuntimeException e) {
            streamData = null;
        }
        if (streamData != null && streamData.servers != null) Collections.sort(streamData.servers, new ServerPositionComparator(this));
    }

    public List<Server> getServers() {
        return streamData != null ? streamData.servers : null;
    }

    /** The chosen server; the first one when the index is out of range, null when there is none. */
    public Server getServer() {
        List<Server> servers = getServers();
        if (servers == null || servers.isEmpty()) return null;
        return servers.get(selectedServerIndex >= 0 && selectedServerIndex < servers.size() ? selectedServerIndex : 0);
    }

    /** The player the chosen server needs (EXO, WEB, WEB_FS, YT), else the post's own. */
    public String getServerType() {
        Server server = getServer();
        return server != null && !TextUtils.isEmpty(server.player) ? server.player : extras.getString("m_module_player", "");
    }

    public Bundle getPlayerArgs() {
        Bundle args = new Bundle(extras);
        args.putString("m_module_player", getServerType());
        return args;
    }

    /** Opens the post in the player of its module that the bundle's m_module_player names. */
    public void switchPlayer(Bundle args) {
        String player = args.getString("m_module_player", "");
        int kind = "WEB".equalsIgnoreCase(player) ? 1 : "YT".equalsIgnoreCase(player) ? 2 : "WEB_FS".equalsIgnoreCase(player) ? 3 : 0;
        Class<?>[] players = switch (args.getString("m_module", "").toUpperCase(java.util.Locale.US)) {
            case "MAV" -> new Class<?>[]{MavPlayerExoActivity.class, MavPlayerWebActivity.class, MavPlayerYoutubeWebActivity.class};
            case "MIC" -> new Class<?>[]{MicPlayerExoActivity.class, MicPlayerWebActivity.class, MicPlayerYoutubeWebActivity.class};
            case "MUB" -> new Class<?>[]{MubPlayerExoActivity.class, MubPlayerWebActivity.class, MubPlayerYoutubeWebActivity.class};
            case "MUV" -> new Class<?>[]{MuvPlayerExoActivity.class, MuvPlayerWebActivity.class, MuvPlayerYoutubeWebActivity.class};
            default -> new Class<?>[]{PostPlayerExoActivity.class, PostPlayerWebActivity.class, PostPlayerYoutubeWebActivity.class};
        };
        Intent intent = new Intent(this, kind == 3 ? ModuleWebViewActivity.class : players[kind]);
        intent.putExtra("i_bundle", args);
        intent.putExtra("is_go_home", navigateHomeOnBack);
        startActivity(intent);
        finish();
    }

    /** Details scraped or chosen on the page (title, b_url, thumb, bundle_description) join the post bundle. */
    public void updateDetails(Bundle details) {
        extras.putAll(details);
        if (details.containsKey("b_url")) pageServer = URLUtil.isNetworkUrl(details.getString("b_url")) ? getServer() : null;
        setupToolbar();
    }

    public void setupToolbar() {
        setTitle(extras.getString("title", ""));
    }

    /** Live sports (MIC) and live TV (MUB) streams keep no resume position. */
    public boolean isLiveStream() {
        return "MIC".equalsIgnoreCase(extras.getString("m_module"));
    }

    public boolean isLiveTv() {
        return "MUB".equalsIgnoreCase(extras.getString("m_module"));
    }

    public boolean isFullscreenAllowed() {
        return !"audio".equalsIgnoreCase(extras.getString("format"));
    }

    public boolean shouldCheckAudioAutoPlay() {
        return !isLiveStream() && !isLiveTv();
    }

    /** The page the bundle names (b_url) once the player has named one on the chosen server, else that server's page; its replace rules applied. */
    public String getDefaultUrl() {
        Server server = getServer();
        return server != null ? ActivityUtils.resolveUrl(server, server == pageServer ? extras.getString("b_url") : server.url) : "";
    }

    public String getBaseUrl() {
        Server server = getServer();
        return server != null ? server.baseUrl : null;
    }

    public String getUserAgent() {
        Server server = getServer();
        return server != null ? server.userAgent : null;
    }

    public String getUserAgentPrefix() {
        Server server = getServer();
        return server != null ? server.uaPrefix : null;
    }

    public String getUserAgentSuffix() {
        Server server = getServer();
        return server != null ? server.uaSuffix : null;
    }

    /** The server's web-view headers ("Name: value" lines). */
    public HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        Server server = getServer();
        if (server != null && server.wvHeaders != null) {
            for (String line : server.wvHeaders) {
                int colon = line == null ? -1 : line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** An empty answer for the server's disallowed addresses (and images); null lets the request through. */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        Server server = getServer();
        String url = request.getUrl().toString();
        String accept = request.getRequestHeaders() != null ? request.getRequestHeaders().get("Accept") : null;
        boolean image = accept != null && accept.startsWith("image/");
        if (server != null && (ActivityUtils.matchesAny(url, server.disallowUrls) || image && ActivityUtils.matchesAny(url, server.disallowImgUrls))) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    private List<String> serverList(Function<Server, List<String>> field) {
        Server server = getServer();
        List<String> list = server != null ? field.apply(server) : null;
        return list != null ? list : new ArrayList<>();
    }

    public List<String> getAllowedUrlPatterns() {
        return serverList(s -> s.acceptUrls);
    }

    public List<String> getExternalUrlPatterns() {
        return serverList(s -> s.externalBrowserUrls);
    }

    /** Addresses loaded by the page itself, or through Jsoup or an iframe when the server says so. */
    public List<String> getJsoupUrlPatterns() {
        return serverList(s -> s.unOverrideUrls);
    }

    /** Parts of a resource address that mark it as the video stream. */
    public List<String> getVideoUrlPatterns() {
        return serverList(s -> s.urlContains);
    }

    /** Scripts run on each loaded resource and when the page has finished. */
    public List<String> getPreScripts() {
        return serverList(s -> s.wvJs);
    }

    /** Scripts run once the page has finished. */
    public List<String> getPostScripts() {
        return serverList(s -> s.wvJsOnPf);
    }

    /** Page rewrite of the Jsoup and iframe loads: head parts removed, HTML added to the head, the video kept, body parts removed. */
    public List<String> getHeadRemoveSelector() {
        return serverList(s -> s.wvHCssRemove);
    }

    public List<String> getHeadAppendHtml() {
        return serverList(s -> s.wvHeaderHtml);
    }

    public List<String> getVideoSelector() {
        return serverList(s -> s.wvCssQuery);
    }

    public List<String> getBodyRemoveSelector() {
        return serverList(s -> s.wvCssRemove);
    }

    public int getErrorBackgroundColor() {
        Server server = getServer();
        try {
            return Color.parseColor(server.wvBgColorError);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /** Whether the web view gets the chrome client that shows page video fullscreen. */
    public boolean useChromeClient() {
        Server server = getServer();
        return server != null && server.useFsWvContainer;
    }

    public static String[] toArray(List<String> list) {
        return list != null ? list.toArray(new String[0]) : new String[0];
    }

    public static String joinScripts(String[] scripts) {
        StringBuilder joined = new StringBuilder();
        for (String script : scripts) if (!TextUtils.isEmpty(script)) joined.append(script).append('\n');
        return joined.toString().trim();
    }

    public static String combineScripts(List<String> scripts) {
        return joinScripts(toArray(scripts));
    }

    /** The script a config value holds: the items of a {"items":[...]} list joined, else the text itself. */
    public static String buildScript(String script) {
        List<String> items = ActivityUtils.jsonItems(script);
        return items.isEmpty() ? script : combineScripts(items);
    }

    /** After the opened post was recorded: the lists reload. */
    public void onPostSaved() {
        AppPrefs.toggleGlobalRefresh(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("i_bundle", extras);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (refreshHandler != null) refreshHandler.removeCallbacksAndMessages(null);
        destroyBannerAds();
        super.onDestroy();
    }

    /** Opens the main screen on top of a cleared task and closes the given one. */
    public void navigateHome(Activity activity) {
        activity.startActivity(new Intent(activity, MyMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
        ActivityUtils.applyExitTransition(activity);
    }

    /** Share buttons of the end-of-video overlay. */
    public void onClickModuleButton(View view) {
        ShareTarget target = view.getId() == R.id.share_telegram ? ShareTarget.TELEGRAM
                : view.getId() == R.id.share_twitter ? ShareTarget.TWITTER : null;
        if (target == null) return;
        Bundle share = ActivityUtils.createShareBundle(extras.getString("post_id", null), extras.getString("title"),
                extras.getString("b_url"), extras.getString("thumb"), extras.getString("b_url"), getString(R.string.scheme_my_app));
        new ShareDialogFragment().shareTo(this, share, target);
    }

    /** True when the value names a banner network the app serves. */
    public static boolean isFullscreenAd(String network) {
        return "admob".equals(network) || "facebook".equals(network) || "ironSource".equals(network) || "startIO".equals(network);
    }

    /** Loads the network's banner into the bottom slot; nothing for premium users or when not enabled. */
    public void showBannerAd(String network, boolean enabled) {
        destroyBannerAds();
        if (!isFullscreen) bannerNetwork = network;
        loadBanner(network, enabled, true);
    }

    /** The banner of the top slot (bannerLayoutTop), beside the bottom one. */
    public void loadTopBannerAd(String network, boolean enabled) {
        loadBanner(network, enabled, false);
    }

    /** Only the bottom slot's banner is kept in the network fields (replaced and destroyed by showBannerAd). */
    private void loadBanner(String network, boolean enabled, boolean bottom) {
        if (!enabled || isFinishing() || AppPrefs.hasPremiumAccess(this) || AppPrefs.isTemporaryHideAd(this)) return;
        switch (network) {
            case "admob" -> {
                AdView view = new AdView(this);
                if (bottom) adMobView = view;
                AdDisplayHelper.showAdmobBanner(this, view, AppConfigs.getAdmobBannerId(), bottom);
            }
            case "facebook" -> {
                com.facebook.ads.AdView view = new com.facebook.ads.AdView(this, AppConfigs.getFacebookBannerId(),
                        ActivityUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                if (bottom) facebookAdView = view;
                AdDisplayHelper.showFacebookBanner(this, view, bottom);
            }
            case "ironSource" -> {
                IronSourceBannerLayout view = IronSource.createBanner(this, ActivityUtils.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                if (bottom) ironSourceBanner = view;
                AdDisplayHelper.showIronSourceBanner(this, view, AppConfigs.getIronSourceBannerId(), bottom);
            }
            case "startIO" -> {
                Banner view = new Banner(this);
                if (bottom) startAppBanner = view;
                AdDisplayHelper.showStartAppBanner(this, view, bottom);
            }
            default -> { }
        }
    }

    public void hideBannerAd() {
        View slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.setVisibility(View.GONE);
    }

    /** Shows again the banner of the network last chosen outside fullscreen. */
    public void restoreBanner() {
        View slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.setVisibility(View.VISIBLE);
        if (bannerNetwork != null) showBannerAd(bannerNetwork, isFullscreenAd(bannerNetwork));
    }

    public void destroyIronSourceBanner() {
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }
    }

    public void destroyBannerAds() {
        if (adMobView != null) {
            adMobView.destroy();
            adMobView = null;
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        startAppBanner = null;
        destroyIronSourceBanner();
        RelativeLayout slot = findViewById(R.id.bannerLayoutBottom);
        if (slot != null) slot.removeAllViews();
    }

    /** Starts the IronSource SDK again (after a restart) when it is the network given. */
    public void initIronSource(String network) {
        if ("ironSource".equals(network)) IronSource.init(this, getString(R.string.ironsource_app_key));
    }

    public boolean isInterstitialReady(String network) {
        return switch (network) {
            case "admob" -> admobInterstitial != null;
            case "facebook" -> facebookInterstitial != null && facebookInterstitial.isAdLoaded();
            case "ironSource" -> IronSource.isInterstitialReady();
            case "startIO" -> startAppInterstitial != null && startAppInterstitial.isReady();
            default -> false;
        };
    }

    /** Loads the network's interstitial unless one is ready or the user has premium. */
    public void loadInterstitial(Activity activity, String network) {
        if (AppPrefs.hasPremiumAccess(activity) || isInterstitialReady(network)) return;
        switch (network) {
            case "admob" -> InterstitialAd.load(activity, AppConfigs.getAdmobInterstitialId(), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            admobInterstitial = ad;
                            AppPrefs.markInterstitialAdLoaded(activity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            admobInterstitial = null;
                            AppPrefs.markInterstitialAdFailed(activity);
                        }
                    });
            case "facebook" -> {
                if (facebookInterstitial != null) facebookInterstitial.destroy();
                facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, AppConfigs.getFacebookInterstitialId());
                AdDisplayHelper.loadFacebookInterstitial(activity, facebookInterstitial);
            }
            case "ironSource" -> AdDisplayHelper.loadIronSourceInterstitial(activity);
            case "startIO" -> {
                startAppInterstitial = new StartAppAd(activity);
                AdDisplayHelper.loadStartAppInterstitial(activity, startAppInterstitial);
            }
            default -> { }
        }
    }

    /** Shows the network's interstitial when one is ready; true when it was shown. */
    public boolean tryShowInterstitial(Activity activity, String network) {
        if (!isInterstitialReady(network)) return false;
        switch (network) {
            case "admob" -> {
                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AppPrefs.markInterstitialAdClosed(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AppPrefs.markInterstitialAdClosed(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        admobInterstitial = null;
                        AppPrefs.markInterstitialAdOpened(activity);
                    }
                });
                admobInterstitial.show(activity);
                return true;
            }
            case "facebook" -> {
                return AdDisplayHelper.showFacebookInterstitial(activity, facebookInterstitial);
            }
            case "ironSource" -> {
                return AdDisplayHelper.showIronSourceInterstitial(activity);
            }
            default -> {
                return AdDisplayHelper.showStartAppInterstitial(activity, startAppInterstitial);
            }
        }
    }
}
