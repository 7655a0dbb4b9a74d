/*
 * Displays one stored entry in a WebView and decides what that page may load and where its links
 * go. onCreateView configures the WebView and picks a WebViewClient by API level. onViewCreated
 * turns theme colors into hex strings and queues EntryLoadTask on taskRunner's single-thread
 * executor, which also runs the bookmark toggle and UrlOpenTask work in submission order. Both
 * clients call the static helpers interceptResource, routeUrlOpen and handleYoutubeResource, which
 * read per-entry URL lists through parseStreamData and global ones from AppConfigs. Outgoing links
 * end in openLinkWithAd, which prefers the host activity's ready interstitial.
 */
package app.ui.entries;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.t1_2;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.MyItems;
import com.jalnenex.app.model.streaming.StreamData;
import com.jalnenex.app.ui.activities.DeepLinkActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.dispatch2.CallbackHandler;
import app.ui.base.ShareDialogFragment;
import app.listeners.PrefChangeDispatcher;
import app.listeners.ShareMenuListener;
import app.config.SortedItem;

import ads.ActivityUtils;
import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ThreadPools;

import adapters.RelatedAdapter;
import common.UrlListJson;
import data.AppContainer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import tasks.LoadTask;

/**
 * Entry detail screen: renders one entry in a WebView, routes taps on links inside it, shows
 * related entries and rectangle banner or native ads. Every ad, WebView and listener acquired here
 * is released in onDestroyView, onDetach, onStop or pauseBannerAds.
 */
public class EntryDetailFragment extends Fragment implements RelatedAdapter.ItemListener {
    /**
     * Taken from saved state or the "entry_id" argument in onCreateView. It is passed to every
     * EntryLoadTask and put into the in-app browser arguments.
     */
    public int entryId;
    /**
     * Restored from saved state, then replaced by the "is_go_home" intent extra whenever the
     * activity intent carries extras.
     */
    public boolean goHome;
    /**
     * Read from the "is_single_layout" intent extra and false when it is missing.
     */
    public boolean singleLayout;
    /**
     * Built from scratch by buildCustomCss and extended by appendCustomCss; it stays null until
     * buildCustomCss first runs.
     */
    public String customCss;
    public WebView webView;
    public LinearLayout footerLayout;
    public EntryChromeClient chromeClient;
    /**
     * Only the value 1 makes onPrepareOptionsMenu show the un-bookmark title and filled icon;
     * every other value shows the bookmark variant.
     */
    public int bookmarkState;
    /**
     * Registered in onResume and unregistered in onDestroyView, so it is only attached while that pair of calls is in
     * effect.
     */
    public final PrefChangeDispatcher themeListener = new PrefChangeDispatcher(this, 1);
    /**
     * Used as the share link, by the open-in-browser menu item and as the lookup key in
     * RelatedLoadTask.
     */
    public String entryUrl;
    /**
     * onCreateContextMenu offers no menu for any hit-test URL that begins with this prefix.
     */
    public String skipPrefix = "";
    /**
     * Attached to the WebView in onResume and detached again in onStop.
     */
    public final PostDetailDialog downloadListener = new PostDetailDialog(this);
    /**
     * shareTitle, shareDescription and entrySummary are only read when the share menu builds its
     * bundle.
     */
    public String shareTitle = null;
    public String shareDescription;
    public String entrySummary;
    public TextView recommendedTitle;
    /**
     * The nine color fields hold "#RRGGBB" strings. onViewCreated sets them from the theme,
     * onSaveInstanceState saves them and buildCustomCss writes them into the page CSS.
     */
    public String backgroundColor = "";
    public String textColor = "";
    public String headerColor = "";
    public String subHeaderColor = "";
    public String feedTitleColor = "";
    public String linkColor = "";
    public String buttonColor = "";
    public String buttonBorderColor = "";
    public String mediaBackgroundColor = "";
    public LinearLayout socialButtonsContainer;
    public RecyclerEmptyErrorView relatedList;
    public RelatedAdapter relatedAdapter;
    /**
     * Per-entry rules as JSON. parseStreamData decodes it on each call, and an empty value means
     * no per-entry lists apply.
     */
    public String streamDataJson;
    /**
     * Set just before an interstitial is shown in place of opening a link, and cleared after a
     * link is opened without one.
     */
    public String lastOpenedUrl;
    /**
     * openLinkWithAd reads this flag once on its in-app browser path and then resets it to false.
     */
    public boolean interstitialPending;
    /**
     * These ad fields hold at most one banner per network. releaseBannerAds and releaseNativeAd
     * null the banner fields and the StartApp native ad so repeated releases skip them.
     */
    public IronSourceBannerLayout ironSourceBanner;
    public NativeAd nativeAd;
    public com.facebook.ads.NativeAd facebookNativeAd;
    public StartAppNativeAd startAppNativeAd;
    public boolean adsReady;
    public AdView adMobBanner;
    public com.facebook.ads.AdView facebookBanner;
    public Mrec mrecBanner;
    public int savedSystemUiVisibility;
    public int savedOrientation;
    public int savedNavigationBarColor;
    public static final Rect sharedRect = new Rect();
    public String pendingUrl;
    /**
     * Created in onCreateView. The bookmark toggle, UrlOpenTask and EntryLoadTask are all
     * submitted to its single-thread executor, so they run one at a time in the order they were
     * queued.
     */
    public ThreadPools taskRunner;

