/*
 * Shows a module page inside a WebView, with ads and screen settings around it. onCreate picks a
 * screen mode, builds and configures the WebView, attaches a chrome client and a WebViewClient,
 * then calls loadPage. loadPage chooses a background jsoup task, a generated iframe page, or a
 * direct load. Both client classes hold the activity weakly and send their callbacks to the shared
 * static helpers, but only while the activity is neither finishing nor destroyed. The static
 * currentUrl and the clearHistoryPending flag link the home button to recordVisitedUrl. The
 * preference listener and the download listener are attached and detached by the lifecycle
 * methods.
 */
package com.jalnenex.app.ui.activities.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.h_2;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.ui.activities.DeepLinkActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import analytics.Analytics;
import app.player.BaseActivity;
import app.player.ClickDispatcher;
import app.player.ModuleDownloadListener;
import app.player.ModuleWebViewLongClickListener;
import app.player.PrefChangeDispatcher;

import app.dispatch2.CallbackHandler2;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.HttpHelper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import web.AdLoadState;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ModuleWebViewActivity extends BaseActivity
{
    /**
     * Static, so all instances share it. onCreate sets it to the default URL, and recordVisitedUrl
     * compares each visited URL against it to notice that the home page has loaded again.
     */
    public static String currentUrl = "";
    /**
     * Receives both fullscreen layouts, and onBackPressed asks it first whether it consumed the
     * back press.
     */
    public AdLoadState webChromeClient;
    public FrameLayout webViewContainer;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set by handleUrlOverride when an interstitial is shown instead of opening an external link,
     * and cleared when the link opens at once.
     */
    public String pendingUrl;
    public String pendingDownloadUrl;
    /**
     * Set by the home button and consumed by recordVisitedUrl, which then clears the WebView
     * history once the home URL has finished loading.
     */
    public boolean clearHistoryPending;
    public int pageIndex;
    public int pageCount;
    public int retryCount;
    public String referrerUrl;
    /**
     * Starts true and is turned off after the first no-connection toast, so handleLoadError shows
     * that toast at most once per activity instance.
     */
    public boolean showNetworkError = true;
    /**
     * Set just before the back and exit paths try to show an interstitial.
     */
    public boolean exitRequested = false;

    /**
     * Registered in every onResume and unregistered only in onDestroy.
     */
    public final PrefChangeDispatcher lifecycleCallback = new PrefChangeDispatcher(this, 0);
    /**
     * Attached to the WebView in onResume and removed in onStop, so downloads are only picked up
     * between those two calls.
     */
    public final ModuleDownloadListener downloadListener = new ModuleDownloadListener(this);

    @Override
    public final int getLayoutId()
    {
        return R.layout.activity_module_webview;
    }

    @Override
    public final Class<?> getMainActivityClass()
    {
        return ModuleWebViewActivity.class;
    }

    /**
     * Read from remote config on every call. The back button, page starts and external-link
     * handling all use this same unit.
     */
    public final String getInterstitialAdUnit()
    {
        return FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_module_webview");
    }

    /** Screen modes by the post: live sports (MIC) and live TV (MUB) keep the screen on, videos turn with the device, audio stays upright. */
    public final boolean isFirstScreenMode()
    {
        return isLiveStream();
    }

    public final void applyFirstScreenMode()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public final boolean isSecondScreenMode()
    {
        return isLiveTv();
    }

    public final void applySecondScreenMode()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final boolean isThirdScreenMode()
    {
        // A missing "format" extra gives null, and equalsIgnoreCase(null) returns false, so this
        // mode only applies when the value is exactly "video" in any letter case.
        return "video".equalsIgnoreCase(extras.getString("format"));
    }

    public final void applyThirdScreenMode()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public final boolean isFourthScreenMode()
    {
        // Applies whenever fullscreen is not allowed. It is checked last, so it only matters when
        // none of the other three modes matched.
        return !isFullscreenAllowed();
    }

    public final void applyFourthScreenMode()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** A visited page (title, b_url) logged as a screen view. */
    public final void logPageVisit(Bundle bundle)
    {
        // The home button passes a bundle with no title, so the logged title is null in that case.
        Analytics.logEvent(this, bundle.getString("title"), bundle.getString("b_url"), "ModuleWebViewActivity");
    }

    public final void showWebContent()
    {
        webViewContainer.setVisibility(View.VISIBLE);
    }

    public final void hideWebContent()
    {
        webViewContainer.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the first matching mode is applied. For example, a live stream whose format is
        // "video" gets sensor landscape and keep-screen-on, not full-sensor rotation. If no mode
        // matches, the manifest orientation stays in effect.
        if (isFirstScreenMode())
        {
            applyFirstScreenMode();
        }
        else if (isSecondScreenMode())
        {
            applySecondScreenMode();
        }
        else if (isThirdScreenMode())
        {
            applyThirdScreenMode();
        }
        else if (isFourthScreenMode())
        {
            applyFourthScreenMode();
        }

        View nonVideoFullscreenLayout = findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoFullscreenLayout = findViewById(R.id.videoFullscreenLayout);
        webViewContainer = findViewById(R.id.webViewContainer);
        // The WebView is built in code from the application context and placed in the container.
        // removeAllViews makes sure it is the container's only child.
        webView = new WebView(getApplicationContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        progressBar = findViewById(R.id.progress_bar);

        final Button retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new ClickDispatcher(this, 0));

        // Third-party cookie acceptance is set per WebView, so it has to be passed this instance
        // once it exists.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Background color comes from the active server, white when missing or invalid
        int backgroundColor;
        try
        {
            Server activeServer = getServer();
            if (activeServer != null && !TextUtils.isEmpty(activeServer.wvBgColor))
            {
                backgroundColor = Color.parseColor(activeServer.wvBgColor);
            }
            else
            {
                backgroundColor = Color.WHITE;
            }
        }
        catch (Exception e)
        {
            backgroundColor = Color.WHITE;
        }
        webView.setBackgroundColor(backgroundColor);
        webView.setHapticFeedbackEnabled(false);

        // The user agent falls back in three steps: the activity's own value, then the app config
        // value, then a fixed desktop browser string. The emptiness check below therefore always
        // passes.
        String userAgent = getUserAgent();
        if (TextUtils.isEmpty(userAgent))
        {
            userAgent = AppConfigs.getUserAgent(this);
            if (TextUtils.isEmpty(userAgent))
            {
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
            }
        }
        if (!TextUtils.isEmpty(userAgent))
        {
            // The prefix and suffix are added only when not already present. For example,
            // "Mozilla/5.0 X" with prefix "App " becomes "App Mozilla/5.0 X", while "App
            // Mozilla/5.0 X" stays unchanged.
            String uaPrefix = getUserAgentPrefix();
            userAgent = (!TextUtils.isEmpty(uaPrefix) && !userAgent.startsWith(uaPrefix)) ? uaPrefix + userAgent : userAgent;
            String uaSuffix = getUserAgentSuffix();
            userAgent = (!TextUtils.isEmpty(uaSuffix) && !userAgent.endsWith(uaSuffix)) ? userAgent + uaSuffix : userAgent;
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on. Script-opened windows and multiple windows are off,
        // so new-window links stay in this WebView. Media may play without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // This is a static setting, so it applies to every WebView in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(false);

        webChromeClient = new AdLoadState(nonVideoFullscreenLayout, videoFullscreenLayout)
        {
            @Override
            public final void onProgressChanged(WebView view, int progress)
            {
                try {
                    // The bar stays visible while progress is below 100 and hides at 100. Any
                    // exception, such as a view torn down mid-load, is ignored.
                    progressBar.setProgress(progress);
                    if (progress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {}
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // Returning false leaves the alert to WebView's default handling.
                return false;
            }
        };
        // The callback is assigned after construction and before the client is installed on the
        // WebView.
        webChromeClient.callback = new CallbackHandler2(this, 3);
        webView.setWebChromeClient(webChromeClient);
        // On Nougat and above, the client overrides the WebResourceRequest form of URL overriding.
        // Older devices get the client with the String form. Both route to the same static
        // helpers.
        webView.setWebViewClient(ActivityUtils.isNougatOrAbove() ? new WeakWebViewClient(this)  : new LegacyWeakWebViewClient(this));
        // Must be set before loadPage so that recordVisitedUrl can recognise the home page on its
        // first load.
        currentUrl = getDefaultUrl();

        loadPage(false);

        loadInterstitial(this, getInterstitialAdUnit());
        // Each banner placement reads its unit from remote config and asks BaseActivity whether
        // that unit is a fullscreen one.
        loadTopBannerAd(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview_top"), BaseActivity.isFullscreenAd(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview_top")));
        showBannerAd(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview"), BaseActivity.isFullscreenAd(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview")));
    }

    @Override
    public void onClickModuleButton(View v)
    {
        // The base class handles the click first, then this method branches on the view id.
        super.onClickModuleButton(v);

        if (v.getId() == R.id.btnBack)
        {
            // If no interstitial could be shown, the activity finishes at once.
            exitRequested = true;
            if (!tryShowInterstitial(this, getInterstitialAdUnit()))
            {
                finish();
            }
        }
        else if (v.getId() == R.id.btnHome)
        {
            // Home only acts when there is back history. It marks the history for clearing, logs
            // the current URL as a visit without a title, then reloads the home page.
            if (webView != null && webView.canGoBack())
            {
                clearHistoryPending = true;
                String url = currentUrl;
                if (!TextUtils.isEmpty(url.trim()) && url.startsWith("http"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("b_url", url);
                    logPageVisit(bundle);
                }

                loadPage(false);
            }
        }
        else if (v.getId() == R.id.btnRefresh)
        {
            // Refresh reloads whatever page is current, however it was loaded.
            loadPage(true);
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back is handled in order: the chrome client first, then the base class's
        // navigateHomeOnBack flag, then WebView history, and finally leaving the activity.
        if (webChromeClient == null || !webChromeClient.handleBackPressed())
        {
            if (navigateHomeOnBack)
            {
                navigateHome(this);
            }
            else
            {
                if (webView != null && webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    exitRequested = true;
                    // The condition short-circuits. When config turns off the back interstitial,
                    // tryShowInterstitial is never called and the activity exits at once with its
                    // exit transition.
                    if (!AppConfigs.shouldShowInterstitialOnBackPressed() || !tryShowInterstitial(this, getInterstitialAdUnit()))
                    {
                        super.onBackPressed();
                        ActivityUtils.applyExitTransition(this);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        // The preference listener is removed before the base teardown runs.
        AppPrefs.unregisterPreferenceListener(this, lifecycleCallback);
        super.onDestroy();

        try
        {
            // The WebView is detached from the container before being destroyed. Its clients are
            // set to null so no more callbacks reach this activity. It loads about:blank to stop
            // the running page. The field is then nulled so later lifecycle calls skip it. Any
            // exception during teardown is ignored.
            if (webViewContainer != null && webView != null)
            {
                //Remove from old parent view
                webViewContainer.removeAllViews();

                //Remove web view
                webView.clearHistory();
                webView.clearCache(true);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);

                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        }
        catch (Exception e) {}
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (webView != null)
        {
            // Pauses the WebView along with the activity, matching the onResume call below.
            webView.onPause();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // This runs on every resume, while the matching unregister happens only once, in
        // onDestroy.
        AppPrefs.registerPreferenceListener(this, lifecycleCallback);

        if (webView != null)
        {
            webView.onResume();
            // The listener is attached only while the WebView exists and is cleared again in
            // onStop.
            webView.setDownloadListener(downloadListener);
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        if (webView != null)
        {
            webView.setDownloadListener(null);
        }
    }

    /**
     * Combines and builds the pre-scripts, and evaluates them only if the result is not empty. It
     * runs on every resource load and again after each page finishes, so the script runs many
     * times per page. Failures are ignored.
     */
    public final void injectResourceScript(WebView view)
    {
        try
        {
            String javascript = BaseActivity.combineScripts(getPreScripts());
            javascript = BaseActivity.buildScript(javascript);
            if (!TextUtils.isEmpty(javascript))
            {
                view.evaluateJavascript(javascript, null);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Holds the activity through a weak reference, so the WebView does not keep a finished
     * activity in memory. Every callback checks that the activity is still alive before acting,
     * and always calls the matching super method.
     */
    public static final class WeakWebViewClient extends WebViewClient
    {
        public final WeakReference<ModuleWebViewActivity> activityRef;

        public WeakWebViewClient(ModuleWebViewActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                activity.injectResourceScript(view);
            }

            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                recordVisitedUrl(activity, view, url);
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                recordVisitedUrl(activity, view, url);
                runPostLoadScript(activity, view);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                // Every page start tries to show an interstitial. BaseActivity decides whether one
                // is actually shown.
                activity.tryShowInterstitial(activity, activity.getInterstitialAdUnit());
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                // Only main-frame errors reach handleLoadError. Failed images, scripts and other
                // sub-resources are ignored.
                if (request.isForMainFrame())
                {
                    handleLoadError(activity, view);
                }
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                // Interception is handed to the activity. A null result lets WebView fetch the
                // resource normally.
                return activity.interceptRequest(request);
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                String url = request.getUrl().toString();
                // A true result means the activity took the URL and WebView will not load it.
                return handleUrlOverride(activity, url);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Called from both doUpdateVisitedHistory and onPageFinished, so one navigation can be logged
     * twice. URLs that do not start with "http", such as about:blank or data: URLs, are skipped.
     */
    public static void recordVisitedUrl(ModuleWebViewActivity activity, WebView view, String url)
    {
        if (TextUtils.isEmpty(url.trim()) || !url.startsWith("http"))
        {
            return;
        }

        String title = view.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("b_url", url);
        activity.logPageVisit(bundle);

        if (url.equals(currentUrl))
        {
            if (activity.clearHistoryPending)
            {
                activity.clearHistoryPending = false;
                //Clear history after the home page url has been loaded again
                view.clearHistory();
            }
        }
    }

    /**
     * Runs the pre-script again, then the post-scripts. A built script that starts with
     * "javascript:", such as "javascript:void(0)", is run through loadUrl. Any other script goes
     * through evaluateJavascript. Failures are ignored.
     */
    public static void runPostLoadScript(ModuleWebViewActivity activity, WebView view)
    {
        activity.injectResourceScript(view);

        try
        {
            String javascript = BaseActivity.combineScripts(activity.getPostScripts());
            javascript = BaseActivity.buildScript(javascript);
            if (!TextUtils.isEmpty(javascript))
            {
                if (javascript.startsWith("javascript:"))
                {
                    view.loadUrl(javascript);
                }
                else
                {
                    view.evaluateJavascript(javascript, null);
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Changes the view's background to the error color, installs a long-click listener and runs
     * the error script from remote config. The no-connection toast appears only when the device is
     * offline. If the device is online, the flag stays true, so a later offline error can still
     * show the toast.
     */
    public static void handleLoadError(ModuleWebViewActivity activity, WebView view)
    {
        view.setBackgroundColor(activity.getErrorBackgroundColor());
        view.setOnLongClickListener(new ModuleWebViewLongClickListener(1));
        try
        {
            String javascript = FirebaseRemoteConfig.getInstance().getString("webview_error_javascript_json");
            javascript = BaseActivity.buildScript(javascript);
            if (!TextUtils.isEmpty(javascript))
            {
                view.evaluateJavascript(javascript, null);
            }
        }
        catch (Exception e) {}

        if (activity.showNetworkError)
        {
            if (!HttpHelper.isInternetConnected(activity))
            {
                activity.showNetworkError = false;
                Toast.makeText(activity, activity.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the activity handled the URL itself and false when WebView should load it.
     * Checks run in this order: intent or app-host links, the app scheme, external patterns, jsoup
     * patterns, then blocked override URLs and social or mail links.
     */
    public static boolean handleUrlOverride(ModuleWebViewActivity activity, String url)
    {
        String host;
        try
        {
            host = new URL(url).getHost();
        }
        catch (Exception e)
        {
            host = url;
        }

        try
        {
            String myPackageName = AppConfigs.getAppHost();
            // The parsed intent loses any explicit component and selector, so the system resolves
            // it only by its action, data and BROWSABLE category.
            if (url.startsWith("intent:") || ActivityUtils.matchesAny(host, myPackageName))
            {
                DeepLinkActivity.isInternalLink = true;
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return true;
            }
            else if (url.startsWith(activity.getString(R.string.scheme_my_app)))
            {
                DeepLinkActivity.isInternalLink = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.jalnenex.app");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return true;
            }
        }
        catch (Exception e)
        {
            // If parsing or starting an intent: URL fails, it is still reported as handled, so
            // WebView never tries to load it. Other URLs continue to the checks below.
            if (url.startsWith("intent:"))
            {
                return true;
            }
        }

        // External links open outside the WebView. If an interstitial is shown first, the URL is
        // kept in pendingUrl instead of being opened now.
        if (ActivityUtils.matchesAny(url, activity.getExternalUrlPatterns()))
        {
            if (activity.tryShowInterstitial(activity, activity.getInterstitialAdUnit()))
            {
                activity.pendingUrl = url;
            }
            else
            {
                ActivityUtils.openUrl(activity, url);
                activity.pendingUrl = null;
            }

            return true;
        }
        else if (ActivityUtils.matchesAny(url, activity.getJsoupUrlPatterns()))
        {
            Server activeServer = activity.getServer();
            if (activeServer != null && activeServer.isJsoupOverride)
            {
                // A new pool is created for this single task. shutdown lets the task finish, then
                // the threads end.
                ExecutorService threadPoll = Executors.newFixedThreadPool(3);
                threadPoll.execute(new h_2(activity, 7, url));
                threadPoll.shutdown();
                return true;
            }

            activeServer = activity.getServer();
            if (activeServer != null && activeServer.isIFrameOverride)
            {
                activity.loadIframePage(url);
                return true;
            }
        }
        else
        {
            // URLs matching the server's override list are swallowed: WebView does not load them
            // and nothing else opens them.
            List<String> injectUrls = null;
            Server activeServer = activity.getServer();
            if (activeServer != null && activeServer.overrideUrls != null && !activeServer.overrideUrls.isEmpty())
            {
                injectUrls = activeServer.overrideUrls;
            }
            if (ActivityUtils.matchesAny(url, injectUrls))
            {
                //Stop load this url
                return true;
            }

            // Hand social and mail links over to their apps
            try
            {
                // Both social host checks use contains, so subdomains match too. For each of those
                // hosts, the main app package is tried first, and the lite package if nothing can
                // handle the intent. Mail links use ACTION_SENDTO with no package.
                if (host.contains("instagram.com") || host.contains("twitter.com") || url.startsWith("whatsapp://") || url.startsWith("mailto:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (host.contains("instagram.com"))
                    {
                        intent.setPackage("com.instagram.android");
                        if (!ActivityUtils.canHandleIntent(activity, intent))
                        {
                            intent.setPackage("com.instagram.lite");
                        }

                    }
                    else if (host.contains("twitter.com"))
                    {
                        intent.setPackage("com.twitter.android");
                        if (!ActivityUtils.canHandleIntent(activity, intent))
                        {
                            intent.setPackage("com.twitter.android.lite");
                        }

                    }
                    else if (url.startsWith("whatsapp://"))
                    {
                        intent.setPackage("com.whatsapp");
                        if (!ActivityUtils.canHandleIntent(activity, intent))
                        {
                            intent.setPackage("com.whatsapp.w4b");
                        }

                    }
                    else if (url.startsWith("mailto:"))
                    {
                        intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(url));
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    return true;
                }
            }
            catch (Exception e)
            {
                if (url.startsWith("whatsapp://"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Works like WeakWebViewClient, but overrides the String form of shouldOverrideUrlLoading,
     * which is the form older platform versions call.
     */
    public static final class LegacyWeakWebViewClient extends WebViewClient
    {
        public final WeakReference<ModuleWebViewActivity> activityRef;

        public LegacyWeakWebViewClient(ModuleWebViewActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                activity.injectResourceScript(view);
            }

            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                recordVisitedUrl(activity, view, url);
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                recordVisitedUrl(activity, view, url);
                runPostLoadScript(activity, view);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                activity.tryShowInterstitial(activity, activity.getInterstitialAdUnit());
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                if (request.isForMainFrame())
                {
                    handleLoadError(activity, view);
                }
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                return activity.interceptRequest(request);
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                return handleUrlOverride(activity, url);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Performs a jsoup GET, adding the headers only when the map is not empty. ignoreContentType
     * lets non-HTML responses parse, and the timeout is 120 seconds, or 120000 ms. Network
     * failures are thrown as IOException.
     */
    public final Document fetchPage(String url, HashMap<String, String> header) throws IOException
    {
        final Connection connection = Jsoup.connect(url);
        if (!header.isEmpty())
        {
            connection.headers(header);
        }
        return connection.ignoreContentType(true).timeout((int) TimeUnit.SECONDS.toMillis(120)).get();
    }

    /**
     * A reload reuses the current page. A fresh load of the default URL follows this priority: the
     * server's isJsoup flag starts a background task, then isLoadWithIFrame builds an iframe page,
     * otherwise the URL loads directly, with the request headers when any exist. A null server
     * always leads to a direct load.
     */
    public final void loadPage(boolean reload)
    {
        if (webView != null)
        {
            if (reload)
            {
                webView.reload();
            }
            else
            {
                String homeUrl = getDefaultUrl();
                boolean jsoupOverride = false;
                Server activeServer = getServer();
                if (activeServer != null && activeServer.isJsoup)
                {
                    jsoupOverride = true;
                }
                if (jsoupOverride)
                {
                    ExecutorService threadPoll = Executors.newFixedThreadPool(3);
                    threadPoll.execute(new h_2(this, 7, homeUrl));
                    threadPoll.shutdown();
                }
                else
                {
                    boolean loadWithIframe = false;
                    activeServer = getServer();
                    if (activeServer != null && activeServer.isLoadWithIFrame)
                    {
                        loadWithIframe = true;
                    }
                    if (loadWithIframe)
                    {
                        loadIframePage(homeUrl);
                    }
                    else
                    {
                        HashMap<String, String> headers = getRequestHeaders();
                        if (!headers.isEmpty())
                        {
                            webView.loadUrl(homeUrl, headers);
                        }
                        else
                        {
                            webView.loadUrl(homeUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the URL in a generated page whose full-viewport iframe points at it. Configured
     * snippets are then applied: head elements removed, head HTML appended, body elements removed,
     * and only the first video-selector match kept. Each step has its own try, so a bad selector
     * skips just that step.
     */
    public final void loadIframePage(final String url)
    {
        try
        {
            String cssSelectorStyle = BaseActivity.combineScripts(getHeadAppendHtml());
            cssSelectorStyle = BaseActivity.buildScript(cssSelectorStyle);

            String hideFirstSelector = BaseActivity.combineScripts(getVideoSelector());
            hideFirstSelector = BaseActivity.buildScript(hideFirstSelector);

            String scriptHead = BaseActivity.combineScripts(getHeadRemoveSelector());
            scriptHead = BaseActivity.buildScript(scriptHead);

            String scriptBody = BaseActivity.combineScripts(getBodyRemoveSelector());
            scriptBody = BaseActivity.buildScript(scriptBody);

            String html = "<iframe id=\"x-iframe\" style=\"display:block;border:none;height:100vh;width:100vw;\" src=\"" + url + "\" frameborder=\"0\" allowfullscreen allowtransparency></iframe>";
            html = "<!doctype html><html style=\"height:100%;\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head><body style=\"height:100%;margin:0;\">" + html + "</body></html>";
            final Document indexPage = Jsoup.parse(html, "");
            try
            {
                indexPage.head().select(scriptHead).remove();
            }
            catch (Exception e) {}

            try
            {
                indexPage.head().append(cssSelectorStyle);
            }
            catch (Exception e) {}

            try
            {
                indexPage.body().select(scriptBody).remove();
            }
            catch (Exception e) {}

            try
            {
                // The keep-only step works like this: with selector "#x-iframe", the iframe moves
                // into a new wrapper div, the wrapper's siblings are removed, and unwrap leaves
                // the iframe as the body's only content.
                Element node = indexPage.body().selectFirst(hideFirstSelector);
                if (node != null)
                {
                    //Create wrapper node
                    indexPage.body().append("<div class='bodywrap_x'></div>");
                    //Move the selected node into the wrapper
                    node.appendTo(indexPage.body().selectFirst("div[class=bodywrap_x]"));
                    try
                    {
                        indexPage.body().selectFirst("div[class=bodywrap_x]").siblingElements().remove();
                    }
                    catch (Exception e) {}
                    indexPage.body().selectFirst("div[class=bodywrap_x]").unwrap();
                }
            }
            catch (Exception e) {}

            html = indexPage.outerHtml();
            String baseUrl = "https://example.com";
            try
            {
                URL u = new URL(url);
                String refUrl = getBaseUrl();
                if (!TextUtils.isEmpty(refUrl) && (URLUtil.isHttpsUrl(refUrl) || URLUtil.isHttpUrl(refUrl)))
                {
                    u = new URL(refUrl);
                }
                baseUrl = u.getProtocol() + "://" + u.getHost();
            }
            catch (Exception e) {}

            if (webView != null)
            {
                // Gives the generated HTML an origin taken from the base URL, so relative
                // references in it resolve against that host. The history URL is null.
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            }
        }
        catch (Exception e) {}
    }
}
