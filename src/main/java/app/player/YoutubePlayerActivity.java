/*
 * Hosts a video page in a WebView that onCreate builds and configures. The page is loaded either
 * from the default URL directly, with request headers when any exist, or as generated iframe HTML
 * with a base URL when the selected server asks for that. Two WebViewClient variants, chosen by
 * platform version, behave the same way: page finish goes to onPageLoaded, main-frame errors go to
 * onLoadFailed, navigation is checked against external and allowed pattern lists, and requests go
 * through interceptRequest. A JavaScript bridge posts status messages back to the UI thread, and
 * onDestroy tears the WebView down.
 */
package app.player;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.ActivityUtils;
import ads.AppPrefs;
import ads.HttpHelper;
import analytics.Analytics;
import app.dispatch2.SwitchCallback;
import app.log.LogRouter;
import app.tasks.TaskRunnable;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import embed.IframeHtml;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Server;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * onCreate registers this activity as the swipe layout's refresh listener.
 */
public abstract class YoutubePlayerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int DEFAULT_FLAG;
    public SwipeRefreshLayout refreshLayout;
    public WebView webView;
    public FrameLayout webViewContainer;
    public FrameLayout progressContainer;
    public PlayerChromeClient chromeClient;
    public int retryCount;
    public int lastErrorCode;
    /**
     * Registered with app preferences on every onResume and unregistered at the start of
     * onDestroy.
     */
    public final PreferenceChangeListener connectivityListener = new PreferenceChangeListener(this, 1);
    /**
     * Starts true and is cleared the first time onLoadFailed finds no connection, so the offline
     * toast appears at most once per activity instance.
     */
    public boolean showNetworkError = true;
    /**
     * When set, onRestart backs out of the activity as soon as the user returns to it.
     */
    public boolean openedExternally;
    public int pageIndex;

    /**
     * Exposed to page JavaScript as MyJsInterface. It holds the activity weakly, so the WebView's
     * reference to the bridge does not keep a finished activity reachable.
     */
    public static final class JsBridge {
        public final WeakReference<YoutubePlayerActivity> activityRef;

        public JsBridge(YoutubePlayerActivity youtubePlayerActivity) {
            this.activityRef = new WeakReference<>(youtubePlayerActivity);
        }

        /**
         * JavascriptInterface methods run on a WebView background thread rather than the UI
         * thread, so the work is handed to runOnUiThread. Calls that arrive after the activity is
         * destroyed or finishing are dropped.
         */
        @JavascriptInterface
        public void notifyUI(final int statusCode, final String message) {
            final YoutubePlayerActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(new YoutubeLinkTask(this, statusCode, message, activity));
            }
        }
    }

    /**
     * Installed when isNougatOrAbove() is false. It overrides the String overload of
     * shouldOverrideUrlLoading, which older platforms call, and otherwise matches PlayerWebClient.
     */
    public static final class LegacyPlayerWebClient extends WebViewClient {
        public final WeakReference<YoutubePlayerActivity> activityRef;

        public LegacyPlayerWebClient(YoutubePlayerActivity youtubePlayerActivity) {
            this.activityRef = new WeakReference<>(youtubePlayerActivity);
        }

        @Override
        public final void onPageFinished(WebView webView, String str) {
            YoutubePlayerActivity activity = this.activityRef.get();
            // Each callback checks the weak reference and the activity's state first, because the
            // WebView can outlive the activity briefly.
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
                YoutubePlayerActivity.onPageLoaded(activity, webView);
            }
            super.onPageFinished(webView, str);
        }

        @Override
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            YoutubePlayerActivity activity = this.activityRef.get();
            // Only main-frame failures reach onLoadFailed. A failing image or script inside the
            // page goes straight to the superclass.
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing()) && webResourceRequest.isForMainFrame()) {
                YoutubePlayerActivity.onLoadFailed(activity, webView);
            }
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            YoutubePlayerActivity activity = this.activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldOverrideUrlLoading(webView, str);
            }
            boolean external = ActivityUtils.matchesAny(str, activity.getExternalUrlPatterns());
            if (external) {
                ActivityUtils.openUrl(activity, str);
                return true;
            } else if (ActivityUtils.matchesAny(str, activity.getAllowedUrlPatterns())) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            YoutubePlayerActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return activity.interceptRequest(webResourceRequest);
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public final void onLoadResource(WebView webView, String str) {
            YoutubePlayerActivity activity = this.activityRef.get();
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
                // Video stream requests mean playback has started
                if (str.contains("googlevideo") || str.contains("videoplayback")) {
                    FrameLayout frameLayout = activity.progressContainer;
                    if (frameLayout != null) {
                        frameLayout.setVisibility(View.GONE);
                    }
                }
                // The pre-scripts are injected again on every resource load, not only once, so the
                // same page can receive them many times and before onPageFinished. Any failure
                // while building or running them is swallowed.
                try {
                    String decoded = BaseActivity.combineScripts(activity.getPreScripts());
                    String script = BaseActivity.buildScript(decoded);
                    if (!TextUtils.isEmpty(script)) {
                        webView.evaluateJavascript(script, null);
                    }
                } catch (Exception e5) {
                }
            }
            super.onLoadResource(webView, str);
        }
    }

    @Override
    public final int getLayoutId() { return R.layout.activity_player_youtube_web; }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Refresh indicator colors
        SwipeRefreshLayout swipe = findViewById(R.id.swipe_refresh_layout);
        refreshLayout = swipe;
        swipe.setColorSchemeResources(ActivityUtils.getRefreshColorRes(this, true));
        refreshLayout.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(this, false));
        refreshLayout.setOnRefreshListener(this);

        View nonVideoFullscreenLayout = findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoFullscreenLayout = findViewById(R.id.videoFullscreenLayout);
        progressContainer = findViewById(R.id.progressContainer);
        webViewContainer = findViewById(R.id.webViewContainer);

        // Built from the application context, so the view itself holds no reference to this
        // activity. The layout's container is emptied first so only this WebView sits in it.
        webView = new WebView(getApplicationContext());

        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView instance, so this call has to come
        // after the view exists.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Lets page media start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setBackgroundColor(Color.BLACK);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(new DefaultLongClickListener());

        WebView.setWebContentsDebuggingEnabled(false);

        // The chrome client is always built, so onBackPressed can consult it, but it is attached
        // to the WebView only when useChromeClient() returns true.
        chromeClient = new PlayerChromeClient(nonVideoFullscreenLayout, videoFullscreenLayout);
        chromeClient.callback = new SwitchCallback(this, 8);

        if (useChromeClient()) {
            webView.setWebChromeClient(chromeClient);
        }

        JsBridge bridge = new JsBridge(this);
        // Page scripts must call the bridge by exactly this name.
        webView.addJavascriptInterface(bridge, "MyJsInterface");

        if (ActivityUtils.isNougatOrAbove()) {
            webView.setWebViewClient(new PlayerWebClient(this));
        } else {
            webView.setWebViewClient(new LegacyPlayerWebClient(this));
        }

        // Loading starts only after the settings, bridge and client are in place, so the first
        // page already sees the bridge and its finish callback reaches onPageLoaded.
        loadVideoUrl();

        // Reads the banner module code from remote config; isFullscreenAd derives the flag passed
        // with it to showBannerAd.
        String moduleCode = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_yt");
        boolean isEnabled = BaseActivity.isFullscreenAd(moduleCode);
        showBannerAd(moduleCode, isEnabled);
    }

    @Override
    public final void onDestroy() {
        // Order of teardown: detach the view from the container, clear history and cache, drop the
        // chrome client, blank and pause the page, and only then destroy it. Nulling the field
        // makes the null checks in onPause and onResume skip it. Any exception during teardown is
        // swallowed.
        AppPrefs.unregisterPreferenceListener(this, this.connectivityListener);
        super.onDestroy();
        try {
            if (!(this.webViewContainer == null || this.webView == null)) {
                this.webViewContainer.removeAllViews();
                this.webView.clearHistory();
                this.webView.clearCache(true);
                this.webView.setWebChromeClient(null);
                this.webView.loadUrl("about:blank");
                this.webView.onPause();
                this.webView.removeAllViews();
                this.webView.destroyDrawingCache();
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null check covers the field after onDestroy has cleared it.
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this, this.connectivityListener);
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.onResume();
        }
    }

    // Hides the progress view, injects the page scripts and schedules autoplay.
    public static void onPageLoaded(YoutubePlayerActivity activity, WebView webView) {
        FrameLayout frameLayout = activity.progressContainer;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        // Pre-scripts run before post-scripts, and each block catches its own failure. A broken
        // pre-script therefore still lets the post-scripts run and the autoplay task be scheduled.
        try {
            String decodedMain = BaseActivity.combineScripts(activity.getPreScripts());
            String mainScript = BaseActivity.buildScript(decodedMain);
            if (!TextUtils.isEmpty(mainScript)) {
                webView.evaluateJavascript(mainScript, null);
            }
        } catch (Exception e2) {
        }
        try {
            String decodedExtra = BaseActivity.combineScripts(activity.getPostScripts());
            String extraScript = BaseActivity.buildScript(decodedExtra);
            if (!TextUtils.isEmpty(extraScript)) {
                webView.evaluateJavascript(extraScript, null);
            }
        } catch (Exception e3) {
        }
        Server server = activity.getServer();
        // The delay is the server's autoPlayDelayMs, or 1000 ms when there is no server; a server
        // with 2500 runs the task 2.5 s after the page finishes. The Handler binds to the calling
        // thread's looper, which is the UI thread here. Every page finish schedules its own task.
        new Handler().postDelayed(new TaskRunnable(activity, 10, webView), server != null ? server.autoPlayDelayMs : 1000L);
    }

    /**
     * Recolors the WebView to the error background. The toast needs both the flag still set and no
     * connection; if a connection exists the flag stays set, so a later offline failure can still
     * show the toast.
     */
    public static void onLoadFailed(YoutubePlayerActivity activity, WebView webView) {
        webView.setBackgroundColor(activity.getErrorBackgroundColor());
        webView.setOnLongClickListener(new DefaultLongClickListener());
        if (activity.showNetworkError && !HttpHelper.isInternetConnected(activity)) {
            activity.showNetworkError = false;
            Toast.makeText(activity, activity.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress view, then picks the load path. With no server, or with
     * isLoadWithIFrameYT false, the default URL is loaded directly.
     */
    public final void loadVideoUrl() {
        FrameLayout frameLayout = this.progressContainer;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        String videoUrl = getDefaultUrl();
        Server server = getServer();
        boolean isLoadWithIFrameYT = server != null ? server.isLoadWithIFrameYT : false;
        if (isLoadWithIFrameYT) {
            // Iframe path: the default URL is converted to an iframe URL and wrapped in HTML, then
            // Jsoup reparses it so the iframe's wrapping div can be styled before the page is
            // serialized again.
            String url = ActivityUtils.toIFrameUrl(videoUrl);
            Log.d("YoutubePlayerActivity", "loadIFrameData() url = " + url);
            String iframeHtml = IframeHtml.fromUrl(url);
            String baseUrl = "";
            Document page = Jsoup.parse(iframeHtml, baseUrl);
            Element iframe = page.body().selectFirst("iframe");
            // Give a wrapping div a black background
            if (iframe != null && iframe.hasParent() && iframe.parent().tagName().equals("div")) {
                iframe.parent().attr("style", "background-color: #000;");
            }
            String pageHtml = page.html();

            // The base URL defaults to the youtube.com host. A configured base URL replaces it
            // only when it is non-empty and http or https, and only its scheme and host are kept,
            // so any path, query or port is dropped. A malformed URL leaves the default, including
            // its trailing slash.
            String host = "https://www.youtube.com/";
            try {
                URL url2 = new URL(host);
                String configuredBaseUrl = this.getBaseUrl();
                if (!TextUtils.isEmpty(configuredBaseUrl) && (URLUtil.isHttpsUrl(configuredBaseUrl) || URLUtil.isHttpUrl(configuredBaseUrl))) {
                    url2 = new URL(configuredBaseUrl);
                }
                host = url2.getProtocol() + "://" + url2.getHost();
            } catch (Exception e) {
            }
            WebView webView2 = this.webView;
            // If the WebView is already gone nothing is loaded; either way the direct-load path
            // below is skipped.
            if (webView2 != null) {
                webView2.loadDataWithBaseURL(host, pageHtml, "text/html", "UTF-8", null);
                return;
            }
            return;
        }
        // Headers are sent only when the map has entries; an empty map uses the plain overload.
        HashMap map = getRequestHeaders();
        if (!map.isEmpty()) {
            this.webView.loadUrl(videoUrl, map);
        } else {
            this.webView.loadUrl(videoUrl);
        }
    }

    /**
     * Ends the refresh spinner 150 ms later on an animation frame, not immediately. The lambda
     * reads the field again instead of using the local copy. Nothing happens when the layout is
     * null.
     */
    public final void stopRefreshLater() {
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.postOnAnimationDelayed(() -> refreshLayout.setRefreshing(false), 150L);
        }
    }

    @Override
    public final void onRestart() {
        // Returning here after an external open backs out through onBackPressed, so the
        // chrome-client and home-navigation rules below still apply.
        super.onRestart();
        if (this.openedExternally) {
            onBackPressed();
        }
    }

    /**
     * Logs an analytics event built from the title and b_url extras plus the given string; with no
     * extras nothing is logged.
     */
    public final void shareLink(String str) {
        if (extras != null) {
            Analytics.logEvent(this, extras.getString("title"), extras.getString("b_url"), str);
        }
    }

    @Override
    public final void onBackPressed() {
        // The chrome client gets the first chance to handle the press. Only when it is absent or
        // declines does the activity either go back normally or, when navigateHomeOnBack is set,
        // navigate home.
        PlayerChromeClient defaultVideoChromeClient = this.chromeClient;
        if (defaultVideoChromeClient == null || !defaultVideoChromeClient.handleBackPressed()) {
            if (!navigateHomeOnBack) {
                super.onBackPressed();
            } else {
                navigateHome(this);
            }
        }
    }

    @Override
    public void onClickModuleButton(View view) {
        List<Server> list;
        // The base handling runs for every button. The server picker opens only for server_btn and
        // only when the server list is non-null and non-empty.
        super.onClickModuleButton(view);
        if (view.getId() != R.id.server_btn) {
            return;
        }
        // Server picker dialog
        if ((list = getServers()) != null && !list.isEmpty()) {
            // Titles follow server list order, so an index chosen in the dialog maps to the same
            // position in getServers().
            String[] titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                titles[i] = list.get(i).title;
            }
            int checked = selectedServerIndex;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String string = getString(R.string.dialog_server_title);
            SpannableStringBuilder customTitle = ActivityUtils.buildDialogHeader(this, string, getString(R.string.dialog_server_message));
            // buildDialogHeader can return null. In that case the plain title string is used
            // instead of a padded TextView.
            if (customTitle != null) {
                TextView textView = new TextView(this);
                // 22 dp of padding on the left, top and right, and none at the bottom, so the list
                // sits close under the header.
                int padding = ActivityUtils.dpToPx(this, 22.0f);
                textView.setPadding(padding, padding, padding, 0);
                textView.setText(customTitle);

                builder.setCustomTitle(textView);

                TypedValue typedValue = new TypedValue();
                // The text color is resolved from the theme attribute at runtime, so it follows
                // the active theme.
                getTheme().resolveAttribute(R.attr.appTextColorPrimary, typedValue, true);
                textView.setTextColor(typedValue.data);
            } else {
                builder.setTitle(string);
            }
            // The current selectedServerIndex is preselected and also handed to the click
            // listener, which can compare it with the new choice.
            builder.setSingleChoiceItems(titles, checked, new ServerDialogClickListener(this, checked, 1));
            builder.create().show();
        }
    }

    /**
     * Installed on Nougat and above. It uses the WebResourceRequest overload of
     * shouldOverrideUrlLoading and reads the URL from the request; the rest of the flow matches
     * the legacy client.
     */
    public static final class PlayerWebClient extends WebViewClient {
        public final WeakReference<YoutubePlayerActivity> activityRef;

        public PlayerWebClient(YoutubePlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onPageFinished(WebView webView, String str) {
            YoutubePlayerActivity activity = this.activityRef.get();
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
                YoutubePlayerActivity.onPageLoaded(activity, webView);
            }
            super.onPageFinished(webView, str);
        }

        @Override
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            YoutubePlayerActivity activity = this.activityRef.get();
            // As in the legacy client, sub-resource errors skip onLoadFailed.
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing()) && webResourceRequest.isForMainFrame()) {
                YoutubePlayerActivity.onLoadFailed(activity, webView);
            }
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // The same external, allowed, block order applies: external wins, allowed loads in
            // place, and everything else is blocked.
            YoutubePlayerActivity activity = this.activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            String url = webResourceRequest.getUrl().toString();
            boolean external = ActivityUtils.matchesAny(url, activity.getExternalUrlPatterns());
            if (external) {
                ActivityUtils.openUrl(activity, url);
                return true;
            } else if (ActivityUtils.matchesAny(url, activity.getAllowedUrlPatterns())) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            YoutubePlayerActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return activity.interceptRequest(webResourceRequest);
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public final void onLoadResource(WebView webView, String str) {
            // Stream URLs hide the progress view, and the pre-scripts are injected again on each
            // resource, swallowing any failure.
            YoutubePlayerActivity activity = this.activityRef.get();
            if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
                // Video stream requests mean playback has started
                if (str.contains("googlevideo") || str.contains("videoplayback")) {
                    FrameLayout frameLayout = activity.progressContainer;
                    if (frameLayout != null) {
                        frameLayout.setVisibility(View.GONE);
                    }
                }
                try {
                    String decoded = BaseActivity.combineScripts(activity.getPreScripts());
                    String script = BaseActivity.buildScript(decoded);
                    if (!TextUtils.isEmpty(script)) {
                        webView.evaluateJavascript(script, null);
                    }
                } catch (Exception e5) {
                }
            }
            super.onLoadResource(webView, str);
        }
    }

    static {
        // Assigned once in the static initializer.
        DEFAULT_FLAG = 0;
    }
}
