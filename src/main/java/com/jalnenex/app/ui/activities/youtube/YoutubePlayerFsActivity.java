/*
 * Plays one video full screen inside a WebView. onCreate builds an HTML page from the "b_url"
 * extra, appends a script that loads the YouTube IFrame API and forwards player state and errors
 * to a Java bridge, and loads the page with a youtube.com base URL. One of two WebViewClient
 * variants, picked by OS version, answers configured disallowed requests with empty bodies, blocks
 * navigation while the activity is alive, hides the progress overlay, and reports load errors.
 * Back presses go first to the chrome client, then optionally to a remote-config-chosen
 * interstitial. Nested classes hold the activity weakly and act only while it is alive.
 */
package com.jalnenex.app.ui.activities.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.c1_2;

import app.player.PlayerChromeClient;

import com.jalnenex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.listeners.UpdateBaseActivity;
import embed.IframeHtml;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import app.log.LogRouter;
import app.player.MultiTargetLongClickListener;
import app.listeners2.PreferenceDispatchListener;
import youtube.ui.LongClickListener;
import youtube.ui.PlaybackTask;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.HttpHelper;
import ads.NotificationHelper;

public class YoutubePlayerFsActivity
extends UpdateBaseActivity
{
    public static final int DEFAULT_FLAG = 0;

    public WebView webView;
    public FrameLayout progressContainer;
    public FrameLayout webViewContainer;

    /**
     * Created with the activity; its state is forwarded in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public final StartAppAd startAppAd = new StartAppAd(
            this);
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public boolean interstitialLoaded;
    public InterstitialAd admobInterstitial;

    public PlayerChromeClient chromeClient;
    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    public final PreferenceDispatchListener preferenceListener = new PreferenceDispatchListener(
            this, 2);
    /**
     * When true, onRestart sends the activity down the back-press path.
     */
    public boolean exitOnRestart;
    /**
     * Starts true and is cleared the first time the no-network toast is shown, so that toast
     * appears at most once per activity instance.
     */
    public boolean networkToastPending = true;
    /**
     * Read from the "i_bundle" intent extra in onCreate.
     */
    public Bundle extras;
    public int playbackState;
    public int playbackPosition;
    public int playbackDuration;
    public boolean firstLoad = true;
    public boolean loadFinished = false;
    public boolean backPressed = false;
    public boolean interstitialShown;
    public boolean interstitialAdFailed;

    // Answers requests to disallowed URLs with an empty response.
    public static WebResourceResponse interceptAdRequest(YoutubePlayerFsActivity activity,
            WebResourceRequest request) {
        try {
            // A fresh stream is built on each call, because a response body stream can be read
            // only once.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    "".getBytes());

            String urlCall = request.getUrl().toString();
            // The configured disallow list; matchesAny checks the request URL against it.
            String adUrl = AppConfigs.getWebviewDisallowUrlsJson();

            // When the configured list is empty, no request is blocked and every URL passes
            // through.
            if (!TextUtils.isEmpty(adUrl) && ActivityUtils.matchesAny(urlCall, adUrl)) {

                return new WebResourceResponse("text/plain",
                        "UTF-8",
                        byteArrayInputStream);
            }
        } catch (Exception ignored) {

        }
        // Returning null, also after any exception above, lets the WebView load the request
        // normally.
        return null;
    }

    /**
     * Picks the ad network from the remote-config key "default_interstitial_ads_youtube_player".
     * It returns true only when an ad was shown or handed to its SDK, which tells onBackPressed to
     * stop there. An unknown or empty key, or a network whose ad is not ready, returns false.
     */
    public final boolean showInterstitial(Activity activity) {

        String adNetwork = FirebaseRemoteConfig.getInstance().getString(
                "default_interstitial_ads_youtube_player");

        switch (adNetwork) {
            case "startIO": {
                if (startAppAd != null && startAppAd.isReady()) {
                    return AdDisplayHelper.showStartAppInterstitial(
                            this,
                            startAppAd);
                }
                break;
            }
            case "ironSource": {

                if (IronSource.isInterstitialReady()) {
                    // The YouTube-specific placement id falls back to the app-wide id, and to the
                    // SDK's default placement when both are empty.
                    String ironSourceInterstitialId = FirebaseRemoteConfig.getInstance().getString(
                            "ironSource_interstitial_id_youtube");
                    if (TextUtils.isEmpty(ironSourceInterstitialId))
                        ironSourceInterstitialId = AppConfigs
                                .getIronSourceInterstitialId();

                    if (!TextUtils.isEmpty(ironSourceInterstitialId))
                        IronSource.showInterstitial(ironSourceInterstitialId);
                    else
                        IronSource.showInterstitial();
                    // Returns true as soon as the show call is made, without waiting on the SDK.
                    return true;
                }
                break;
            }

            case "admob": {
                if (admobInterstitial != null) {
                    // The callback is set before show() so that opening and closing are both
                    // recorded.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public final void onAdShowedFullScreenContent() {

                            // The reference is dropped once the ad shows, so the same ad object is
                            // not shown a second time.
                            admobInterstitial = null;
                            AppPrefs.markInterstitialAdOpened(
                                    activity);

                        }

                        @Override
                        public final void onAdDismissedFullScreenContent() {
                            AppPrefs.markInterstitialAdClosed(
                                    activity);
                        }

                        @Override
                        public final void onAdFailedToShowFullScreenContent(
                                AdError adError) {
                            // A failure to show is recorded as closed, like a dismissal, so the
                            // recorded state does not stay open.
                            AppPrefs.markInterstitialAdClosed(
                                    activity);
                        }
                    });
                    admobInterstitial.show(activity);
                    return true;
                }
                break;
            }

            case "facebook": {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    return facebookInterstitial.show();
                }
                break;

            }

            default:
                break;

        }

        return false;
    }

    /**
     * On a load error, paints the view black, replaces its long-click listener and, if there is no
     * connection, shows the no-network toast. The flag is cleared only when the toast is actually
     * shown, so errors that happen while connected leave it armed for later.
     */
    public static void handleLoadError(
            YoutubePlayerFsActivity activity, WebView view) {
        view.setBackgroundColor(Color.BLACK);
        view.setOnLongClickListener(new MultiTargetLongClickListener(1));
        if (activity.networkToastPending) {
            if (!HttpHelper.isInternetConnected(
                    activity)) {
                activity.networkToastPending = false;
                Toast.makeText(activity,
                        activity.getString(
                                R.string.error_msg_not_network_connection),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return YoutubePlayerFsActivity.class;
    }

    @Override
    public final void onBackPressed() {
        if (chromeClient != null) {
            // If the chrome client consumes the press, nothing else happens.
            if (chromeClient.handleBackPressed()) {
                return;
            }
        }
        // Set before the interstitial check, so it is already true while an ad is on screen.
        backPressed = true;

        // When an interstitial is shown, the activity is not finished here.
        if (AppConfigs.shouldShowInterstitialOnBackPressed() && showInterstitial(this)) {

            return;
        }

        super.onBackPressed();
        // The exit transition runs after super, which starts finishing the activity.
        ActivityUtils.applyExitTransition(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                R.layout.activity_player_youtube_web_fs);

        // The launching intent must carry an "i_bundle" extra; calling getBoolean on a null bundle
        // would throw a NullPointerException.
        extras = getIntent()
                .getBundleExtra("i_bundle");
        this.interstitialLoaded = extras.getBoolean(
                "is_interstitial_loaded", false);

        View nonVideoLayout = findViewById(
                R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout = findViewById(
                R.id.videoFullscreenLayout);
        progressContainer = findViewById(R.id.progressContainer);
        webViewContainer = findViewById(R.id.webViewContainer);

        // The WebView is built on the application context and added to a cleared container in
        // code.
        webView = new WebView(getApplicationContext());
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        // Cookies, third-party cookies included, are accepted for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance()
                .setAcceptThirdPartyCookies(webView, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Lets the embedded player start media without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setBackgroundColor(Color.BLACK);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(
                new LongClickListener(0));
        WebView.setWebContentsDebuggingEnabled(false);

        chromeClient = new PlayerChromeClient(
                nonVideoLayout, videoLayout);
        // The chrome client's callback is assigned before the client is attached to the WebView.
        chromeClient.callback = new c1_2(this, 6);
        webView.setWebChromeClient(chromeClient);
        // The bridge name "MyJsInterface" must match the name the injected script calls.
        webView.addJavascriptInterface(
                new YoutubeJsInterface(this),
                "MyJsInterface");
        // The legacy client overrides the String form of shouldOverrideUrlLoading, which releases
        // before Nougat call; the other client uses the WebResourceRequest form.
        webView.setWebViewClient(ActivityUtils.isNougatOrAbove()
                ? new PlayerWebViewClient(this)
                : new LegacyPlayerWebViewClient(this));

        // The overlay stays visible until a client callback hides it.
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);

        String videoUrl = ActivityUtils.normalizeUrl(extras.getString(
                "b_url"));
        LogRouter.tag("YoutubePlayerFsActivity").debug("loadIFrameData() url = %s", videoUrl);

        String iframeHtml = IframeHtml.fromUrl(videoUrl);
        // Parsed with an empty base URI; only the first iframe in the body is styled below.
        Document page = Jsoup.parse(iframeHtml, "");
        Element iframe = page.body().selectFirst("iframe");
        // Give a wrapping div a black background
        if (iframe != null && iframe.parent() != null
                && iframe.parent().tagName().equals("div")) {
            iframe.parent().attr("style", "background-color: #000;");
        }
        // The IFrame API reports state changes and errors to the bridge below.
        page.body().appendElement("script").appendChild(new DataNode("var t=document.createElement('script');"
                + "t.src='https://www.youtube.com/iframe_api';document.head.appendChild(t);"
                + "function onYouTubeIframeAPIReady(){var p=new YT.Player('player',{events:{"
                + "onStateChange:function(e){MyJsInterface.notifyUI(e.data,'',String(p.getCurrentTime()))},"
                + "onError:function(e){MyJsInterface.notifyUI(-100,String(e.data),String(p.getCurrentTime()))}}})}"));
        String pageHtml = page.outerHtml();
        if (webView != null) {
            webView.loadDataWithBaseURL("https://www.youtube.com/", pageHtml,
                    "text/html", "UTF-8", null);
        }
    }

    @Override
    public final void onDestroy() {
        // Mirrors the registration made in onResume.
        AppPrefs.unregisterPreferenceListener(
                this, preferenceListener);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();

        // The WebView is first detached from its container, then cleared, pointed at a blank page,
        // paused and destroyed. The field is nulled so that later null checks, such as the one in
        // onPause, skip it. Any exception during teardown is ignored.
        try {
            if (webViewContainer != null && webView != null) {
                webViewContainer.removeAllViews();

                webView.clearHistory();
                webView.clearCache(true);
                webView.setWebChromeClient(null);
                webView.loadUrl("about:blank");

                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();

                webView = null;
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (exitOnRestart) {
            onBackPressed();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        if (startAppAd != null) {
            // StartApp state is restored before super and saved after super in
            // onSaveInstanceState.
            startAppAd.onRestoreInstanceState(bundle);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this,
                preferenceListener);

        try {
            // Clears notifications on every resume; failures are ignored.
            new NotificationHelper(this).getManager().cancelAll();
        } catch (Exception ignored) {

        }

        if (webView != null) {
            // Pairs with webView.onPause() in onPause.
            webView.onResume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(bundle);
        }
    }

    /**
     * Java bridge for the injected script. It holds the activity weakly, so the WebView keeping
     * the bridge does not keep a destroyed activity in memory.
     */
    public static final class YoutubeJsInterface {
        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public YoutubeJsInterface(YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(
                    activity);
        }

        /**
         * Called from the page script with the player state, an error text, and the current time
         * as a string.
         */
        @JavascriptInterface
        public void notifyUI(int state,
                String message,
                String currentTime) {
            YoutubePlayerFsActivity activity = activityRef.get();
            // JavaScript interface calls arrive off the main thread, so work is posted to the UI
            // thread and only while the activity is alive. The message carries the error text.
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                activity.runOnUiThread(new PlaybackTask(this,
                        state,
                        message, activity, 0));
            }
        }

    }

    /**
     * Client for Nougat and above that acts only while the activity is alive. Once the activity is
     * gone, every callback falls back to the default WebViewClient behavior.
     */
    public static final class PlayerWebViewClient extends WebViewClient {

        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public PlayerWebViewClient(
                YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(
                    activity);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view,
                WebResourceRequest request) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // Delegates to interceptAdRequest, which returns an empty body for disallowed URLs
                // and null otherwise.
                return interceptAdRequest(activity,
                        request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {

                String urlCall = request.getUrl().toString();
                // Returning true cancels every navigation while the activity is alive, so the page
                // never leaves the generated player page.
                return true;
            }
            return super.shouldOverrideUrlLoading(view,
                    request);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // The overlay hides as soon as any resource URL containing "googlevideo" or
                // "videoplayback" loads, which can happen before onPageFinished.
                if (url.contains("googlevideo")
                        || url.contains("videoplayback")) {
                    if (activity.progressContainer != null)
                        activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // A finished page also hides the overlay; whichever callback comes first hides it,
                // and the second has no further effect.
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // Error handling shows the no-network toast at most once, as governed by
                // networkToastPending.
                handleLoadError(activity,
                        view);
            }
            super.onReceivedError(view, request, error);
        }

    }

    /**
     * Same behavior as PlayerWebViewClient, but it overrides the String-URL navigation callback
     * used by releases before Nougat.
     */
    public static final class LegacyPlayerWebViewClient extends WebViewClient {

        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public LegacyPlayerWebViewClient(
                YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(
                    activity);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view,
                WebResourceRequest request) {

            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                return interceptAdRequest(activity,
                        request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view,
                String urlCall) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // Blocks every navigation while the activity is alive, matching the newer client.
                return true;
            }
            return super.shouldOverrideUrlLoading(view,
                    urlCall);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                // Same overlay rule as the newer client: any resource URL containing either string
                // hides it.
                if (url.contains("googlevideo")
                        || url.contains("videoplayback")) {
                    if (activity.progressContainer != null)
                        activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                handleLoadError(activity,
                        view);
            }
            super.onReceivedError(view, request, error);
        }

    }
}
