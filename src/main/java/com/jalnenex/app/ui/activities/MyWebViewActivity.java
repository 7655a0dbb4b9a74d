/*
 * Shows a web page inside a WebView and surrounds it with banner and interstitial ads from
 * whichever network the remote config keys name. onCreate takes the page URL and a StreamData
 * record from the intent bundle, or from saved state, and sets up the WebView. It then installs a
 * chrome client and one of two WebViewClient variants; both hold the activity weakly and hand each
 * callback to the static helpers interceptRequest, handleUrlOverride and updateToolbarTitle, or to
 * injectJavascript. StreamData lists and remote config decide which sub-requests get empty bodies
 * and which links leave the WebView. loadInterstitialAd fills a network-specific field that
 * isInterstitialReady and showInterstitialAd read back using the same config key. Lifecycle
 * methods pause, resume and destroy the banners and the WebView in matching pairs.
 */
package com.jalnenex.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.t1_2;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.model.streaming.StreamData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import app.ui.base.ShareDialogFragment;

import app.tasks.TaskRunnable;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.listeners.UpdateBaseActivity;
import app.listeners.MultiPrefsChangeListener;
import app.listeners.WebDownloadListener;
import app.listeners.MenuClickListener;
import app.listeners.OpenLinkMenuListener;
import app.listeners.ShareMenuListener;

import androidx.activity.DispatchRunnable;

import app.richinput.CallbackDispatcher;

import app.player.BaseActivity;

import web.AdLoadState;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ActivityUtils;
import ads.AdDisplayHelper;

/**
 * Implements OnRefreshListener so the swipe-to-refresh gesture reloads the current page through
 * loadPage(true).
 */
