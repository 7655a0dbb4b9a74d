package com.jalnenex.app.ui.activities.modules;

import runner.StreamPlayerActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.internal.ads.fq2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

import scraper.RequestFactory;
import http.RequestBuilder;
import html.HtmlElement;
import html.HtmlPage;
import browser.AdLoadState;
import config.RemoteConfig;

public class ModuleWebViewActivity extends BaseActivity
{
    public static String currentUrl = "";
    public AdLoadState webChromeClient;
    public FrameLayout webViewContainer;
    public WebView webView;
    public ProgressBar progressBar;
    public String pendingUrl;
    public boolean clearHistoryPending;
    public int pageIndex;
    public int pageCount;
    public int retryCount;
    public String referrerUrl;
    public boolean showNetworkError = true;
    public boolean exitRequested = false;

    public final PrefChangeDispatcher lifecycleCallback = new PrefChangeDispatcher(this, 0);
    public final ModuleDownloadListener downloadListener = new ModuleDownloadListener(this);

    @Override
    public final int getLayoutResId()
    {
        return R.layout.activity_module_webview;
    }

    @Override
    public final Class<?> getActivityClass()
    {
        return ModuleWebViewActivity.class;
    }

    public final String getInterstitialAdUnit()
    {
        return RemoteConfig.getInstance().getString("default_interstitial_ads_module_webview");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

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
        webView = new WebView(getApplicationContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        progressBar = findViewById(R.id.progress_bar);

        final Button retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new ClickDispatcher(this, 0));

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

        String userAgent = getUserAgent();
        if (TextUtils.isEmpty(userAgent))
        {
            userAgent = AppConfigs.getDefaultUserAgent(this);
            if (TextUtils.isEmpty(userAgent))
            {
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
            }
        }
        if (!TextUtils.isEmpty(userAgent))
        {
            String uaPrefix = getUserAgentPrefix();
            userAgent = (!TextUtils.isEmpty(uaPrefix) && !userAgent.startsWith(uaPrefix)) ? StreamPlayerActivity.concat(uaPrefix, userAgent) : userAgent;
            String uaSuffix = getUserAgentSuffix();
            userAgent = (!TextUtils.isEmpty(uaSuffix) && !userAgent.startsWith(uaSuffix)) ? StreamPlayerActivity.concat(userAgent, uaSuffix) : userAgent;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        WebView.setWebContentsDebuggingEnabled(false);

        webChromeClient = new AdLoadState(nonVideoFullscreenLayout, videoFullscreenLayout)
        {
            @Override
            public final void onProgressChanged(WebView view, int progress)
            {
                try {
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
                return false;
            }
        };
        webChromeClient.fullscreenCallback = new CallbackHandler2(this, 3);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(ActivityUtils.supportsRequestOverride() ? new WeakWebViewClient(this)  : new LegacyWeakWebViewClient(this));
        currentUrl = getHomeUrl();

        loadPage(false);

        loadInterstitialAd(getInterstitialAdUnit());

        setupInterstitialAd(this, getInterstitialAdUnit());
        loadTopBannerAd(RemoteConfig.getInstance().getString("default_banner_ads_module_webview_top"), BaseActivity.hasBannerUnit(RemoteConfig.getInstance().getString("default_banner_ads_module_webview_top")));
        loadBottomBannerAd(RemoteConfig.getInstance().getString("default_banner_ads_module_webview"), BaseActivity.hasBannerUnit(RemoteConfig.getInstance().getString("default_banner_ads_module_webview")));
    }

    @Override
    public void onClickModuleButton(View v)
    {
        super.onClickModuleButton(v);

        if (v.getId() == R.id.btnBack)
        {
            exitRequested = true;
            if (!showInterstitialAd(this, getInterstitialAdUnit()))
            {
                finish();
            }
        }
        else if (v.getId() == R.id.btnHome)
        {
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
            loadPage(true);
        }
    }

    @Override
    public final void onBackPressed()
    {
        if (webChromeClient == null || !webChromeClient.handleBackPressed())
        {
            if (launchedFromOutside)
            {
                openMainScreen(this);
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
                    if (!AppConfigs.isExitAdEnabled() || !showInterstitialAd(this, getInterstitialAdUnit()))
                    {
                        super.onBackPressed();
                        ActivityUtils.applyCloseAnimation(this);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        AppPrefs.unregisterListener(this, lifecycleCallback);
        super.onDestroy();

        try
        {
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
            webView.onPause();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        AppPrefs.registerListener(this, lifecycleCallback);

        if (webView != null)
        {
            webView.onResume();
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

    public final void injectResourceScript(WebView view)
    {
        try
        {
            String javascript = getLoadResourceScript();
            javascript = BaseActivity.joinEntries(javascript);
            javascript = BaseActivity.decodeText(javascript);
            if (!TextUtils.isEmpty(javascript))
            {
                view.evaluateJavascript(javascript, null);
            }
        }
        catch (Exception e) {}
    }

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
                activity.showInterstitialAd(activity, activity.getInterstitialAdUnit());
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                handleLoadError(activity, view);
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
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                String url = request.getUrl().toString();
                return handleUrlOverride(activity, url);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }
    }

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

    public static void runPostLoadScript(ModuleWebViewActivity activity, WebView view)
    {
        activity.injectResourceScript(view);

        try
        {
            String javascript = activity.getPageFinishedScript();
            javascript = BaseActivity.joinEntries(javascript);
            javascript = BaseActivity.decodeText(javascript);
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

    public static void handleLoadError(ModuleWebViewActivity activity, WebView view)
    {
        view.setBackgroundColor(activity.getWebViewBackgroundColor());
        view.setOnLongClickListener(new ModuleWebViewLongClickListener(1));
        try
        {
            String javascript = RemoteConfig.getInstance().getString("webview_error_javascript_json");
            javascript = BaseActivity.decodeText(javascript);
            if (!TextUtils.isEmpty(javascript))
            {
                view.evaluateJavascript(javascript, null);
            }
        }
        catch (Exception e) {}

        if (activity.showNetworkError)
        {
            if (!HttpHelper.isNetworkAvailable(activity))
            {
                activity.showNetworkError = false;
                Toast.makeText(activity, activity.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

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
            if (url.startsWith("intent:") || ActivityUtils.urlMatches(host, myPackageName))
            {
                DeepLinkActivity.isInternalLaunch = true;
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
                DeepLinkActivity.isInternalLaunch = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.jalnenex.app");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return true;
            }
        }
        catch (Exception e) {}

        if (ActivityUtils.urlMatches(url, activity.getNewPageUrls()))
        {
            if (activity.showInterstitialAd(activity, activity.getInterstitialAdUnit()))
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
        else if (ActivityUtils.urlMatches(url, activity.getCustomLoadUrls()))
        {
            Server activeServer = activity.getServer();
            if (activeServer != null && activeServer.isJsoupOverride)
            {
                Executors.newSingleThreadExecutor();
                Executor threadPoll = Executors.newFixedThreadPool(3);
                new Handler(Looper.getMainLooper());
                threadPoll.execute(new h_2(activity, 7, url));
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
            List<String> injectUrls = null;
            Server activeServer = activity.getServer();
            if (activeServer != null && activeServer.overrideUrls != null && !activeServer.overrideUrls.isEmpty())
            {
                injectUrls = activeServer.overrideUrls;
            }
            if (ActivityUtils.urlMatches(url, BaseActivity.joinEntries(injectUrls)))
            {
                //Stop load this url
                return true;
            }

            // Hand social and mail links over to their apps
            try
            {
                if (host.contains("instagram.com") || host.contains("twitter.com") || url.startsWith("whatsapp://") || url.startsWith("mailto:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (host.contains("instagram.com"))
                    {
                        intent.setPackage("com.instagram.android");
                        if (!ActivityUtils.canResolve(activity, intent))
                        {
                            intent.setPackage("com.instagram.lite");
                        }

                    }
                    else if (host.contains("twitter.com"))
                    {
                        intent.setPackage("com.twitter.android");
                        if (!ActivityUtils.canResolve(activity, intent))
                        {
                            intent.setPackage("com.twitter.android.lite");
                        }

                    }
                    else if (url.startsWith("whatsapp://"))
                    {
                        intent.setPackage("com.whatsapp");
                        if (!ActivityUtils.canResolve(activity, intent))
                        {
                            intent.setPackage("com.whatsapp.w4b");
                        }

                    }
                    else if (url.startsWith("mailto:"))
                    {
                        intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    return true;
                }
            }
            catch (Exception e) {}
        }

        return false;
    }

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
                activity.showInterstitialAd(activity, activity.getInterstitialAdUnit());
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            final ModuleWebViewActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            {
                handleLoadError(activity, view);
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

    public final HtmlPage fetchPage(String url, HashMap<String, String> header) throws IOException
    {
        if (!header.isEmpty())
        {
            final RequestBuilder requestBuilder = RequestFactory.connect(url);
            requestBuilder.headers(header);
            requestBuilder.request.lenient = true;
            requestBuilder.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return requestBuilder.get();
        }

        final RequestBuilder requestBuilder = RequestFactory.connect(url);
        requestBuilder.request.lenient = true;
        requestBuilder.timeout((int) TimeUnit.SECONDS.toMillis(120));
        return requestBuilder.get();
    }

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
                String homeUrl = getHomeUrl();
                boolean jsoupOverride = false;
                Server activeServer = getServer();
                if (activeServer != null && activeServer.isJsoup)
                {
                    jsoupOverride = true;
                }
                if (jsoupOverride)
                {
                    Executors.newSingleThreadExecutor();
                    Executor threadPoll = Executors.newFixedThreadPool(3);
                    new Handler(Looper.getMainLooper());
                    threadPoll.execute(new h_2(this, 7, homeUrl));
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

    public final void loadIframePage(final String url)
    {
        try
        {
            String cssSelectorStyle = getIframeStyle();
            cssSelectorStyle = BaseActivity.joinEntries(cssSelectorStyle);
            cssSelectorStyle = BaseActivity.decodeText(cssSelectorStyle);

            String hideFirstSelector = getHideFirstSelector();
            hideFirstSelector = BaseActivity.joinEntries(hideFirstSelector);
            hideFirstSelector = BaseActivity.decodeText(hideFirstSelector);

            String scriptHead = getScriptHead();
            scriptHead = BaseActivity.joinEntries(scriptHead);
            scriptHead = BaseActivity.decodeText(scriptHead);

            String scriptBody = getScriptBody();
            scriptBody = BaseActivity.joinEntries(scriptBody);
            scriptBody = BaseActivity.decodeText(scriptBody);

            String html = "<iframe id=\"x-iframe\" style=\"display:block;border:none;height:100vh;width:100vw;\" src=\"" + url + "\" frameborder=\"0\" allowfullscreen allowtransparency></iframe>";
            html = "<!doctype html><html style=\"height:100%;\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head><body style=\"height:100%;margin:0;\">" + html + "</body></html>";
            final HtmlPage indexPage = fq2.a().b(html, "");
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
                HtmlElement node = indexPage.body().selectFirst(hideFirstSelector);
                if (node != null)
                {
                    //Create wrapper node
                    indexPage.body().append("<div class='bodywrap_x'></div>");
                    //Move the selected node into the wrapper
                    node.appendTo(indexPage.body().selectFirst("div[class=bodywrap_x]"));
                    try
                    {
                        indexPage.body().selectFirst("div[class=bodywrap_x]").siblings().remove();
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
                String refUrl = getReferrerUrl();
                if (!TextUtils.isEmpty(refUrl) && (URLUtil.isHttpsUrl(refUrl) || URLUtil.isHttpUrl(refUrl)))
                {
                    u = new URL(refUrl);
                }
                baseUrl = u.getProtocol() + "://" + u.getHost();
            }
            catch (Exception e) {}

            if (webView != null)
            {
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            }
        }
        catch (Exception e) {}
    }
}