    /**
     * Client used when ActivityUtils.supportsWebResourceRequest() holds. It holds the fragment
     * weakly so the WebView never keeps it alive, and it does nothing fragment-specific once the
     * reference is cleared or the isAdded()/isRemoving() check fails.
     */
    public static final class ModernWebViewClient extends WebViewClient {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public ModernWebViewClient(EntryDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Every resource load goes through the video-info check while the fragment is attached.
         * The super call runs in both cases.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                handleYoutubeResource(fragment, url);
            }
            super.onLoadResource(view, url);
        }

        /**
         * A null result from interceptResource lets the WebView fetch the resource as usual. A
         * non-null empty response replaces it, which blocks it.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return interceptResource(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * While attached, every navigation goes to routeUrlOpen, and returning true stops the
         * WebView from loading it itself. The page therefore changes only through the routing
         * rules.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                routeUrlOpen(fragment, request.getUrl().toString());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Same behaviour as ModernWebViewClient, for when isNougatOrAbove is false. It overrides the
     * String-URL form of shouldOverrideUrlLoading because the platform only calls the
     * request-based form from API 24.
     */
    public static final class LegacyWebViewClient extends WebViewClient {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public LegacyWebViewClient(EntryDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                handleYoutubeResource(fragment, url);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return interceptResource(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                routeUrlOpen(fragment, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Returns an empty response for blocked requests, or null to let the WebView load the resource.
     */
    public static WebResourceResponse interceptResource(EntryDetailFragment fragment, WebResourceRequest request) {
        WebResourceResponse response = null;
        try {
            // This one empty stream is the body of every text/plain blocking response below.
            ByteArrayInputStream emptyStream = new ByteArrayInputStream("".getBytes());
            String url = request.getUrl().toString();
            // The rules are checked in a fixed order and the first match decides: the per-entry
            // image block list, the per-entry URL block list, the global list from AppConfigs, and
            // last the per-entry accept list.
            StreamData streamData = fragment.parseStreamData();
            List<String> disallowImgUrls = null;
            if (streamData != null && streamData.disallowImgUrls != null && !streamData.disallowImgUrls.isEmpty()) {
                disallowImgUrls = streamData.disallowImgUrls;
            }
            // A missing or empty image list is passed on as null. When the JSON that comes back is
            // empty, the image rule is skipped.
            String disallowImgJson = UrlListJson.toItemsJson(disallowImgUrls);
            if (!TextUtils.isEmpty(disallowImgJson) && ActivityUtils.matchesAny(url, disallowImgJson)) {
                // blocked images are replaced by an empty placeholder image
                try {
                    // The placeholder is read into a byte array so the response gets its own
                    // stream. If the asset cannot be read, the image is blocked as empty text
                    // instead.
                    InputStream imageStream = fragment.requireContext().getAssets().open("empty.png");
                    byte[] bytes = new byte[imageStream.available()];
                    imageStream.read(bytes);
                    imageStream.close();
                    ByteArrayInputStream imageData = new ByteArrayInputStream(bytes);
                    response = new WebResourceResponse("image/png", "UTF-8", imageData);
                } catch (Exception e) {
                    response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                }
            } else {
                StreamData urlStreamData = fragment.parseStreamData();
                List<String> disallowUrls = null;
                if (urlStreamData != null && urlStreamData.disallowUrls != null && !urlStreamData.disallowUrls.isEmpty()) {
                    disallowUrls = urlStreamData.disallowUrls;
                }
                String disallowJson = UrlListJson.toItemsJson(disallowUrls);
                if (!TextUtils.isEmpty(disallowJson) && ActivityUtils.matchesAny(url, disallowJson)) {
                    response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                } else {
                    // The global block list applies to every entry, after both per-entry block
                    // lists have failed to match.
                    String blockedJson = AppConfigs.getBlockedUrlsJson();
                    if (!TextUtils.isEmpty(blockedJson) && ActivityUtils.matchesAny(url, blockedJson)) {
                        response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                    } else {
                        StreamData acceptStreamData = fragment.parseStreamData();
                        List<String> acceptUrls = null;
                        if (acceptStreamData != null && acceptStreamData.acceptUrls != null && !acceptStreamData.acceptUrls.isEmpty()) {
                            acceptUrls = acceptStreamData.acceptUrls;
                        }
                        String acceptJson = UrlListJson.toItemsJson(acceptUrls);
                        // when an accept list exists, everything outside it is blocked
                        if (!TextUtils.isEmpty(acceptJson) && !ActivityUtils.matchesAny(url, acceptJson)) {
                            response = new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return response;
    }

    /**
     * Decides where a link clicked inside the WebView is opened.
     */
    public static void routeUrlOpen(EntryDetailFragment fragment, String url) {
        // Stays empty unless the per-entry override list contains at least one non-blank item.
        String overrideJson = "";
        String host = "";
        // A URL that java.net.URL rejects, such as one with an intent: scheme, leaves host as "".
        // Only the prefix checks below can then match it.
        try {
            host = new URL(url).getHost();
        } catch (Exception ignored) {
        }
        try {
            String deepLinkHosts = AppConfigs.getDeepLinkHosts();
            // intent: URLs and hosts on the AppConfigs deep-link list are parsed as intent URIs.
            // Component and selector are cleared and BROWSABLE is added, so the intent resolves
            // through browsable intent filters rather than a target named inside the URL.
            if (url.startsWith("intent:") || ActivityUtils.matchesAny(host, deepLinkHosts)) {
                DeepLinkActivity.isInternalLink = true;
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                fragment.startActivity(intent);
                return;
            }
            // Links with the app's own scheme become an ACTION_VIEW intent limited to this app's
            // package. They are flagged as internal first, just like the deep-link branch above.
            if (url.startsWith(fragment.getString(R.string.scheme_my_app))) {
                DeepLinkActivity.isInternalLink = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.jalnenex.app");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                fragment.startActivity(intent);
                return;
            }
        } catch (Exception ignored) {
        }
        // Video links: hosts of the video service or its vnd. scheme.
        if (host.contains("youtube.com") || host.contains("youtu.be") || host.contains("youtube-nocookie.com")
                || url.startsWith("vnd.youtube:")) {
            String videoId = ActivityUtils.extractVideoId(url);
            if (url.startsWith("vnd.youtube:")) {
                videoId = url.replace("vnd.youtube:", "");
                url = String.format("https://youtu.be/%s", videoId);
            }
            // Only an id of exactly 11 characters after trimming opens the video screen, which
            // also receives whether an interstitial is ready. Any other link on those hosts, such
            // as a channel page, goes through openLinkWithAd.
            if (!TextUtils.isEmpty(videoId) && videoId.trim().length() == 11) {
                boolean isInterstitialLoaded = fragment.isInterstitialReady(fragment.requireActivity());
                Bundle bundle = new Bundle();
                bundle.putString("b_url", url);
                bundle.putBoolean("is_interstitial_loaded", isInterstitialLoaded);
                ActivityUtils.openVideo(fragment.requireActivity(), bundle);
            } else {
                fragment.openLinkWithAd(url);
            }
        } else if (host.contains("instagram.com") || host.contains("twitter.com") || url.startsWith("whatsapp://")
                || url.startsWith("mailto:")) {
            try {
                if (FirebaseRemoteConfig.getInstance().getBoolean("is_open_in_external_app")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (host.contains("instagram.com")) {
                        intent.setPackage("com.instagram.android");
                        // If the main app's package cannot handle the intent, the next listed
                        // package is tried. Whether that one is installed is not checked before startActivity
                        // runs.
                        if (!ActivityUtils.canHandleIntent(fragment.requireActivity(), intent)) {
                            intent.setPackage("com.instagram.lite");
                        }
                    } else if (host.contains("twitter.com")) {
                        intent.setPackage("com.twitter.android");
                        if (!ActivityUtils.canHandleIntent(fragment.requireActivity(), intent)) {
                            intent.setPackage("com.twitter.android.lite");
                        }
                    } else if (url.startsWith("whatsapp://")) {
                        intent.setPackage("com.whatsapp");
                        if (!ActivityUtils.canHandleIntent(fragment.requireActivity(), intent)) {
                            intent.setPackage("com.whatsapp.w4b");
                        }
                    } else if (url.startsWith("mailto:")) {
                        // mailto: replaces the intent with an ACTION_SENDTO intent that has no
                        // package, so any mail-capable app may handle it.
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    fragment.startActivity(intent);
                } else {
                    fragment.openLinkWithAd(url);
                }
            } catch (Exception e) {
                fragment.openLinkWithAd(url);
            }
        } else {
            // Remaining links follow the per-entry lists. An unOverride match opens through
            // UrlOpenTask, an externalBrowser match through openLinkWithAd, and otherwise a link
            // outside the override list opens through UrlOpenTask.
            StreamData streamData = fragment.parseStreamData();
            List<String> unOverrideUrls = null;
            if (streamData != null && streamData.unOverrideUrls != null && !streamData.unOverrideUrls.isEmpty()) {
                unOverrideUrls = streamData.unOverrideUrls;
            }
            String unOverrideJson = "";
            // Blank items are dropped before serializing, so a list that holds only blank strings
            // leaves unOverrideJson empty.
            if (unOverrideUrls != null && !unOverrideUrls.isEmpty()) {
                com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                builder.serializeNulls();
                Gson gson = builder.create();
                MyItems items = new MyItems();
                items.items = new ArrayList<>();
                for (String item : unOverrideUrls) {
                    if (!TextUtils.isEmpty(item)) {
                        items.items.add(item);
                    }
                }
                if (!items.items.isEmpty()) {
                    unOverrideJson = gson.toJson(items);
                }
            }
            if (ActivityUtils.matchesAny(url, unOverrideJson)) {
                new UrlOpenTask(fragment, url).launchOpen();
            } else {
                StreamData browserStreamData = fragment.parseStreamData();
                List<String> externalBrowserUrls = null;
                if (browserStreamData != null && browserStreamData.externalBrowserUrls != null
                        && !browserStreamData.externalBrowserUrls.isEmpty()) {
                    externalBrowserUrls = browserStreamData.externalBrowserUrls;
                }
                if (ActivityUtils.matchesAny(url, UrlListJson.toItemsJson(externalBrowserUrls))) {
                    fragment.openLinkWithAd(url);
                } else {
                    StreamData overrideStreamData = fragment.parseStreamData();
                    List<String> overrideUrls = null;
                    if (overrideStreamData != null && overrideStreamData.overrideUrls != null
                            && !overrideStreamData.overrideUrls.isEmpty()) {
                        overrideUrls = overrideStreamData.overrideUrls;
                    }
                    if (overrideUrls != null && !overrideUrls.isEmpty()) {
                        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                        builder.serializeNulls();
                        Gson gson = builder.create();
                        MyItems items = new MyItems();
                        items.items = new ArrayList<>();
                        for (String item : overrideUrls) {
                            if (!TextUtils.isEmpty(item)) {
                                items.items.add(item);
                            }
                        }
                        if (!items.items.isEmpty()) {
                            overrideJson = gson.toJson(items);
                        }
                    }
                    // A URL that matches the override list gets no action at all. Because the
                    // client already returned true, the WebView simply stays on the current page.
                    if (!ActivityUtils.matchesAny(url, overrideJson)) {
                        new UrlOpenTask(fragment, url).launchOpen();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable the options menu
        setHasOptionsMenu(true);
    }

    /**
     * Reads its entry id from the saved state first and from the arguments otherwise. It then
     * configures the WebView and the related-entries list. Listeners that must not outlive the
     * visible state are attached later, in onResume.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_detail, container, false);
        // Must exist before any task is submitted; EntryLoadTask from onViewCreated and the menu
        // actions use its executor.
        taskRunner = new ThreadPools();
        // Colors saved by onSaveInstanceState are restored here, but onViewCreated overwrites them from the theme each time it
        // runs.
        if (savedInstanceState != null) {
            entryId = savedInstanceState.getInt("entry_id");
            goHome = savedInstanceState.getBoolean("is_go_home");
            backgroundColor = savedInstanceState.getString("mBgHexColor", "");
            textColor = savedInstanceState.getString("mTextHexColor", "");
            headerColor = savedInstanceState.getString("mHeaderHexColor", "");
            subHeaderColor = savedInstanceState.getString("mSubHeaderHexColor", "");
            feedTitleColor = savedInstanceState.getString("mFeedTitleHexColor", "");
            linkColor = savedInstanceState.getString("mLinkHexColor", "");
            buttonColor = savedInstanceState.getString("mButtonHexColor", "");
            buttonBorderColor = savedInstanceState.getString("mBtnBorderHexColor", "");
            mediaBackgroundColor = savedInstanceState.getString("mMediaBgHexColor", "");
        } else {
            // requireArguments throws when the fragment was created without arguments, so callers
            // must always pass "entry_id".
            entryId = requireArguments().getInt("entry_id");
        }

        // Intent extras take precedence over the restored goHome. Example: saved true with no
        // extras in the intent keeps true, while an intent with extras but no "is_go_home" sets it
        // to false.
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleLayout = intent.getBooleanExtra("is_single_layout", false);
            goHome = intent.getBooleanExtra("is_go_home", false);
        }

        // These views belong to the host activity, not to this layout. The chrome client swaps
        // between them for fullscreen video.
        View contentView = requireActivity().findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup fullscreenContainer = requireActivity().findViewById(R.id.videoFullscreenLayout);
        NestedScrollView scrollView = view.findViewById(R.id.nested_scroll_view);
        // A WebView kept from an earlier view is destroyed before the field points at the one in
        // the new layout.
        if (webView != null) {
            webView.destroy();
        }
        webView = view.findViewById(R.id.detailWebView);
        footerLayout = view.findViewById(R.id.footerLayout);
        recommendedTitle = view.findViewById(R.id.recommended);
        socialButtonsContainer = view.findViewById(R.id.socialButtonsContainer);
        relatedList = view.findViewById(R.id.related_list);

        // Cookies, including third-party ones for this WebView, are accepted so embedded pages
        // keep their sessions.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSaveFormData(false);
        // Whether media needs a tap comes from Remote Config, which returns false for a missing
        // key, so autoplay is allowed by default.
        webSettings.setMediaPlaybackRequiresUserGesture(FirebaseRemoteConfig.getInstance().getBoolean("is_media_require_user_gesture"));

        webView.setHapticFeedbackEnabled(false);

        // This is a static switch, so it turns off remote debugging for every WebView in the
        // process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(this));

        chromeClient = new EntryChromeClient(contentView, fullscreenContainer);
        chromeClient.callback = new CallbackHandler(this, 4);
        webView.setWebChromeClient(chromeClient);

        // Picks between the two clients, whose behaviour is otherwise the same, by API level, so
        // that the matching shouldOverrideUrlLoading form is the one that runs.
        webView.setWebViewClient(ActivityUtils.isNougatOrAbove() ?
                new ModernWebViewClient(this) :
                new LegacyWebViewClient(this));
        
        RelatedAdapter adapter = new RelatedAdapter(requireContext(), this);
        relatedAdapter = adapter;
        relatedList.setLayoutManager(new LinearLayoutManager(requireContext()));
        relatedList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        relatedList.setAdapter(adapter);
        relatedList.setRecommendedTitleView(recommendedTitle);
        return view;
    }

    /**
     * Undoes the listener attachment made in onResume, so the WebView stops calling back into this
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.setOnCreateContextMenuListener(null);
            webView.setDownloadListener(null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            if (v.getId() == R.id.detailWebView) { // check the event came from webView
                if (webView == null) {
                    return;
                }
                // The hit-test result describes the element last touched, so the menu reflects
                // what was long-pressed.
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getExtra() == null) { // if the result is null
                    return;
                }
                String url = hitTestResult.getExtra().trim();
                if (TextUtils.isEmpty(url) || url.startsWith("file:///") || url.startsWith("comments://") || url.startsWith(skipPrefix)) {
                    return;
                }
                // Only image hits get the three items open in browser, save and share, as ids 1 to
                // 3 in group 0; links without an image show nothing.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    menu.add(0, 1, 0, getString(R.string.browse_open_in_browser)).setOnMenuItemClickListener(new ShareMenuListener(1, this, url));
                    menu.add(0, 2, 0, getString(R.string.save)).setOnMenuItemClickListener(new SaveUrlListener(this, url));
                    menu.add(0, 3, 0, getString(R.string.share)).setOnMenuItemClickListener(new ShareUrlListener(this, url));
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Releases ads and the preference listener registered in onResume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseNativeAd();
        releaseBannerAds();
        // Paired with the registration in onResume. It uses requireContext, which still works here
        // because the fragment stays attached until onDetach.
        AppPrefs.unregisterPreferenceListener(this.requireContext(), this.themeListener);
    }

    /**
     * The WebView is blanked and detached from its chrome client before destroy. Setting it to
     * null makes the later null checks in onStop, onResume and onCreateContextMenu skip it.
     */
    @Override
    public void onDetach() {
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.setWebChromeClient(null);

                // clean up all webView resources, RAM and consumed memory.
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {

        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each theme color is turned into a six-digit hex string; the mask drops the alpha byte,
        // so 0xFF1A2B3C becomes "#1A2B3C". One TypedValue is reused for every lookup.
        TypedValue val = new TypedValue();
        Resources.Theme theme = requireActivity().getTheme();

        theme.resolveAttribute(R.attr.entryDetailBackground, val, true);
        backgroundColor = String.format("#%06X", (0xFFFFFF & val.data));
        // The WebView background gets the full ARGB value, alpha included, unlike the hex string.
        webView.setBackgroundColor(val.data);

        theme.resolveAttribute(R.attr.entryDetailColor, val, true);
        textColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailHeaderColor, val, true);
        headerColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailSubHeaderColor, val, true);
        subHeaderColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailFeedTitleColor, val, true);
        feedTitleColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailLinkColor, val, true);
        linkColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailButtonColor, val, true);
        buttonColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.entryDetailButtonBorderColor, val, true);
        buttonBorderColor = String.format("#%06X", (0xFFFFFF & val.data));

        theme.resolveAttribute(R.attr.appAdBackground, val, true);
        mediaBackgroundColor = String.format("#%06X", (0xFFFFFF & val.data));

        // The entry load is queued last, after all color fields hold theme values.
        new EntryLoadTask(this, entryId).startLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refreshEntry();
            return true;
        } else if (item.getItemId() == R.id.menu_toggle_bookmark) {
            Executor ex = taskRunner.singleThreadExecutor;

            // The bookmark toggle runs off the main thread on the fragment's single-thread executor.
            ex.execute(new androidx.fragment.app.g(this, 7));
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            // entryUrl is passed twice, once as the link and once in a later argument position,
            // together with the app scheme.
            ShareDialogFragment dlgShare = ShareDialogFragment.newInstance(ActivityUtils.createShareBundle(shareTitle, shareDescription, entryUrl, entrySummary, entryUrl, getString(R.string.scheme_my_app)));
            dlgShare.show(getParentFragmentManager(), dlgShare.getTag());
            return true;
        } else if (item.getItemId() == R.id.menu_open_in_browser) {
            // Open-in-browser goes through openLinkWithAd, so it may show an interstitial instead
            // of opening the page right away.
            openLinkWithAd(entryUrl);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses or hides the banners. An ironSource rectangle may be destroyed here, which
        // onResume does not undo.
        pauseBannerAds();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_toggle_bookmark);
        // The item may be absent from some menus, so a null result just leaves the menu alone.
        if (item != null) {
            if (bookmarkState == 1) {
                item.setTitle(R.string.context_toggle_un_bookmark)
                        .setIcon(R.drawable.ic_bookmark_24dp);
            } else {
                item.setTitle(R.string.context_toggle_bookmark)
                        .setIcon(R.drawable.ic_bookmark_outline_24dp);
            }
            ActivityUtils.tintMenuItem(this.requireContext(), item);
        }
    }

    /**
     * Pairs with onPause, onDestroyView and onStop. It resumes the AdMob banner, shows the Mrec again and reattaches the
     * listeners. An ironSource banner released in pauseBannerAds is not recreated here.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this.requireContext(), this.themeListener);
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (mrecBanner != null) {
            mrecBanner.showBanner();
        }
        if (webView != null) {
            webView.setOnCreateContextMenuListener(this);
            webView.setDownloadListener(downloadListener);
        }
    }

    /**
     * These keys must stay the same as the ones read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("entry_id", entryId);
        outState.putBoolean("is_go_home", goHome);
        outState.putString("mBgHexColor", backgroundColor);
        outState.putString("mTextHexColor", textColor);
        outState.putString("mHeaderHexColor", headerColor);
        outState.putString("mSubHeaderHexColor", subHeaderColor);
        outState.putString("mFeedTitleHexColor", feedTitleColor);
        outState.putString("mLinkHexColor", linkColor);
        outState.putString("mButtonHexColor", buttonColor);
        outState.putString("mBtnBorderHexColor", buttonBorderColor);
        outState.putString("mMediaBgHexColor", mediaBackgroundColor);
    }

    /**
     * Queues a fresh load with the current entryId. It is used by the refresh menu item and when a
     * video-info request or its failure is handled.
     */
    public void refreshEntry() {
        new EntryLoadTask(this, entryId).startLoad();
    }

    /** A related entry opens like a link to it (UrlOpenTask finds it by its address). */
    @Override
    public void onItemClick(SortedItem entry) {
        new UrlOpenTask(this, entry.link).launchOpen();
    }

    /**
     * Rebuilds customCss from scratch from the color fields, then appends a body font size from
     * the preference. Tablets get 8px more at levels 0 to 3 and 6px more at level 4, e.g. level 1
     * gives 16px on a phone and 24px on a tablet.
     */
    public static void buildCustomCss(EntryDetailFragment fragment) {
        fragment.customCss = "body {background:" + fragment.backgroundColor + "!important;color:";
        fragment.customCss += fragment.textColor + "!important;}";

        // header
        fragment.customCss += ".header_x a,h1,h2,h3,h4,h5,h6{color:";
        fragment.customCss += fragment.headerColor + "!important;}";

        // subheader
        fragment.customCss += ".subheader_x{color:";
        fragment.customCss += fragment.subHeaderColor + "!important;}";

        // feedTitle
        fragment.customCss += ".subheader_x #feedTitle{color:";
        fragment.customCss += fragment.feedTitleColor + "!important;}";

        // Content links keep the text color and are marked only by an underline in linkColor.
        fragment.customCss += ".content_x a{color:" + fragment.textColor + ";text-decoration: underline;text-decoration-color:";
        fragment.customCss += fragment.linkColor + ";}";

        // figure
        fragment.customCss += ".content_x figure{color:";
        fragment.customCss += fragment.feedTitleColor + "!important;}";

        fragment.customCss += ".buttonVisitWeb{border-color:";
        fragment.customCss += fragment.buttonBorderColor + ";color:";
        fragment.customCss += fragment.buttonColor + "!important;}";

        // Levels outside 0 to 4 take the default branch, which falls into case 2 (18px or 26px). A
        // non-numeric preference makes parseInt throw out of this method.
        switch (Integer.parseInt(AppPrefs.getEntryDetailFontSize(fragment.requireContext()))) {
            case 0:
                if (ActivityUtils.isTablet(fragment.requireContext())) {
                    fragment.customCss += "body{font-size:22px;}";
                } else {
                    fragment.customCss += "body{font-size:14px;}";
                }
                break;
            case 1:
                if (ActivityUtils.isTablet(fragment.requireContext())) {
                    fragment.customCss += "body{font-size:24px;}";
                } else {
                    fragment.customCss += "body{font-size:16px;}";
                }
                break;
            default:
            case 2:
                if (ActivityUtils.isTablet(fragment.requireContext())) {
                    fragment.customCss += "body{font-size:26px;}";
                } else {
                    fragment.customCss += "body{font-size:18px;}";
                }
                break;
            case 3:
                if (ActivityUtils.isTablet(fragment.requireContext())) {
                    fragment.customCss += "body{font-size:28px;}";
                } else {
                    fragment.customCss += "body{font-size:20px;}";
                }
                break;
            case 4:
                if (ActivityUtils.isTablet(fragment.requireContext())) {
                    fragment.customCss += "body{font-size:30px;}";
                } else {
                    fragment.customCss += "body{font-size:24px;}";
                }
                break;
        }

        fragment.customCss = TextUtils.isEmpty(fragment.customCss.trim()) ? "" : fragment.customCss;
    }

    /**
     * Precondition: buildCustomCss has already run. If customCss is still null, Java concatenation
     * produces text that starts with "null".
     */
    public static void appendCustomCss(EntryDetailFragment fragment, String content) {
        fragment.customCss = fragment.customCss + content;
    }

    /**
     * Watches loaded resources for a get_video_info request. It takes the text between "video_id="
     * and the next "&" as the id, reloads the entry and opens the video screen with a short link.
     */
    public static void handleYoutubeResource(EntryDetailFragment ctx, String url) {
        try {
            if (url.contains("youtube.com")) {
                boolean isInterstitialLoaded = ctx.isInterstitialReady(ctx.requireActivity());
                String urlDecode = URLDecoder.decode(url, "UTF-8");
                if (urlDecode.contains("youtube.com/get_video_info")) {
                    int playerIndex = urlDecode.indexOf("video_id=");
                    int index = playerIndex + 9;
                    int closeIndex = urlDecode.indexOf("&", index);
                    String payload = urlDecode.substring(index, closeIndex);
                    String eUrl = String.format("https://youtu.be/%s", payload);
                    url = eUrl;
                    ctx.refreshEntry();
                    Bundle bundle = new Bundle();
                    bundle.putString("b_url", url);
                    bundle.putBoolean("is_interstitial_loaded", isInterstitialLoaded);
                    ActivityUtils.openVideo(ctx.requireActivity(), bundle);
                }
            }
        } catch (Exception ex) {
            ctx.refreshEntry();
            ctx.openLinkWithAd(url);
        }
    }

    /**
     * Only the two entry detail activities can show an interstitial; any other host does nothing.
     * openLinkWithAd stores the link in lastOpenedUrl before calling this.
     */
    public void showInterstitial(Activity activity) {
        if (activity instanceof EntryDetailActivity) {
            ((EntryDetailActivity) activity).showInterstitial();
        } else if (activity instanceof EntryDetailsActivity) {
            ((EntryDetailsActivity) activity).showInterstitial();
        }
    }

    /**
     * Checks the interstitial of the network named by AppConfigs. For admob a non-null ad object
     * counts as ready, while the other networks ask their SDK. An unknown network name or any
     * other host activity gives false.
     */
    public boolean isInterstitialReady(Activity activity) {
        if (activity instanceof EntryDetailActivity) {
            EntryDetailActivity mainActivity = (EntryDetailActivity) requireActivity();
            switch (AppConfigs.getInterstitialNetwork()) {
                case "startIO":
                    StartAppAd startAppInterstitial = mainActivity.startAppAd;
                    return startAppInterstitial != null && startAppInterstitial.isReady();
                case "ironSource":
                    return IronSource.isInterstitialReady();
                case "admob":
                    return mainActivity.admobInterstitial != null;
                case "facebook":
                    // Check if Interstitial Ad is loaded and ready to be displayed
                    InterstitialAd facebookInterstitialAd = mainActivity.facebookInterstitial;
                    return facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded();
            }
        } else if (activity instanceof EntryDetailsActivity) {
            EntryDetailsActivity detailsActivity = (EntryDetailsActivity) requireActivity();
            switch (AppConfigs.getInterstitialNetwork()) {
                case "startIO":
                    StartAppAd startAppInterstitial = detailsActivity.startAppAd;
                    return startAppInterstitial != null && startAppInterstitial.isReady();
                case "ironSource":
                    return IronSource.isInterstitialReady();
                case "admob":
                    return detailsActivity.admobInterstitial != null;
                case "facebook":
                    // Check if Interstitial Ad is loaded and ready to be displayed
                    InterstitialAd facebookInterstitialAd = detailsActivity.facebookInterstitial;
                    return facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded();
            }
        }
        return false;
    }

    /**
     * Loads entries that share this entry's URL. When fewer than two are found, it loads related
     * links instead. Returns null when the fragment is gone, fails the isAdded()/isRemoving() check, or the lookup
     * throws.
     */
    public static final class RelatedLoadTask {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public RelatedLoadTask(EntryDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("UnusedReturnValue")
        public List<SortedItem> loadRelatedEntries() {
            try {
                EntryDetailFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                    AppContainer repository = ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository();
                    List<SortedItem> sameLinks = ((AppDatabase) repository.database).logDao().getSameLinks(fragment.entryUrl);
                    // A null result skips the fallback and is returned as is. With 0 or 1 rows for
                    // the same link, the related-links query replaces them.
                    if (sameLinks != null && sameLinks.size() < 2) {
                        sameLinks = ((AppDatabase) repository.database).logDao().getRelatedLinks(fragment.entryUrl);
                    }
                    return sameLinks;
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Pairs a URL with a weakly held fragment. launchOpen queues work on the fragment's
     * single-thread executor, and findByUrl looks the URL up as a stored entry.
     */
    public static final class UrlOpenTask {
        public final WeakReference<EntryDetailFragment> fragmentRef;
        public final String url;

        public UrlOpenTask(EntryDetailFragment fragment, String url) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.url = url;
        }

        /**
         * Does nothing if the fragment has been collected or fails isAdded(). Only the submission is
         * guarded; what the queued task does is not covered by this catch.
         */
        public void launchOpen() {
            try {
                EntryDetailFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    fragment.taskRunner.singleThreadExecutor.execute(new androidx.fragment.app.h_2(this, 11, fragment));
                }
            } catch (Exception ignored) {
            }
        }

        @SuppressWarnings("UnusedReturnValue")
        public SortedItem findByUrl() {
            try {
                EntryDetailFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    AppContainer repository = ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository();
                    String checkedUrl = url;
                    if (!TextUtils.isEmpty(checkedUrl) && checkedUrl.startsWith("https://")) {
                        checkedUrl = "http://" + checkedUrl.substring(8);
                    }
                    return ((AppDatabase) repository.database).logDao().getByUrl(checkedUrl);
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Subscribers, and fragments failing the isAdded()/isRemoving() check, get no banner. Any previously created
     * banner is released instead.
     */
    public void loadBannerAd() {
        if (isAdded() && !isRemoving() && !AppPrefs.hasSubscription(this.requireContext())) {
            Context ctx = this.requireContext();
            Activity activity = requireActivity();
            View view = this.requireView();
            // The network comes from a Remote Config string. An empty or unrecognized value falls
            // to default and releases any existing banner.
            String adType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_rectangle_entry_detail");
            switch (adType) {
                case "admob":
                    adMobBanner = new AdView(ctx);
                    // The id comes first from the placement-specific Remote Config key and
                    // otherwise from AppConfigs.
                    String adId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle_entry_detail");
                    if (TextUtils.isEmpty(adId)) {
                        adId = AppConfigs.getAdmobRectangleBannerId();
                    }
                    AdDisplayHelper.showAdmobBanner(ctx, view, adMobBanner, adId);
                    break;
                case "ironSource":
                    // The ironSource banner is tied to the activity rather than the context. Its
                    // id falls back from the placement key to the general rectangle key, and then
                    // to an empty string.
                    ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                    adId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_rectangle_entry_detail");
                    if (TextUtils.isEmpty(adId)) {
                        adId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_rectangle_id");
                        if (TextUtils.isEmpty(adId)) {
                            adId = "";
                        }
                    }
                    AdDisplayHelper.showIronSourceBanner(activity, view, ironSourceBanner, adId);
                    break;
                case "facebook":
                    // Instantiate a AdView object.
                    adId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_rectangle_entry_detail");
                    if (TextUtils.isEmpty(adId)) {
                        adId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_rectangle_id");
                        if (TextUtils.isEmpty(adId)) {
                            adId = "YOUR_FACEBOOK_PLACEMENT_ID";
                        }
                    }
                    // A Facebook rectangle 250 pixels high; its id falls back from the placement
                    // key to the general rectangle key.
                    facebookBanner = new com.facebook.ads.AdView(ctx, adId, AdSize.RECTANGLE_HEIGHT_250);
                    AdDisplayHelper.showFacebookBanner(ctx, view, facebookBanner);
                    break;
                case "startIO":
                    mrecBanner = new Mrec(activity);
                    AdDisplayHelper.showStartAppMrec(activity, view, mrecBanner);
                    break;
                default:
                    releaseBannerAds();
                    break;
            }
        } else {
            releaseBannerAds();
        }
    }

    /**
     * AdMob is paused and the Mrec hidden. An ironSource rectangle banner is destroyed outright
     * when the network is up (CallbackHandler reloads it on the same check).
     */
    public void pauseBannerAds() {
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        if (mrecBanner != null) {
            mrecBanner.hideBanner();
        }
        // The ironSource release happens only when the entry ad type is "rectangle", the rectangle
        // network is ironSource and the network is available; in every other case the banner is
        // kept.
        String adTypeEntryDetail = FirebaseRemoteConfig.getInstance().getString("default_ad_type_entry_detail");
        if ("rectangle".equals(adTypeEntryDetail) && ActivityUtils.isNetworkAvailable(requireContext())) {
            String adType = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_rectangle_entry_detail");
            if ("ironSource".equals(adType)) {
                releaseBannerAds();
            }
        }
    }

    /**
     * Destroys the native ads and empties and hides their placeholder. The placeholder is skipped
     * when getView() is null.
     */
    public void releaseNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
        if (startAppNativeAd != null) {
            startAppNativeAd = null;
        }
        if (getView() != null) {
            RelativeLayout placeholder = getView().findViewById(R.id.nativeAdPlaceholder);
            if (placeholder != null) {
                placeholder.removeAllViews();
                placeholder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Destroys the AdMob, Facebook and ironSource banners and drops the Mrec reference, nulling
     * each field so repeated calls skip them. It then empties the rectangle layout and hides its
     * placeholder. Exceptions are swallowed so the lifecycle callback that called it still
     * finishes.
     */
    public void releaseBannerAds() {
        try {
            if (adMobBanner != null) {
                adMobBanner.destroy();
                adMobBanner = null;
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (mrecBanner != null) {
                mrecBanner = null;
            }
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
                ironSourceBanner = null;
            }
            if (getView() != null) {
                RelativeLayout placeholder = getView().findViewById(R.id.bannerLayoutRectangle);
                if (placeholder != null) {
                    placeholder.removeAllViews();
                }
                RelativeLayout bannerRectPlaceholder = getView().findViewById(R.id.bannerRectPlaceholder);
                if (bannerRectPlaceholder != null) {
                    bannerRectPlaceholder.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes streamDataJson again on every call, so one intercepted request can parse it up to
     * three times. Empty or malformed JSON gives null, which callers treat as having no per-entry
     * lists.
     */
    public StreamData parseStreamData() {
        try {
            if (!TextUtils.isEmpty(streamDataJson)) {
                return new Gson().fromJson(streamDataJson, StreamData.class);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * When an interstitial is ready, the link is only stored in lastOpenedUrl and the ad is shown;
     * the link is not opened in this call. Otherwise it opens externally or in the in-app browser.
     */
    public void openLinkWithAd(String link) {
        boolean isInterstitialReady = isInterstitialReady(requireActivity());
        if (isInterstitialReady) {
            lastOpenedUrl = link;
            showInterstitial(requireActivity());
        } else {
            // The download patterns come from Remote Config, with a built-in list of media and
            // document endings used when the value is empty.
            String downloadS = FirebaseRemoteConfig.getInstance().getString("webview_downloadable_urls_json");
            if (TextUtils.isEmpty(downloadS)) {
                downloadS ="{\"items\":[\"download\",\".mp3\",\".mp4\",\".mkv\",\".jpg\",\".jpeg\",\".png\",\".gif\",\".webp\",\".pdf\"]}";
            }
            // With the in-app browser disabled, or for a link matching a download pattern such as
            // one ending in .pdf, openUrl handles it.
            if (!AppConfigs.isInAppBrowserEnabled() || ActivityUtils.matchesAny(link, downloadS)) {
                ActivityUtils.openUrl(requireActivity(), link);
            } else {
                boolean isAlwaysAutoShow = AppConfigs.isAlwaysAutoShow();
                // The first check already found no ready ad, so this is normally true only when
                // auto-show is on and interstitialPending was set, unless an ad became ready
                // between the two calls.
                isInterstitialReady = isAlwaysAutoShow && interstitialPending || isInterstitialReady(requireActivity());
                interstitialPending = false;
                Bundle args = new Bundle();
                args.putInt("entry_id", entryId);
                args.putString("b_url", link);
                args.putString("stream_data", streamDataJson);
                args.putBoolean("is_interstitial_loaded", isInterstitialReady);
                ActivityUtils.openInAppBrowser(requireActivity(), args);
            }
            lastOpenedUrl = null;
        }
    }

    /**
     * Holds the fragment weakly and fixes the entry id when it is created, so a later change to
     * entryId does not affect a load that is already queued.
     */
    public static final class EntryLoadTask {
        public final WeakReference<EntryDetailFragment> fragmentRef;
        public final int entryId;

        public EntryLoadTask(EntryDetailFragment fragment, int entryId) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.entryId = entryId;
        }

        /**
         * Does nothing if the fragment is gone or fails isAdded(). onCreateView must have created taskRunner before
         * this runs.
         */
        public void startLoad() {
            try {
                EntryDetailFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    fragment.taskRunner.singleThreadExecutor.execute(new LoadTask(this, 7, fragment));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