public class MyWebViewActivity extends UpdateBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int DEFAULT_FLAG = 0;
    // Window state saved on entering fullscreen video and restored on leaving it
    public int savedSystemUiVisibility;
    public int savedNavigationBarColor;
    public int savedOrientation;
    /**
     * Built with this activity as its context when the object is constructed. StartApp readiness
     * checks, showing, and saved-state handling all go through this one instance.
     */
    public final StartAppAd startAppAd = new StartAppAd(this);
    public ActionBar actionBar;
    /**
     * Carries "b_url", "title", "thumb_url", "post_id", "stream_data" and
     * "is_interstitial_loaded". updateToolbarTitle rewrites the first three as the user navigates,
     * so share and open-in-browser act on the page now shown. loadPage, updateToolbarTitle and the
     * menu handlers read it without a null check, so it must be set before any of them run.
     */
    public Bundle intentBundle;
    public WebView webView;
    public ProgressBar progressBar;

    public AdView topAdView;
    public AdView bottomAdView;
    public AdView fullscreenAdView;

    public AppBarLayout appBarLayout;
    public NestedScrollView nestedScrollView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true by onBackPressed and the Up button just before they try an interstitial and
     * leave the screen.
     */
    public boolean backPressed = false;
    /**
     * Read from the bundle in onCreate. When true, loadInterstitialAd skips one load and resets
     * the flag to false, so only the first request is skipped.
     */
    public boolean interstitialLoaded;
    /**
     * Holds the pending auto-load task from scheduleInterstitialLoad. It is cancelled and cleared
     * both when a new schedule is made and in onDestroy.
     */
    public Handler delayHandler;

    /**
     * Parsed from the bundle's "stream_data" JSON, and null when that string is absent or fails to
     * parse. Every reader treats a null record, or a null or empty list inside it, as if the list
     * were not there.
     */
    public StreamData streamData;
    /**
     * When true, back goes straight home and no interstitial is loaded. It is saved and restored
     * under "is_go_home".
     */
    public boolean isGoHome;
    /**
     * Acts as the WebView's chrome client. It also gets the first chance at each back press,
     * before history or exit are considered.
     */
    public AdLoadState fullscreenHelper;

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public com.facebook.ads.AdView bottomFacebookAdView;
    public com.facebook.ads.AdView topFacebookAdView;
    public com.facebook.ads.AdView fullscreenFacebookAdView;
    public Banner topStartAppBanner;
    public Banner bottomStartAppBanner;
    public Banner fullscreenStartAppBanner;
    public IronSourceBannerLayout topIronSourceBanner;
    public IronSourceBannerLayout bottomIronSourceBanner;
    public IronSourceBannerLayout fullscreenIronSourceBanner;

    public int loadCounter;
    public int retryCounter;
    public int errorCounter;
    public String lastOpenedUrl;
    /**
     * Set to the external-browser URL when an interstitial is shown in its place, and cleared when
     * the URL opens at once.
     */
    public String pendingUrl;

    /**
     * Registered with the preferences in onResume and unregistered in onDestroy.
     */
    public final MultiPrefsChangeListener connectivityCallback = new MultiPrefsChangeListener(this, 0);
    /**
     * Attached to the WebView in onResume and detached in onStop, so downloads are handled only
     * while the screen is visible.
     */
    public final WebDownloadListener downloadListener = new WebDownloadListener(this);

    /**
     * Returning null lets the WebView fetch the request normally; any non-null response replaces
     * it. Checks run in a fixed order: the image block list first, answered with the bundled
     * empty.png, then the StreamData block list, then the remote-config JSON block list. Last
     * comes the accept list, which when non-empty blocks every URL matching none of its entries.
     * Called from the WebView's request thread, so it only reads activity state.
     */
    public static WebResourceResponse interceptRequest(MyWebViewActivity activity, WebResourceRequest request) {
        WebResourceResponse response = null;
        try {
            // Built fresh on each call, so no two blocked requests share a stream position. Every
            // text/plain block below returns this same zero-length body.
            ByteArrayInputStream emptyStream = new ByteArrayInputStream("".getBytes());
            java.lang.String requestUrl = request.getUrl().toString();
            
            StreamData streamData = activity.streamData;
            List<java.lang.String> disallowImgUrls = (streamData != null && streamData.disallowImgUrls != null && !streamData.disallowImgUrls.isEmpty()) ? streamData.disallowImgUrls : null;

            boolean disallowedImg = ActivityUtils.matchesAny(requestUrl, disallowImgUrls);
            if (disallowedImg) {
                try {
                    // Sizes the buffer from available() and reads the asset in one call. If the
                    // asset can't be opened, the catch below falls back to an empty text response,
                    // so the image is still blocked.
                    java.io.InputStream inputStream = activity.getAssets().open("empty.png");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    response = new WebResourceResponse("image/png", "UTF-8", new ByteArrayInputStream(buffer));
                } catch (Exception e) {
                    response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                }
            } else {
                StreamData streamData2 = activity.streamData;
                List<java.lang.String> disallowUrls = (streamData2 != null && streamData2.disallowUrls != null && !streamData2.disallowUrls.isEmpty()) ? streamData2.disallowUrls : null;
                boolean disallowedUrl = ActivityUtils.matchesAny(requestUrl, disallowUrls);
                
                if (disallowedUrl) {
                    response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                } else {
                    String jsonDisallow = AppConfigs.getWebviewDisallowUrlsJson();
                    // Consulted only when the remote value is non-empty. It applies to every page,
                    // whatever the StreamData says.
                    if (!TextUtils.isEmpty(jsonDisallow) && ActivityUtils.matchesAny(requestUrl, jsonDisallow)) {
                        response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                    } else {
                        StreamData streamData3 = activity.streamData;
                        List<java.lang.String> acceptUrls = (streamData3 != null && streamData3.acceptUrls != null && !streamData3.acceptUrls.isEmpty()) ? streamData3.acceptUrls : null;
                        boolean hasAcceptList = acceptUrls != null;
                        // A non-empty accept list acts as an allow-list: with entries present, a
                        // URL that matches none of them gets an empty body. When there is no list,
                        // nothing is restricted.
                        if (hasAcceptList && !ActivityUtils.matchesAny(requestUrl, acceptUrls)) {
                            response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                        }
                    }
                }
            }
        } catch (Exception e) { }
        return response;
    }

    /**
     * Returns true when the WebView must not load the URL itself, either because it was handed to
     * another app or because it was swallowed. Order matters: intent: and dynamic-link URLs come
     * first, then the app's own scheme. A match in unOverrideUrls bypasses every later list and
     * social check. After that come externalBrowserUrls, overrideUrls, social and mail links, and
     * finally a normal in-page load.
     */
    public static boolean handleUrlOverride(MyWebViewActivity activity, String url) {
        String host;
        try {
            host = new java.net.URL(url).getHost();
        } catch (Exception e) {
            // URLs that java.net.URL can't parse get an empty host. Host-based checks then fail,
            // and only the prefix checks can still catch such URLs.
            host = "";
        }
        
        try {
            String dynamicLinkDomain = AppConfigs.getAppDynamicLinksDomainJson();
            if (url.startsWith("intent:") || ActivityUtils.matchesAny(host, dynamicLinkDomain)) {
                DeepLinkActivity.isInternalLink = true;
                // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the intent: URI form into an
                // Intent.
                Intent intent = Intent.parseUri(url, 1);
                // Web content may only start browsable activities
                intent.addCategory("android.intent.category.BROWSABLE");
                // Clearing the component and the selector makes the intent resolve only by its
                // action, data and categories, not by a class named in the link.
                intent.setComponent(null);
                intent.setSelector(null);
                // setFlags replaces every flag parsed from the URI, leaving only no-animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return true;
            }
            
            // Links in the app's own scheme are sent as VIEW intents pinned to this package, so
            // they reopen inside the app.
            if (url.startsWith(activity.getString(R.string.scheme_my_app))) {
                DeepLinkActivity.isInternalLink = true;
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.addCategory("android.intent.category.BROWSABLE");
                intent2.setData(Uri.parse(url));
                intent2.setPackage("com.jalnenex.app");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent2);
                return true;
            }
        } catch (Exception e2) {
            // If starting the activity fails, an intent: URL is still consumed because the WebView
            // can't load it. Any other URL falls through to the checks below.
            if (url.startsWith("intent:")) return true;
        }
        
        StreamData streamData = activity.streamData;
        List<java.lang.String> unOverrideUrls = (streamData != null && streamData.unOverrideUrls != null && !streamData.unOverrideUrls.isEmpty()) ? streamData.unOverrideUrls : null;

        // A URL matching unOverrideUrls skips the whole block and returns false. The WebView then
        // loads it, and the app bar and scroll position are left as they are.
        if (!ActivityUtils.matchesAny(url, unOverrideUrls)) {
            StreamData streamData2 = activity.streamData;
            List<java.lang.String> externalBrowserUrls = (streamData2 != null && streamData2.externalBrowserUrls != null && !streamData2.externalBrowserUrls.isEmpty()) ? streamData2.externalBrowserUrls : null;
            
            if (ActivityUtils.matchesAny(url, externalBrowserUrls)) {
                // When an interstitial is ready it is shown instead, and the URL is kept in
                // pendingUrl. Otherwise the URL opens right away in the browser. Either way the
                // WebView does not load it.
                if (activity.isInterstitialReady()) {
                    activity.pendingUrl = url;
                    activity.showInterstitialAd(activity);
                } else {
                    ActivityUtils.openUrl(activity, url);
                    activity.pendingUrl = null;
                }
                return true;
            }
            
            StreamData streamData3 = activity.streamData;
            List<java.lang.String> overrideUrls = (streamData3 != null && streamData3.overrideUrls != null && !streamData3.overrideUrls.isEmpty()) ? streamData3.overrideUrls : null;

            // Matches in overrideUrls are swallowed: they are neither loaded nor opened anywhere.
            if (ActivityUtils.matchesAny(url, overrideUrls)) {
                return true;
            }
            
            if (host.contains("instagram.com") || host.contains("twitter.com") || url.startsWith("whatsapp://") || url.startsWith("mailto:")) {
                try {
                    Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // Each social link is pinned to the main app and falls back to its lite
                    // variant when the main one can't handle it. If neither is installed,
                    // startActivity throws, the catch drops through, and a web URL loads in the
                    // WebView; a whatsapp link, which it can't load, is dropped.
                    if (host.contains("instagram.com")) {
                        intent3.setPackage("com.instagram.android");
                        if (!ActivityUtils.canHandleIntent(activity, intent3)) {
                            intent3.setPackage("com.instagram.lite");
                        }
                    } else if (host.contains("twitter.com")) {
                        intent3.setPackage("com.twitter.android");
                        if (!ActivityUtils.canHandleIntent(activity, intent3)) {
                            intent3.setPackage("com.twitter.android.lite");
                        }
                    } else if (url.startsWith("whatsapp://")) {
                        intent3.setPackage("com.whatsapp");
                        if (!ActivityUtils.canHandleIntent(activity, intent3)) {
                            intent3.setPackage("com.whatsapp.w4b");
                        }
                    } else if (url.startsWith("mailto:")) {
                        intent3 = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                    }
                    
                    // For mailto a new SENDTO intent was built above, so this sets its flags
                    // rather than those of the VIEW intent.
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent3);
                    return true;
                } catch (Exception e3) {
                    if (url.startsWith("whatsapp://")) return true;
                }
            }
            
            // A plain in-WebView navigation: expand the toolbar and scroll to the top so the new
            // page starts in view, then return false so the WebView loads it.
            AppBarLayout appBarLayout = activity.appBarLayout;
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
            NestedScrollView nestedScrollView = activity.nestedScrollView;
            if (nestedScrollView != null) {
                nestedScrollView.scrollTo(0, 0);
            }
        }
        return false;
    }

    public static void updateToolbarTitle(MyWebViewActivity activity, WebView view, String url) {
        String title = view.getTitle();
        activity.intentBundle.putString("title", title);
        activity.intentBundle.putString("b_url", url);
        activity.intentBundle.putString("thumb_url", "");
        
        String host = url;
        try {
            host = new java.net.URL(url).getHost();
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }
        } catch (Exception e) { }
        
        if (activity.actionBar != null) {
            activity.actionBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
            activity.actionBar.setSubtitle(host);
        }
    }

    /**
     * Returns the first server only when the record, its list and that first entry are all
     * non-null. Any missing link in that chain gives null.
     */
    public static Server getFirstServer(StreamData streamData) {
        boolean hasServer = streamData != null && streamData.servers != null && !streamData.servers.isEmpty() && streamData.servers.get(0) != null;
        return hasServer ? streamData.servers.get(0) : null;
    }

    /**
     * Reads the delay in minutes from remote config; zero or a negative value turns auto-load off.
     * Any pending task is cancelled first, even when auto-load is off, so turning it off also
     * stops an earlier schedule. Example: a value of 3 posts the task 180000 ms later.
     */
    public final void scheduleInterstitialLoad(Activity activity) {
        long delayMinutes = FirebaseRemoteConfig.getInstance().getLong("interstitial_auto_load_delay_minutes");
        if (delayMinutes <= 0) {
            delayMinutes = Long.MAX_VALUE;
        }
        
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
            this.delayHandler = null;
        }
        
        // Auto-load is disabled; posting with this delay would overflow and run at once
        if (delayMinutes == Long.MAX_VALUE) {
            return;
        }
        
        // Handler() binds to the calling thread's looper, which is the main thread when called
        // from onCreate.
        this.delayHandler = new Handler();
        this.delayHandler.postDelayed(new TaskRunnable(this, 7, activity), TimeUnit.MINUTES.toMillis(delayMinutes));
    }

    /**
     * Destroys the bottom banners and empties their container. Only the Facebook reference is
     * cleared here. The AdMob and IronSource references stay set, and the StartApp banner is
     * removed only as a child of the container.
     */
    public final void destroyBottomAds() {
        if (this.bottomAdView != null) {
            this.bottomAdView.destroy();
        }
        if (this.bottomFacebookAdView != null) {
            this.bottomFacebookAdView.destroy();
            this.bottomFacebookAdView = null;
        }
        if (this.bottomIronSourceBanner != null) {
            IronSource.destroyBanner(this.bottomIronSourceBanner);
        }
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Same teardown as the bottom slot for the fullscreen container, wrapped so that one failing
     * network does not stop the rest. The StartApp banner is only dropped, with no destroy call.
     */
    public final void destroyFullscreenAds() {
        try {
            if (this.fullscreenAdView != null) {
                this.fullscreenAdView.destroy();
            }
            if (this.fullscreenFacebookAdView != null) {
                this.fullscreenFacebookAdView.destroy();
                this.fullscreenFacebookAdView = null;
            }
            if (this.fullscreenStartAppBanner != null) {
                this.fullscreenStartAppBanner = null;
            }
            if (this.fullscreenIronSourceBanner != null) {
                IronSource.destroyBanner(this.fullscreenIronSourceBanner);
            }
            RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutFullscreen);
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        } catch (Exception e) { }
    }

    /**
     * Same teardown as the bottom slot, for the top container.
     */
    public final void destroyTopAds() {
        if (this.topAdView != null) {
            this.topAdView.destroy();
        }
        if (this.topFacebookAdView != null) {
            this.topFacebookAdView.destroy();
            this.topFacebookAdView = null;
        }
        if (this.topIronSourceBanner != null) {
            IronSource.destroyBanner(this.topIronSourceBanner);
        }
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayoutTop);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    /**
     * Scripts from the first server win. The global remote-config script runs only when the
     * server's combined script is empty. The clients call this on every loaded resource and on
     * page finish, so the script can run many times for one page. Any error is ignored.
     */
    public final void injectJavascript(WebView view) {
        try {
            String globalJs = FirebaseRemoteConfig.getInstance().getString("webview_javascript_json");
            Server server = getFirstServer(this.streamData);
            
            List<java.lang.String> serverJs = (server != null && server.wvJs != null && !server.wvJs.isEmpty()) ? server.wvJs : null;
            String combinedJs = BaseActivity.combineScripts(serverJs);
            
            if (!TextUtils.isEmpty(combinedJs)) {
                String js = BaseActivity.buildScript(combinedJs);
                if (!TextUtils.isEmpty(js)) {
                    view.evaluateJavascript(js, null);
                }
            } else if (!TextUtils.isEmpty(globalJs)) {
                String js = BaseActivity.buildScript(globalJs);
                if (!TextUtils.isEmpty(js)) {
                    view.evaluateJavascript(js, null);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Uses the same config key as showInterstitialAd, so both agree on the network. An AdMob ad
     * counts as ready whenever the field is set; the field is cleared on load failure and once
     * shown. An unknown network name gives false.
     */
    public final boolean isInterstitialReady() {
        String adType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_webview");
        boolean isReady = false;
        switch (adType) {
            case "admob":
                if (this.admobInterstitial != null) {
                    isReady = true;
                }
                break;
            case "ironSource":
                isReady = IronSource.isInterstitialReady();
                break;
            case "startIO":
                if (this.startAppAd != null && this.startAppAd.isReady()) {
                    isReady = true;
                }
                break;
            case "facebook":
                if (this.facebookInterstitial != null && this.facebookInterstitial.isAdLoaded()) {
                    isReady = true;
                }
                break;
        }
        return isReady;
    }

    /**
     * True if IronSource is the configured network for any of the three banner slots: top, bottom
     * or fullscreen.
     */
    public final boolean isIronSourceBannerEnabled() {
        return "ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_webview_top")) || "ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_webview")) || "ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_webview"));
    }

    /**
     * Waits the configured delay only when an IronSource banner is in use, and otherwise posts at
     * once. TimeUnit.MILLISECONDS.toMillis returns its argument unchanged.
     */
    public final void scheduleBannerLoad(boolean hasIronSourceBanner) {
        long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
        new Handler().postDelayed(new androidx.activity.b_2(this, 9), hasIronSourceBanner ? TimeUnit.MILLISECONDS.toMillis(delayMillis) : 0);
    }

    /**
     * A reload goes through WebView.reload. A fresh load uses "b_url", falling back to
     * about:blank, plus any extra headers from the first server.
     */
    public final void loadPage(boolean reload) {
        WebView webView = this.webView;
        if (webView != null) {
            if (reload) {
                webView.reload();
            } else {
                String url = this.intentBundle.getString("b_url", "about:blank");
                StreamData streamData = this.streamData;
                HashMap<String, String> headerMap = null;
                try {
                    headerMap = new HashMap<>();
                    Server server = getFirstServer(streamData);
                    List<java.lang.String> wvHeaders = (server != null && server.wvHeaders != null && !server.wvHeaders.isEmpty()) ? server.wvHeaders : new ArrayList<>();
                    
                    if (!wvHeaders.isEmpty()) {
                        // Each entry has the form "Name: value" and is split at the first colon,
                        // with both sides trimmed. For example, "X: a:b" gives key "X" and value
                        // "a:b". Entries that are empty or have no colon are skipped, and a
                        // repeated name keeps its last value.
                        for (String header : wvHeaders) {
                            if (!TextUtils.isEmpty(header) && header.contains(":")) {
                                int colonIndex = header.indexOf(":");
                                String key = header.substring(0, colonIndex);
                                String value = header.substring(colonIndex + 1);
                                headerMap.put(key.trim(), value.trim());
                            }
                        }
                        if (headerMap.isEmpty()) {
                            headerMap = null;
                        }
                    } else {
                        headerMap = null;
                    }
                } catch (Exception e) {
                    headerMap = null;
                }

                // With no usable headers the plain loadUrl is used, so an empty map never reaches
                // the WebView.
                if (headerMap == null || headerMap.isEmpty()) {
                    this.webView.loadUrl(url);
                } else {
                    this.webView.loadUrl(url, headerMap);
                }
            }
        }
    }

    /**
     * Skips loading for subscribers, when the bundle says an ad is already loaded, or when back
     * leads home. The network name is mapped to an index and then loaded. An unknown name maps to
     * -1 and loads nothing. Ad unit IDs come from remote config and fall back to AppConfigs when
     * empty.
     */
    public final void loadInterstitialAd(Activity activity) {
        boolean shouldLoadAd;
        boolean hasSubscription = AppPrefs.hasSubscription(this);
        shouldLoadAd = (hasSubscription || this.interstitialLoaded || this.isGoHome) ? false : true;
        
        if (shouldLoadAd) {
            String adType = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_webview");
            int adTypeIndex = -1;
            switch (adType) {
                case "admob":
                    adTypeIndex = 2;
                    break;
                case "ironSource":
                    adTypeIndex = 1;
                    break;
                case "facebook":
                    adTypeIndex = 3;
                    break;
                case "startIO":
                    adTypeIndex = 0;
                    break;
            }
            
            switch (adTypeIndex) {
                case 0:
                    if (this.startAppAd != null) {
                        AdDisplayHelper.loadStartAppInterstitial(this, this.startAppAd);
                        break;
                    }
                    break;
                case 1:
                    AdDisplayHelper.loadIronSourceInterstitial(this);
                    break;
                case 2:
                    String admobId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_webview");
                    if (TextUtils.isEmpty(admobId)) {
                        admobId = AppConfigs.getAdmobInterstitialId();
                    }
                    InterstitialAd.load(this, admobId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public final void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing the field on failure makes isInterstitialReady report false
                            // until a later load succeeds.
                            MyWebViewActivity.this.admobInterstitial = null;
                            AppPrefs.markInterstitialAdFailed(activity);
                        }

                        @Override
                        public final void onAdLoaded(InterstitialAd interstitialAd) {
                            MyWebViewActivity.this.admobInterstitial = interstitialAd;
                            AppPrefs.markInterstitialAdLoaded(activity);
                        }
                    });
                    break;
                case 3:
                    // Each Facebook load destroys the previous instance and builds a new one, so
                    // only one is held at a time.
                    if (this.facebookInterstitial != null) {
                        this.facebookInterstitial.destroy();
                        this.facebookInterstitial = null;
                    }
                    String facebookId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_webview");
                    if (TextUtils.isEmpty(facebookId)) {
                        facebookId = AppConfigs.getFacebookInterstitialId();
                    }
                    this.facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookId);
                    AdDisplayHelper.loadFacebookInterstitial(this, this.facebookInterstitial);
                    break;
            }
        } else {
            // Resets the bundle flag so that the next call loads normally, unless the user is
            // subscribed or back leads home.
            this.interstitialLoaded = false;
        }
    }

    /**
     * Returns true only when an ad was actually shown. Back and Up use that result to stay on this
     * screen instead of finishing.
     */
    public final boolean showInterstitialAd(Activity activity) {
        boolean shown = false;
        switch (FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_webview")) {
            case "startIO":
                if (this.startAppAd != null && this.startAppAd.isReady()) {
                    shown = AdDisplayHelper.showStartAppInterstitial(this, this.startAppAd);
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // Uses the configured placement when present, and otherwise the SDK's default
                    // placement.
                    String ironSourceId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_webview");
                    if (TextUtils.isEmpty(ironSourceId)) {
                        ironSourceId = AppConfigs.getIronSourceInterstitialId();
                    }
                    if (!TextUtils.isEmpty(ironSourceId)) {
                        IronSource.showInterstitial(ironSourceId);
                    } else {
                        IronSource.showInterstitial();
                    }
                    shown = true;
                }
                break;
            case "admob":
                if (this.admobInterstitial != null) {
                    this.admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public final void onAdDismissedFullScreenContent() {
                            AppPrefs.markInterstitialAdClosed(activity);
                        }

                        @Override
                        public final void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppPrefs.markInterstitialAdClosed(activity);
                        }

                        @Override
                        public final void onAdShowedFullScreenContent() {
                            // The AdMob ad is single-use: the field is cleared once it shows, so
                            // later readiness checks report false until a new load succeeds.
                            MyWebViewActivity.this.admobInterstitial = null;
                            AppPrefs.markInterstitialAdOpened(activity);
                        }
                    });
                    this.admobInterstitial.show(activity);
                    shown = true;
                }
                break;
            case "facebook":
                if (this.facebookInterstitial != null && this.facebookInterstitial.isAdLoaded()) {
                    shown = this.facebookInterstitial.show();
                }
                break;
        }
        return shown;
    }

    /**
     * Handled in order: the chrome client first, which can consume the press. Then a home jump if
     * isGoHome is set, then WebView history, and last an interstitial or a normal exit. When the
     * interstitial shows, the activity is not finished.
     */
    @Override
    public final void onBackPressed() {
        if (this.fullscreenHelper == null || !this.fullscreenHelper.handleBackPressed()) {
            if (this.isGoHome) {
                goHome(this);
            } else if (this.webView != null && this.webView.canGoBack()) {
                // Going back through history expands the toolbar and scrolls to the top, just as a
                // new in-page link does.
                if (this.appBarLayout != null) {
                    this.appBarLayout.setExpanded(true, true);
                }
                if (this.nestedScrollView != null) {
                    this.nestedScrollView.scrollTo(0, 0);
                }
                this.webView.goBack();
            } else {
                this.backPressed = true;
                if (AppConfigs.shouldShowInterstitialOnBackPressed() && showInterstitialAd(this)) {
                    return;
                }
                super.onBackPressed();
                ActivityUtils.applyExitTransition(this);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before the layout inflates.
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);
        // Keeps the content out of screenshots.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        
        if (ActivityUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        
        this.appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.show();
        }
        
        // A fresh start reads the intent extras, while a re-creation reads the values
        // onSaveInstanceState stored. If the intent has no extras, intentBundle stays null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                this.intentBundle = intent.getBundleExtra("i_bundle");
                this.isGoHome = intent.getBooleanExtra("is_go_home", false);
            }
        } else {
            this.intentBundle = savedInstanceState.getBundle("key_bundle");
            this.isGoHome = savedInstanceState.getBoolean("is_go_home", false);
        }
        
        if (this.intentBundle != null) {
            this.interstitialLoaded = this.intentBundle.getBoolean("is_interstitial_loaded", false);
            Bundle bundle = this.intentBundle;
            StreamData streamData = null;
            
            try {
                Gson gson = new Gson();
                String dataStr = bundle.getString("stream_data");
                
                // When the bundle carries the JSON it is parsed here. Otherwise a single-thread
                // executor runs a background task with the bundle and the Gson instance, and shuts
                // down once that task ends. streamData is assigned here in both cases.
                if (!TextUtils.isEmpty(dataStr)) {
                    streamData = gson.fromJson(dataStr, StreamData.class);
                } else {
                    ExecutorService executors = Executors.newSingleThreadExecutor();
                    executors.execute(new DispatchRunnable(this, bundle, gson, 4));
                    executors.shutdown();
                }
            } catch (Exception e) { }
            
            this.streamData = streamData;
        }

        View nonVideoLayout = findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout = findViewById(R.id.videoFullscreenLayout);
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.nestedScrollView = findViewById(R.id.nestedScrollView);
        this.webView = findViewById(R.id.myWebView);
        this.progressBar = findViewById(R.id.progress_bar);
        
        // The same helper supplies both colours: true for the spinner arrows, false for the circle
        // behind them.
        this.swipeRefreshLayout.setColorSchemeResources(ActivityUtils.getRefreshColorRes(this, true));
        this.swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(this, false));
        this.swipeRefreshLayout.setOnRefreshListener(this);
        
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        this.webView.setHapticFeedbackEnabled(false);
        
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Media won't autoplay: playback starts only after a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Turns off remote debugging for every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        
        this.fullscreenHelper = new AdLoadState(nonVideoLayout, videoLayout) {
            @Override
            public final void onProgressChanged(WebView webView, int progress) {
                if (MyWebViewActivity.this.progressBar != null) {
                    MyWebViewActivity.this.progressBar.setProgress(progress);
                    // At 100 the bar is hidden, and a task is posted 250 ms later on the refresh
                    // layout.
                    if (progress == 100) {
                        MyWebViewActivity.this.progressBar.setVisibility(View.GONE);
                        if (MyWebViewActivity.this.swipeRefreshLayout != null) {
                            MyWebViewActivity.this.swipeRefreshLayout.postOnAnimationDelayed(new t1_2(MyWebViewActivity.this, 13), 250);
                        }
                    } else {
                        MyWebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The callback must be set before the chrome client is attached, so that it is in place
        // from the first page event.
        this.fullscreenHelper.callback = new CallbackDispatcher(this, 2);
        this.webView.setWebChromeClient(this.fullscreenHelper);
        // The request-based shouldOverrideUrlLoading exists only from Nougat on, so older systems
        // get the variant that overrides the string form.
        this.webView.setWebViewClient(ActivityUtils.isNougatOrAbove() ? new WeakWebViewClient(this) : new CompatWebViewClient(this));
        
        // The page loads first. Then banners are scheduled, an interstitial is loaded, and the
        // periodic interstitial reload is scheduled.
        loadPage(false);
        scheduleBannerLoad(isIronSourceBannerEnabled());
        loadInterstitialAd(this);
        scheduleInterstitialLoad(this);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            if (v.getId() == R.id.myWebView && this.webView != null) {
                WebView.HitTestResult result = this.webView.getHitTestResult();
                if (result.getExtra() != null) {
                    String url = result.getExtra().trim();
                    if (!TextUtils.isEmpty(url)) {
                        // Hit types 5 and 8 are HitTestResult.IMAGE_TYPE and
                        // SRC_IMAGE_ANCHOR_TYPE, so only images and linked images get the open,
                        // save and share entries. getExtra holds the image URL.
                        if (result.getType() == 5 || result.getType() == 8) {
                            menu.add(0, 1, 0, getString(R.string.browse_open_in_browser)).setOnMenuItemClickListener(new MenuClickListener(0, this, url));
                            menu.add(0, 2, 0, getString(R.string.save)).setOnMenuItemClickListener(new OpenLinkMenuListener(this, url));
                            menu.add(0, 3, 0, getString(R.string.share)).setOnMenuItemClickListener(new ShareMenuListener(0, this, url));
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ads and pending tasks are torn down before super.onDestroy. The WebView is blanked and
     * destroyed after it, and the field is cleared so that nothing reuses the destroyed view.
     */
    @Override
    public final void onDestroy() {
        AppPrefs.unregisterPreferenceListener(this, this.connectivityCallback);
        destroyTopAds();
        destroyBottomAds();
        destroyFullscreenAds();
        
        if (this.facebookInterstitial != null) {
            this.facebookInterstitial.destroy();
            this.facebookInterstitial = null;
        }
        
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
            this.delayHandler = null;
        }
        
        super.onDestroy();
        
        try {
            if (this.webView != null) {
                this.webView.clearHistory();
                this.webView.clearCache(true);
                this.webView.setWebChromeClient(null);
                // Loading about:blank and pausing before destroy stops the page's scripts and
                // media from running on.
                this.webView.loadUrl("about:blank");
                this.webView.onPause();
                this.webView.removeAllViews();
                this.webView.destroyDrawingCache();
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) { }
    }

    /**
     * Share builds its arguments from the bundle's current title and URL; the URL is passed twice,
     * and reporting is turned off. Refresh reloads, and open-in-browser sends "b_url" to the
     * system browser.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        ShareDialogFragment shareFragment;
        // The Up button acts like a final back press: an interstitial, if shown, replaces
        // finishing.
        if (item.getItemId() == android.R.id.home) {
            this.backPressed = true;
            if (showInterstitialAd(this)) {
                return true;
            }
            finish();
        } else if (item.getItemId() == R.id.menu_share) {
            Bundle args = ActivityUtils.createShareBundle(this.intentBundle.getString("post_id", null), this.intentBundle.getString("title"), this.intentBundle.getString("b_url"), this.intentBundle.getString("thumb_url"), this.intentBundle.getString("b_url"), getString(R.string.scheme_my_app));
            args.putBoolean("show_report_button", false);
            shareFragment = ShareDialogFragment.newInstance(args);
            shareFragment.show(getSupportFragmentManager(), shareFragment.getTag());
        } else if (item.getItemId() == R.id.menu_refresh) {
            loadPage(true);
        } else if (item.getItemId() == R.id.menu_open_in_browser) {
            ActivityUtils.openUrl(this, this.intentBundle.getString("b_url", "about:blank"));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Pauses every banner type that has its own pause or hide call, then IronSource and the
     * WebView, mirroring onResume.
     */
    @Override
    public final void onPause() {
        if (this.topAdView != null) {
            this.topAdView.pause();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.pause();
        }
        if (this.fullscreenAdView != null) {
            this.fullscreenAdView.pause();
        }
        if (this.topStartAppBanner != null) {
            this.topStartAppBanner.hideBanner();
        }
        if (this.bottomStartAppBanner != null) {
            this.bottomStartAppBanner.hideBanner();
        }
        if (this.fullscreenStartAppBanner != null) {
            this.fullscreenStartAppBanner.hideBanner();
        }
        super.onPause();
        IronSource.onPause(this);
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (shareItem != null) {
            ActivityUtils.tintMenuItem(this, shareItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * StartApp state is restored before the base class restores view state, matching the order
     * used when saving.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.startAppAd != null) {
            this.startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Registration here pairs with onDestroy for the preference listener, and with onStop for the
     * context menu and the download listener, so each is active only while visible.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this, this.connectivityCallback);
        if (this.topAdView != null) {
            this.topAdView.resume();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.resume();
        }
        if (this.fullscreenAdView != null) {
            this.fullscreenAdView.resume();
        }
        if (this.topStartAppBanner != null) {
            this.topStartAppBanner.showBanner();
        }
        if (this.bottomStartAppBanner != null) {
            this.bottomStartAppBanner.showBanner();
        }
        if (this.fullscreenStartAppBanner != null) {
            this.fullscreenStartAppBanner.showBanner();
        }
        IronSource.onResume(this);
        if (this.webView != null) {
            this.webView.onResume();
            registerForContextMenu(this.webView);
            this.webView.setDownloadListener(this.downloadListener);
        }
    }

    /**
     * Stores the bundle and the go-home flag under the keys onCreate reads when the activity is
     * re-created.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("key_bundle", this.intentBundle);
        outState.putBoolean("is_go_home", this.isGoHome);
        if (this.startAppAd != null) {
            this.startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.webView != null) {
            unregisterForContextMenu(this.webView);
            this.webView.setDownloadListener(null);
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MyWebViewActivity.class;
    }

    @Override
    public final void onRefresh() {
        loadPage(true);
    }

    /**
     * Used on Nougat and later. It holds the activity weakly so the WebView does not keep it
     * alive. Each callback acts only while the activity is alive and not finishing, and otherwise
     * does the default.
     */
    public static final class WeakWebViewClient extends WebViewClient {
        public final WeakReference<MyWebViewActivity> activityRef;

        public WeakWebViewClient(MyWebViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, final boolean isReload) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                MyWebViewActivity.updateToolbarTitle(activity, view, url);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.injectJavascript(view);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The default runs first here, then the title is updated and scripts are injected. The
            // pre-Nougat client does these in the opposite order.
            super.onPageFinished(view, url);
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                MyWebViewActivity.updateToolbarTitle(activity, view, url);
                activity.injectJavascript(view);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // Every page start tries to show an interstitial; showInterstitialAd does nothing
                // unless one is ready.
                activity.showInterstitialAd(activity);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            MyWebViewActivity activity = this.activityRef.get();
            // Only main-frame failures run the error script. Failed sub-resources such as images
            // or ads are ignored.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                try {
                    String errorJs = BaseActivity.buildScript(FirebaseRemoteConfig.getInstance().getString("webview_error_javascript_json"));
                    if (!TextUtils.isEmpty(errorJs)) {
                        view.evaluateJavascript(errorJs, null);
                    }
                } catch (Exception e) { }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // Runs on the WebView's request thread rather than the main thread. The null from
                // interceptRequest is returned as is, and that lets the request load.
                return MyWebViewActivity.interceptRequest(activity, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                String urlString = request.getUrl().toString();
                return MyWebViewActivity.handleUrlOverride(activity, urlString);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Pre-Nougat copy of the client above, using the string form of shouldOverrideUrlLoading. The
     * only other difference is that in onPageFinished the default runs after the title update and
     * script injection, not before.
     */
    public static final class CompatWebViewClient extends WebViewClient {
        public final WeakReference<MyWebViewActivity> activityRef;

        public CompatWebViewClient(MyWebViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, final boolean isReload) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                MyWebViewActivity.updateToolbarTitle(activity, view, url);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.injectJavascript(view);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                MyWebViewActivity.updateToolbarTitle(activity, view, url);
                activity.injectJavascript(view);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.showInterstitialAd(activity);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                try {
                    String errorJs = BaseActivity.buildScript(FirebaseRemoteConfig.getInstance().getString("webview_error_javascript_json"));
                    if (!TextUtils.isEmpty(errorJs)) {
                        view.evaluateJavascript(errorJs, null);
                    }
                } catch (Exception e) { }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return MyWebViewActivity.interceptRequest(activity, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * On these older systems this is the only override form the WebView calls, so URL routing
         * depends on it.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyWebViewActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return MyWebViewActivity.handleUrlOverride(activity, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
