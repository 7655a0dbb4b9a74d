/*
 * Runs a player screen on two WebViews: the visible webView loads the default page, and
 * hiddenWebView plays a stream URL caught while that page loads. A finished page is read back
 * either by injecting a script that passes its DOM to the MyJsInterface bridge or by a Jsoup
 * fetch. parseDetails turns that markup into a details Bundle and fills the shared seasons and
 * servers lists, using CSS selectors taken from the current Server. A resource URL that contains a
 * configured video pattern becomes currentUrl, and loadCurrentUrl then moves playback to the
 * hidden WebView. The four nested WebViewClient classes hold the activity weakly and forward each
 * callback to the static helpers only while it is alive.
 */
package app.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.Analytics;
import app.ui.callbacks.LoadStateObserver;
import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.HttpHelper;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Episode;
import com.jalnenex.app.model.streaming.Season;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.model.streaming.StreamData;
import com.jalnenex.app.model.streaming.replace.ServerName;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import app.log.LogRouter;

/**
 * The public fields are state shared with the static helpers, the nested clients and the bridge,
 * which read and write them directly through an activity reference. URLs, patterns, scripts,
 * headers and the current Server all come from inherited methods such as getServer,
 * getVideoUrlPatterns and getPreScripts.
 */
public abstract class StreamPlayerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * An empty currentUrl means no stream has been caught yet: onResourceLoad fills it only while
     * it is empty, and loadCurrentUrl branches on it. currentSeasonUrl and currentEpisodeUrl are
     * set by parseSeasonsAndEpisodes and later read by parseServers and the season dialog.
     */
    public String currentUrl = "", currentSeasonUrl = "", currentEpisodeUrl = "", currentServerUrl = "";
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Starts out GONE and is made visible by loadCurrentUrl once video patterns exist or a stream
     * URL is known. Its page-finished callback is the one that clears isProgressVisible and
     * isReadyForScript.
     */
    public WebView hiddenWebView;
    public VideoChromeClient chromeClient;
    public ImageView thumbImage;
    public FrameLayout progressContainer;
    public FrameLayout webViewContainer;
    public int seasonIndex, episodeIndex, serverIndex;
    /**
     * Grows across repeated parses and never shrinks here. Entries are deduplicated by url, and
     * only the episodes list of the active season is replaced on each parse.
     */
    public final ArrayList<Season> seasons = new ArrayList<>();
    /**
     * Set to true when episodes are found without any season, so that a title built in
     * parseServers leaves out the season number.
     */
    public boolean useEpisodeOnlyTitle;
    /**
     * Once isServerAutoSelected is true, selectServer does nothing, so only the first automatic
     * server choice ever loads anything.
     */
    public boolean isServerChanged, isServerAutoSelected, isLoadingPage;
    public WebView webView;
    public Handler mainHandler;
    public Dialog dialog;
    /**
     * Cleared after the first no-network toast, so the toast appears at most once for each
     * activity instance, however many main-frame errors follow.
     */
    public boolean showNetworkError = true;
    public boolean isProgressVisible = true;
    /**
     * Both flags are cleared when the hidden WebView finishes a page. Once isReadyForScript is
     * false, onPageLoaded hides the loading views even when video patterns exist.
     */
    public boolean isReadyForScript = true;
    /**
     * A raw list that only ever receives Server objects, which is why every read casts. Entries
     * are unique by url against the list as it stood before each parseServers call.
     */
    public ArrayList servers = new ArrayList<>();

    /**
     * Sends the headers only when the map has entries; the map itself must not be null, since
     * isEmpty is called on it. ignoreContentType lets non-HTML responses be parsed, and the
     * timeout works out to 120 × 1000 = 120000 ms. Network failures, and by Jsoup's default also
     * error statuses, come back as IOException.
     */
    public final Document fetchDocument(String url, HashMap<String, String> map) throws IOException {
        Connection connection = Jsoup.connect(url);
        if (!map.isEmpty()) {
            connection.headers(map);
        }
        return connection.ignoreContentType(true).timeout((int) TimeUnit.SECONDS.toMillis(120)).get();
    }

    /**
     * Builds a Bundle from the page with the keys b_url, thumb and bundle_description, passes it
     * to updateDetails (even when it is empty), and then hands the same parsed Document to the
     * season and server parsers. Every selector is optional: an empty selector, no match, or empty
     * matched text just skips that field.
     */
    public static void parseDetails(StreamPlayerActivity activity, String html) {
        String source = activity.getBaseUrl();
        if (source == null) source = activity.getDefaultUrl(); // no base_url: Jsoup refuses a null base
        Document htmlPage = Jsoup.parse(html, source);
        Server server = activity.getServer();
        String episodesCss = server.episodesCss;
        String serversCss = server.serversCss;
        Bundle bundle = new Bundle();
        String thumbAttr;
        String thumbImg;
        String movieDuration = "";
        String durationCss = server.durationCss;
        String movieGenre = server.genreCss;
        String moviePublished = server.releasedCss;
        String movieDescription = server.descriptionCss;
        String movieDirector = server.directorCss;
        String movieCast = server.castCss;
        String pageUrlCss = server.pageUrlCss;
        String pageUrlAttr = server.pageUrlAttr;
        String thumbUrlCss = server.thumbUrlCss;
        String thumbImgAttr = server.thumbUrlAttr;
        // Only the first element matching pageUrlCss counts. Its pageUrlAttr value is trimmed and
        // stored as b_url only when it is non-empty, so an existing b_url is never overwritten
        // with blank text.
        if (!TextUtils.isEmpty(pageUrlCss)) {
            Element node = htmlPage.selectFirst(pageUrlCss);
            if (node != null && !TextUtils.isEmpty(pageUrlAttr)) {
                thumbAttr = node.attr(pageUrlAttr).trim();
                if (!TextUtils.isEmpty(thumbAttr))
                    bundle.putString("b_url", thumbAttr);
            }
        }
        if (!TextUtils.isEmpty(thumbUrlCss)) {
            Element node = htmlPage.selectFirst(thumbUrlCss);
            if (node != null && !TextUtils.isEmpty(thumbImgAttr)) {
                thumbImg = node.attr(thumbImgAttr).trim();
                if (thumbImgAttr.equals("style")) {
                    String styleStr = node.attr("style");
                    thumbImg = styleStr.replaceAll(".*url\\(\\s*['\"]?([^'\")]*)['\"]?\\s*\\).*", "$1");
                }
                if (!TextUtils.isEmpty(thumbImg)) {
                    // URLUtil.isValidUrl wants a known scheme prefix, so a relative path such as
                    // /img/a.jpg is not stored as the thumbnail.
                    if (URLUtil.isValidUrl(thumbImg)) {
                        bundle.putString("thumb", thumbImg);
                    }
                }
            }
        }
        // The regex strips the label and colon but not the space after them. For example,
        // "Duration: 120 min" becomes " 120 min", leading space included.
        if (!TextUtils.isEmpty(durationCss)) {
            Element originalEle = htmlPage.body().selectFirst(durationCss);
            if (originalEle != null && !TextUtils.isEmpty(originalEle.text())) {
                movieDuration += originalEle.text().replaceAll("Duration\\s*:", "");
            }
        }
        // The genre text loses a "Genre:" or "Genres:" label. When no duration was collected, the
        // genre text alone becomes the accumulated value.
        if (!TextUtils.isEmpty(movieGenre)) {
            Element originalEle = htmlPage.body().selectFirst(movieGenre);
            if (originalEle != null && !TextUtils.isEmpty(originalEle.text())) {
                String genre = originalEle.text().replaceAll("Genres?\\s*:", "");
                if (!TextUtils.isEmpty(movieDuration)) {
                    StringBuilder builder = new StringBuilder(movieDuration);
                    builder.append(String.format("", genre));
                    movieDuration = builder.toString();
                } else movieDuration = movieDuration + genre;
            }
        }
        // The optional d in "Released?" makes the regex strip both "Release:" and "Released:"
        // labels before the text is added to the accumulated value.
        if (!TextUtils.isEmpty(moviePublished)) {
            Element movieYearRelease = htmlPage.body().selectFirst(moviePublished);
            if (movieYearRelease != null && !TextUtils.isEmpty(movieYearRelease.text())) {
                String releaseYear = movieYearRelease.text().replaceAll("Released?\\s*:", "");
                if (!TextUtils.isEmpty(movieDuration)) {
                    StringBuilder builder = new StringBuilder(movieDuration);
                    builder.append(String.format("", releaseYear));
                    movieDuration = builder.toString();
                } else movieDuration = movieDuration + releaseYear;
            }
        }
        if (!TextUtils.isEmpty(movieDuration)) {
            movieDuration = String.format("", movieDuration);
        }
        // select, unlike selectFirst, takes every match; Elements.text() joins the text of all
        // matches with spaces, so a description split over several paragraphs arrives as one
        // string.
        if (!TextUtils.isEmpty(movieDescription)) {
            Elements originalEle = htmlPage.body().select(movieDescription);
            if (!originalEle.isEmpty()) {
                String movieDesc = originalEle.text();
                if (!TextUtils.isEmpty(movieDesc)) {
                    if (!originalEle.select("").isEmpty()) {
                        originalEle.select("").remove();
                    }
                    StringBuilder builder = new StringBuilder(movieDuration);
                    builder.append(String.format("", originalEle.text()));
                    movieDuration = builder.toString();
                }
            }
        }
        // The label is removed first, and a comma in what remains picks the plural heading. For
        // example, "Directors: A, B" becomes "<p>Directors:  A, B</p>", with both spaces kept.
        if (!TextUtils.isEmpty(movieDirector)) {
            Element originalEle = htmlPage.body().selectFirst(movieDirector);
            if (originalEle != null && !TextUtils.isEmpty(originalEle.text())) {
                String movieDirectorResult = originalEle.text();
                movieDirectorResult = movieDirectorResult.replaceAll("Directors?\\s*:", "");
                if (movieDirectorResult.contains(",")) {
                    movieDirectorResult = String.format("<p>Directors: %s</p>", movieDirectorResult);
                } else movieDirectorResult = String.format("<p>Director: %s</p>", movieDirectorResult);
                StringBuilder builder = new StringBuilder(movieDuration);
                builder.append(movieDirectorResult);
                movieDuration = builder.toString();
            }
        }
        // "Cast:" and "Casts:" labels are removed, and the result is always wrapped under the
        // singular Cast heading, whatever the count.
        if (!TextUtils.isEmpty(movieCast)) {
            Element originalEle = htmlPage.body().selectFirst(movieCast);
            if (originalEle != null && !TextUtils.isEmpty(originalEle.text())) {
                String movieCastResult = originalEle.text();
                movieCastResult = movieCastResult.replaceAll("Casts?\\s*:", "");
                movieCastResult = String.format("<p>Cast: %s</p>", movieCastResult);
                StringBuilder builder = new StringBuilder(movieDuration);
                builder.append(movieCastResult);
                movieDuration = builder.toString();
            }
        }
        // The key is left out entirely when nothing matched, so a receiver that reads
        // bundle_description will not find an empty value.
        if (!TextUtils.isEmpty(movieDuration)) {
            bundle.putString("bundle_description", movieDuration);
        }
        // Notify.
        activity.updateDetails(bundle);
        // When episodes and servers use the same non-empty selector, only one parser runs, chosen
        // by the stream module check, so the same nodes are not read as both episodes and servers.
        if (!TextUtils.isEmpty(episodesCss) && !TextUtils.isEmpty(serversCss) && Objects.equals(episodesCss, serversCss)) {
            StreamData streamData = activity.streamData;
            if (streamData != null && "".equalsIgnoreCase(streamData.module)) {
                // Parse Seasons and episodes of a server.
                activity.parseSeasonsAndEpisodes(server, htmlPage);
            } else {
                activity.parseServers(server, htmlPage);
            }
        } else {
            // The order matters: parseServers reads seasons, currentSeasonUrl and
            // currentEpisodeUrl, which parseSeasonsAndEpisodes has just set, to compose the
            // episode title.
            activity.parseSeasonsAndEpisodes(server, htmlPage);
            activity.parseServers(server, htmlPage);
        }
    }

    /**
     * Follows the WebViewClient contract, where true cancels the WebView's own navigation. URLs
     * matching the external patterns open outside the WebView. URLs matching the Jsoup patterns go
     * to loadWithJsoup when the server allows it; otherwise the method returns false and the
     * WebView loads them itself. A null server also returns false.
     */
    public static boolean shouldOverrideUrl(StreamPlayerActivity activity, String url) {
        // URLs matching no pattern are consumed too, so the WebView never navigates on its own.
        boolean shouldOverride = true;
        // The external list is checked first, so a URL that matches both lists is opened
        // externally and never fetched with Jsoup.
        if (ActivityUtils.matchesAny(url, activity.getExternalUrlPatterns())) {
            ActivityUtils.openUrl(activity, url);
        } else if (ActivityUtils.matchesAny(url, activity.getJsoupUrlPatterns())) {
            Server server = activity.getServer();
            if (server != null && server.isJsoupOverride) {
                activity.loadWithJsoup(url);
            } else {
                shouldOverride = false;
            }
        }
        return shouldOverride;
    }

    /**
     * Runs for every resource the visible WebView loads. The pre-script is injected on each call,
     * so it is reapplied while the page keeps loading. Any exception ends the method silently.
     */
    public static void onResourceLoad(StreamPlayerActivity activity, WebView view, String url) {
        activity.injectPreScript(view);
        try {
            if (activity.getVideoUrlPatterns().isEmpty() && url.contains("")) {
                activity.hideLoading();
            }
            // A resource matching a video pattern becomes the stream URL.
            boolean shouldLoad = false;
            List<String> videoCidPatterns = activity.getVideoUrlPatterns();
            if (videoCidPatterns != null && !videoCidPatterns.isEmpty()) {
                for (String videoCidPattern : videoCidPatterns) {
                    if (!TextUtils.isEmpty(videoCidPattern) && url.contains(videoCidPattern))
                        shouldLoad = true;
                }
            }
            // Only the first matching resource is used: once currentUrl is set, later matches are
            // ignored until something clears it, which keeps the hidden WebView from reloading for
            // every segment request.
            if (shouldLoad && TextUtils.isEmpty(activity.currentUrl)) {
                activity.currentUrl = url;
                activity.loadCurrentUrl();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles a finished page in the visible WebView. It hides the loading views when there is
     * nothing to wait for, either because there are no video patterns or because the hidden page
     * has already finished. It then injects both scripts, sends the live DOM to the bridge, and
     * schedules a follow-up task.
     */
    public static void onPageLoaded(StreamPlayerActivity activity, WebView view) {
        if (activity.getVideoUrlPatterns().isEmpty() || !activity.isReadyForScript) {
            activity.hideLoading();
        }
        activity.injectPreScript(view);
        activity.injectPostScript(view);

        // A server with checkElementsCss sends the markup to checkElementsHTML; any other server
        // sends it to processHTML. Both calls are defined on JsBridge.
        if (!TextUtils.isEmpty(activity.getServer().checkElementsCss)) {
            if (view != null) {
                // The concatenation runs inside the page, so the bridge receives the DOM after
                // injected scripts have changed it, not the original source; the wrapping html
                // tags stand in for the outer tags that innerHTML leaves out.
                view.loadUrl("javascript:window.MyJsInterface.checkElementsHTML(" + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'" + ");");
            }
        } else {
            if (view != null) {
                view.loadUrl("javascript:window.MyJsInterface.processHTML(" + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'" + ");");
            }
        }
        // new Handler() binds to the calling thread's Looper, which for WebViewClient callbacks is
        // the UI thread. The task runs after the server's autoPlayDelayMs, or after 1000 ms when
        // there is no server.
        Handler handler = new Handler();
        Runnable run = new app.tasks.TaskRunnable(activity, 10, view);
        Server server = activity.getServer();
        handler.postDelayed(run, server != null ? server.autoPlayDelayMs : 1000L);
    }

    /**
     * The callers invoke this only for main-frame errors, so failed sub-resources do not recolor
     * the page. The toast needs both the once-only flag and a failed connectivity check; while a
     * connection exists, showNetworkError stays true.
     */
    public static void onLoadError(StreamPlayerActivity webActivity, WebView view) {
        view.setBackgroundColor(webActivity.getErrorBackgroundColor());
        view.setOnLongClickListener(new DefaultLongClickListener());
        if (webActivity.showNetworkError && !HttpHelper.isInternetConnected(webActivity)) {
            webActivity.showNetworkError = false;
            Toast.makeText(webActivity, webActivity.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks each of the size characters uniformly from the 26 lowercase ASCII letters. For
     * example, randomLetters(4) could return "qzkb". A size of 0 returns "", and a negative size
     * makes the StringBuilder constructor throw.
     */
    public static String randomLetters(int size) {
        StringBuilder output = new StringBuilder(size);
        Random fate = new Random();
        String alphabets = "abcdefghijklmnopqrstuvwxyz";
        for (int x = 0; x < size; x++) {
            char letter = alphabets.charAt(fate.nextInt(alphabets.length()));
            output.append(letter);
        }
        return output.toString();
    }

    /**
     * Combines the configured pre-scripts into one script and evaluates it with no result
     * callback. An empty result is skipped, and any exception, a null view included, is swallowed
     * so that WebView callbacks never fail because of it.
     */
    public final void injectPreScript(WebView view) {
        try {
            String pre = buildScript(combineScripts(getPreScripts()));
            if (!TextUtils.isEmpty(pre)) {
                view.evaluateJavascript(pre, null);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Accepts two script forms: a "javascript:" URL is run through loadUrl, and plain source goes
     * to evaluateJavascript, which would not run the URL form.
     */
    public final void injectPostScript(WebView view) {
        try {
            String post = buildScript(combineScripts(getPostScripts()));
            if (!TextUtils.isEmpty(post)) {
                if (post.startsWith("javascript:")) {
                    view.loadUrl(post);
                } else {
                    view.evaluateJavascript(post, null);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Takes the first non-empty value in this order: text of the titleCss matches, the element's
     * own text, its title attribute, its parent's text. For example, <a title="S2"><img></a> with
     * an empty titleCss yields "S2". Returns "" when every source is empty or the parent is null.
     */
    public static String extractTitle(String titleCss, Element element) {
        String elementTitle = "";
        if (!TextUtils.isEmpty(titleCss)) {
            Elements cTitle = element.select(titleCss);
            if (!cTitle.isEmpty()) elementTitle = cTitle.text().trim();
        }
        if (!TextUtils.isEmpty(elementTitle)) elementTitle = elementTitle.trim();
        else {
            elementTitle = element.text().trim();
        }
        if (!TextUtils.isEmpty(elementTitle)) elementTitle = elementTitle.trim();
        else {
            elementTitle = element.attr("title").trim();
        }
        if (!TextUtils.isEmpty(elementTitle)) elementTitle = elementTitle.trim();
        else {
            Element parent = element.parent();
            if (parent != null) {
                elementTitle = parent.text().trim();
            }
        }
        return elementTitle;
    }

    /**
     * Reads server links from the page into the shared servers list, works out which one the page
     * marks as active, auto-selects it, and when the current season and episode are known, sends a
     * composed title to updateDetails. If serversCss is empty or matches nothing, it returns
     * without touching the server count or asking for a refresh.
     */
    public final void parseServers(Server server, Document page) {
        String serversCss, serversActiveCss, serverTitleCss;
        String serverAttr, serverAttrAlt;
        serversCss = server.serversCss;
        serversActiveCss = server.serversActiveCss;
        serverAttr = server.serverAttr;
        serverAttrAlt = server.serverAttrAlt;
        serverTitleCss = server.serverTitleCss;
        int activeServer = 0;
        Elements elements = new Elements();
        if (!TextUtils.isEmpty(serversCss)) {
            elements = page.body().select(serversCss);
        }
        if (elements.isEmpty()) return;
        ArrayList<String> serverUrls = new ArrayList<>();
        if (!servers.isEmpty()) {
            for (int i = 0; i < servers.size(); i++) {
                serverUrls.add(((Server) servers.get(i)).url);
            }
        }
        String currentServerUrl = "";
        // The active server's URL is read the same way as each entry's: serverAttr first, falling
        // back to serverAttrAlt when the first attribute is empty.
        if (!TextUtils.isEmpty(serversActiveCss)) {
            Element node = page.body().selectFirst(serversActiveCss);
            if (node != null) {
                if (!TextUtils.isEmpty(serverAttr)) {
                    currentServerUrl = node.attr(serverAttr).trim();
                }
                if (TextUtils.isEmpty(currentServerUrl)) {
                    if (!TextUtils.isEmpty(serverAttrAlt)) {
                        currentServerUrl = node.attr(serverAttrAlt).trim();
                    }
                }
            }
        }
        for (int n = 0; n < elements.size(); n++) {
            Element element = elements.get(n);
            if (element != null) {
                String serverTitle = extractTitle(serverTitleCss, element);
                String serverUrl = "";
                if (!TextUtils.isEmpty(serverAttr)) {
                    serverUrl = element.attr(serverAttr).trim();
                }
                if (TextUtils.isEmpty(serverUrl)) {
                    if (!TextUtils.isEmpty(serverAttrAlt)) {
                        serverUrl = element.attr(serverAttrAlt).trim();
                    }
                }
                if (TextUtils.isEmpty(serverTitle)) {
                    serverTitle = String.format("", getString(R.string.dialog_server_title), n + 1);
                }
                if (!TextUtils.isEmpty(serverUrl)) {
                    if (serverUrl.equals(currentServerUrl)) {
                        this.currentServerUrl = serverUrl;
                        // A URL already in the list keeps its old index; a new URL is given
                        // servers.size(), the index it takes when it is appended just below. For
                        // example, with two servers stored and a new active URL, activeServer is 2
                        // and the server lands at index 2.
                        activeServer = serverUrls.contains(serverUrl) ? serverUrls.indexOf(serverUrl) : servers.size();
                    }
                    Server newServer = new Server();
                    // Line breaks become spaces so each title stays on one row in the
                    // single-choice dialogs.
                    newServer.title = serverTitle.replaceAll("[\n\r]", " ");
                    newServer.url = serverUrl;
                    if (!serverUrls.contains(serverUrl)) servers.add(newServer);
                }
            }
        }
        if (servers != null && !servers.isEmpty()) {
            AppPrefs.setDynamicServerCount(this, servers.size());
            // The chosen index is handed to selectServer, which acts only on the first
            // auto-selection and only while no stream URL has been captured.
            selectServer(activeServer);
            if (seasons != null && !seasons.isEmpty()) {
                // The title is composed only when both the current season and the current episode
                // URL are known and found in the lists. The season number is the 1-based list
                // index; for example, the third season gives "3".
                if (!TextUtils.isEmpty(currentSeasonUrl) && !TextUtils.isEmpty(currentEpisodeUrl)) {
                    ArrayList<String> seasonUrls = new ArrayList<>();
                    for (int n = 0; n < seasons.size(); n++) {
                        seasonUrls.add(seasons.get(n).url);
                    }
                    int _CI = -1;
                    if (seasonUrls.contains(currentSeasonUrl)) {
                        _CI = seasonUrls.indexOf(currentSeasonUrl);
                    }
                    if (_CI != -1) {
                        Season season = seasons.get(_CI);
                        List<Episode> currentEpisodes = season.episodes;
                        if (currentEpisodes != null && !currentEpisodes.isEmpty()) {
                            ArrayList<String> episodeUrls = new ArrayList<>();
                            for (int n = 0; n < currentEpisodes.size(); n++) {
                                episodeUrls.add(currentEpisodes.get(n).url);
                            }
                            int _CVI = -1;
                            if (episodeUrls.contains(currentEpisodeUrl)) {
                                _CVI = episodeUrls.indexOf(currentEpisodeUrl);
                            }
                            if (_CVI != -1) {
                                Episode episode = currentEpisodes.get(_CVI);
                                String seasonTitle = String.valueOf(_CI + 1);
                                String streamTitle = extras.getString("title", "");
                                if (!TextUtils.isEmpty(streamTitle)) {
                                    if (useEpisodeOnlyTitle) {
                                        StringBuilder builder = new StringBuilder(streamTitle);
                                        builder.append(String.format("", episode.title));
                                        streamTitle = builder.toString();
                                    } else {
                                        StringBuilder builder = new StringBuilder(streamTitle);
                                        builder.append(String.format("", seasonTitle, episode.title));
                                        streamTitle = builder.toString();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", streamTitle);
                                    updateDetails(bundle);
                                } else {
                                    if (useEpisodeOnlyTitle) {
                                        streamTitle = String.format("", episode.title);
                                    } else {
                                        streamTitle = String.format("", seasonTitle, episode.title);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", streamTitle);
                                    updateDetails(bundle);
                                }
                            }
                        }
                    }
                }
            }
            // A refresh is requested whether or not a title was composed, so the module detail
            // view reloads the new server count every time.
            AppPrefs.requestModuleDetailContentRefresh(this);
        } else {
            // Reached when the selector matched nodes but none had a usable URL, so the stored
            // count drops to 0.
            AppPrefs.setDynamicServerCount(this, 0);
            AppPrefs.requestModuleDetailContentRefresh(this);
        }
    }

    /**
     * Reads season links into the shared seasons list, then reads the page's episodes into a fresh
     * list. That list replaces the episodes of the active season, or of a synthetic default season
     * when the page has episodes but no seasons. When seasons exist but no episodes are found,
     * nothing is stored and no refresh is requested.
     */
    public final void parseSeasonsAndEpisodes(Server server, Document page) {
        int activeSeason = 0;
        String seasonsCss = server.seasonsCss;
        String seasonActiveCss = server.seasonActiveCss;
        String seasonAttr = server.seasonAttr;
        String contentID = server.seasonIdAttr;
        String seasonTitleCss = server.seasonTitleCss;

        String episodesCss = server.episodesCss;
        String episodesActiveCss = server.episodeActiveCss;
        String episodeUrlAttr = server.episodeAttr;
        String episodeTitleCss = server.episodeTitleCss;
        ArrayList<String> availableSeasons = new ArrayList<>();
        if (!seasons.isEmpty()) {
            for (int n = 0; n < seasons.size(); n++) {
                availableSeasons.add(seasons.get(n).url);
            }
        }
        Elements elements = new Elements();
        if (!TextUtils.isEmpty(seasonsCss)) {
            elements = page.body().select(seasonsCss);
        }
        if (!elements.isEmpty()) {
            String currentSeasonUrl = "";
            if (!TextUtils.isEmpty(seasonActiveCss)) {
                Element node = page.body().selectFirst(seasonActiveCss);
                if (node != null) {
                    if (!TextUtils.isEmpty(seasonAttr)) {
                        currentSeasonUrl = node.attr(seasonAttr).trim();
                    }
                }
            }
            for (int n = 0; n < elements.size(); n++) {
                Element element = elements.get(n);
                if (element != null) {
                    // The season id comes from seasonIdAttr and is kept untrimmed, unlike the URL
                    // attributes.
                    String season_id = "";
                    if (!TextUtils.isEmpty(contentID)) {
                        season_id = element.attr(contentID);
                    }
                    String seasonUrl = "";
                    if (!TextUtils.isEmpty(seasonAttr)) {
                        seasonUrl = element.attr(seasonAttr).trim();
                    }
                    String seasonTitle = extractTitle(seasonTitleCss, element);
                    if (TextUtils.isEmpty(seasonTitle)) {
                        // The fallback title uses the element's 1-based position among all
                        // matches, skipped ones included. For example, the third matched node
                        // gives season number 3.
                        seasonTitle = getString(R.string.title_tam_season_num, String.valueOf(n + 1));
                    }
                    if (!TextUtils.isEmpty(seasonUrl)) {
                        Season season = new Season();
                        season.sid = season_id;
                        season.title = seasonTitle.replaceAll("[\n\r]", " ");
                        season.url = seasonUrl;
                        if (!TextUtils.isEmpty(currentSeasonUrl) && seasonUrl.equals(currentSeasonUrl)) {
                            this.currentSeasonUrl = seasonUrl;
                            // Same rule as for servers: an existing URL keeps its index, and a new
                            // one gets the index it receives when appended at the next step. With
                            // no active match, activeSeason stays 0, so the first season receives
                            // the episodes.
                            activeSeason = availableSeasons.contains(seasonUrl) ? availableSeasons.indexOf(seasonUrl) : seasons.size();
                        }
                        if (!availableSeasons.contains(seasonUrl)) {
                            seasons.add(season);
                        }
                    }
                }
            }
        }
        if (!seasons.isEmpty()) {
            Season season = seasons.get(activeSeason);
            if (episodesCss.contains("") && !TextUtils.isEmpty(season.sid)) {
                episodesCss = episodesCss.replace("", season.sid);
            }
        }
        ArrayList<Episode> episodes = new ArrayList<>();
        Elements epsElements = new Elements();
        if (!TextUtils.isEmpty(episodesCss)) {
            epsElements = page.body().select(episodesCss);
        }
        if (!epsElements.isEmpty()) {
            String currentEpisodeUrl = "";
            if (!TextUtils.isEmpty(episodesActiveCss)) {
                Element node = page.body().selectFirst(episodesActiveCss);
                if (node != null) {
                    if (!TextUtils.isEmpty(episodeUrlAttr)) {
                        currentEpisodeUrl = node.attr(episodeUrlAttr).trim();
                    }
                }
            }
            // Episodes with an empty URL are dropped, but their position still counts, so the
            // fallback title of the third node reads 3 even if an earlier node was dropped.
            for (int n = 0; n < epsElements.size(); n++) {
                Element element = epsElements.get(n);
                if (element != null) {
                    String episodeUrl = "";
                    if (!TextUtils.isEmpty(episodeUrlAttr)) {
                        episodeUrl = element.attr(episodeUrlAttr).trim();
                    }
                    String episodeTitle = extractTitle(episodeTitleCss, element);
                    if (TextUtils.isEmpty(episodeTitle)) {
                        episodeTitle = getString(R.string.title_tam_episode_num, String.valueOf(n + 1));
                    }
                    if (!TextUtils.isEmpty(episodeUrl)) {
                        // currentEpisodeUrl changes only on a match and otherwise keeps its
                        // earlier value, so a page without an active marker leaves the last known
                        // episode in place.
                        if (!TextUtils.isEmpty(currentEpisodeUrl) && episodeUrl.equals(currentEpisodeUrl)) {
                            this.currentEpisodeUrl = episodeUrl;
                        }
                        Episode episode = new Episode();
                        episode.title = episodeTitle.replaceAll("[\n\r]", " ");
                        episode.url = episodeUrl;
                        episodes.add(episode);
                    }
                }
            }
        }
        // The count stored is the number of seasons. The loading views are hidden here only while
        // the hidden WebView has not yet finished a page.
        if (!seasons.isEmpty() && !episodes.isEmpty()) {
            AppPrefs.setSeasonEpisodeCount(this, seasons.size());
            seasons.get(activeSeason).episodes = new ArrayList<>();
            seasons.get(activeSeason).episodes = episodes;
            AppPrefs.requestModuleDetailContentRefresh(this);
            if (isProgressVisible) hideLoading();
        } else if (seasons.isEmpty() && !episodes.isEmpty()) {
            useEpisodeOnlyTitle = true;
            String streamTitle = extras.getString("title", "");
            Season defaultSeason = new Season();
            defaultSeason.title = streamTitle.replaceAll("[\n\r]", " ");
            defaultSeason.url = "season_default";
            currentSeasonUrl = "season_default";
            seasons.add(defaultSeason);
            AppPrefs.setSeasonEpisodeCount(this, seasons.size());
            seasons.get(0).episodes = new ArrayList<>();
            seasons.get(0).episodes = episodes;
            AppPrefs.requestModuleDetailContentRefresh(this);
            if (isProgressVisible) hideLoading();
        }
    }

    /**
     * Has two modes. When a stream URL is known, hiddenWebView loads it, resolved against the
     * server, either wrapped in an iframe page or directly with any request headers. Otherwise the
     * visible webView loads the default URL through Jsoup, an iframe page or a direct load. The
     * thumbnail load is wrapped so that a Glide failure cannot stop the rest.
     */
    public final void loadCurrentUrl() {
        try {
            String thumbImg = extras.getString("thumb", "");
            Glide.with(this).load(thumbImg)
                    .placeholder(R.color.night_100).error(R.color.night_100).into(thumbImage);
        } catch (Exception ignore) {
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        if (thumbImage != null) {
            thumbImage.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the visible webView laid out and still running its page, unlike GONE.
        // Requiring a user gesture there stops its media from autoplaying over the hidden player.
        if (!getVideoUrlPatterns().isEmpty() || !TextUtils.isEmpty(currentUrl)) {
            hiddenWebView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
        if (!TextUtils.isEmpty(currentUrl)) {
            currentUrl = ActivityUtils.resolveUrl(getServer(), currentUrl);
            boolean isIFrameServer = false;
            Server server = getServer();
            if (server != null && server.isLoadWithIFrameServer) {
                isIFrameServer = true;
            }
            if (isIFrameServer) {
                loadIFrame(currentUrl);
            } else {
                // An empty header map uses the plain loadUrl overload, so no extra headers are
                // sent.
                HashMap headers = getRequestHeaders();
                if (!headers.isEmpty()) {
                    hiddenWebView.loadUrl(currentUrl, headers);
                } else {
                    hiddenWebView.loadUrl(currentUrl);
                }
            }
        } else {
            boolean isIFrameServer = false, isServerJsoup = false;
            String defaultUrl = getDefaultUrl();
            Server server = getServer();
            // Without a stream URL, the server flags decide the path: isJsoup takes priority over
            // isLoadWithIFrame, and the plain WebView load is the last resort.
            if (server != null && server.isJsoup) {
                isServerJsoup = true;
            }
            if (isServerJsoup) {
                loadWithJsoup(defaultUrl);
            } else {
                server = getServer();
                if (server != null && server.isLoadWithIFrame) {
                    isIFrameServer = true;
                }
                if (isIFrameServer) {
                    loadIFrame(defaultUrl);
                } else {
                    HashMap headers = getRequestHeaders();
                    if (!headers.isEmpty()) {
                        webView.loadUrl(defaultUrl, headers);
                    } else {
                        webView.loadUrl(defaultUrl);
                    }
                }
            }
        }
    }

    /**
     * Each call creates its own pool and runs a single task, code 6, on it. shutdown does not
     * cancel the queued task; it only lets the pool's threads end once that task is done.
     */
    public final void loadWithJsoup(String url) {
        Log.d("StreamPlayerActivity", "loadDataWithJSoup() url = " + url);
        ExecutorService executor = Executors.newFixedThreadPool(3);
        executor.execute(new app.dispatch2.TaskRunnable(this, 6, url));
        executor.shutdown();
    }

    /**
     * position must be a valid index into servers, or get throws. The server URL is published as
     * b_url. A URL starting with "http" (which covers https) leads to loadCurrentUrl; any other
     * value is substituted into the server's wvJsServer scripts and run in the visible webView.
     */
    public final void selectServer(int position) {
        if (servers != null && !servers.isEmpty()) {
            if (!isServerAutoSelected) {
                if (TextUtils.isEmpty(currentUrl)) {
                    isServerAutoSelected = true;
                    currentServerUrl = ((Server) servers.get(position)).url;
                    Bundle bnd = new Bundle();
                    bnd.putString("b_url", currentServerUrl);
                    updateDetails(bnd);
                    if (currentServerUrl.startsWith("http")) {
                        loadCurrentUrl();
                    } else {
                        List<String> jsFiles = new ArrayList<>();
                        Server server = getServer();
                        if (server != null && server.wvJsServer != null && !server.wvJsServer.isEmpty()) {
                            jsFiles = server.wvJsServer;
                        }
                        String script = buildScript(combineScripts(jsFiles));
                        if (!TextUtils.isEmpty(script)) {
                            if (script.contains("")) {
                                script = script.replace("", currentServerUrl);
                            }
                            // Each %RAND% placeholder is replaced with the same four random
                            // letters, for example "qzkb", so every occurrence in the script gets
                            // one value.
                            if (script.contains("%RAND%")) {
                                String RAND = randomLetters(4);
                                script = script.replace("%RAND%", RAND);
                            }
                            webView.loadUrl(script);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a page with a full-size iframe pointing at url and loads it with a base of scheme
     * plus host. That base is taken from getBaseUrl when it is http or https, and from url
     * otherwise. The page goes to hiddenWebView when a stream URL is known, and to the visible
     * webView otherwise.
     */
    public final void loadIFrame(String url) {
        Log.d("StreamPlayerActivity", "loadIFrameData() url = " + url);
        String html = "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/style_video.css\"></head><body><div class=\"bodywrap_x\"><div class=\"content_x\">" + "<div class=\"videoBox widescreen vimeo\"><iframe id=\"player\" width=\"100%\" height=\"100%\" src=\"\" scrolling=\"no\" frameborder=\"0\" allowfullscreen allowtransparency></iframe></div>" + "</div></div></body></html>";
        Document htmlPage = Jsoup.parse(html, "");
        Element iframeNode = htmlPage.body().selectFirst("iframe");
        if (iframeNode != null) {
            // Setting src through Jsoup escapes the value when the page is serialized, so quotes
            // in the URL cannot break the attribute.
            iframeNode.attr("src", url);
        }
        if (iframeNode != null && iframeNode.hasParent()) {
            Element contentBox = iframeNode.parent();
            if (contentBox.tagName().equals("div")) {
                contentBox.attr("style", "background-color: #000;");
            }
        }
        String cleanHtml = htmlPage.html();
        String url_ = "https://example.com";
        try {
            URL u2, u1 = new URL(url);
            String webUrl = getBaseUrl();
            if (!TextUtils.isEmpty(webUrl)) {
                if (URLUtil.isHttpsUrl(webUrl) || URLUtil.isHttpUrl(webUrl)) {
                    u2 = new URL(webUrl);
                } else {
                    u2 = u1;
                }
            } else {
                u2 = u1;
            }
            url_ = u2.getProtocol() + "://" + u2.getHost();
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(currentUrl)) {
            hiddenWebView.loadDataWithBaseURL(url_, cleanHtml, "text/html", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(url_, cleanHtml, "text/html", "UTF-8", null);
        }
    }

    /** Shows a page fetched and rewritten off the UI thread (the Jsoup load). */
    public final void showPage(String url, String html) {
        // The page URL is used as the base, so relative links in the rewritten markup resolve
        // against the page they came from.
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }

    /**
     * Hides the progress overlay and the thumbnail; each view is null-checked.
     */
    public final void hideLoading() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        if (thumbImage != null) {
            thumbImage.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the spinner stop 150 ms later on the animation timeline instead of stopping it
     * straight away.
     */
    public final void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.postOnAnimationDelayed(() -> swipeRefresh.setRefreshing(false), 150);
        }
    }

    /**
     * Records the share through Analytics with the title and b_url taken from extras; it does
     * nothing when extras is null.
     */
    public final void shareLink(String toShare) {
        if (extras != null) {
            String title = extras.getString("title");
            String url = extras.getString("b_url");
            Analytics.logEvent(this, title, url, toShare);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views looked up below must exist in the content view by the time super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(this, true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(this, false));
        swipeRefresh.setOnRefreshListener(this);
        View nonVideoLayout = findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout = findViewById(R.id.videoFullscreenLayout);
        thumbImage = findViewById(R.id.thumbImg);
        progressContainer = findViewById(R.id.progressContainer);
        webViewContainer = findViewById(R.id.webViewContainer);
        // Both WebViews are created from the application context, not the activity, and are added
        // to the container by code instead of being declared in the layout.
        webView = new WebView(getApplicationContext());
        hiddenWebView = new WebView(getApplicationContext());
        hiddenWebView.setVisibility(View.GONE);
        webViewContainer.removeAllViews();
        // In a FrameLayout the child added later is drawn on top, so hiddenWebView sits over
        // webView whenever both are visible.
        webViewContainer.addView(webView);
        webViewContainer.addView(hiddenWebView);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(hiddenWebView, true);
        String ua = getUserAgent();
        // The user agent falls back in order: getUserAgent, then AppConfigs, then a fixed desktop
        // Chrome string. The fixed string means ua is never empty after this block.
        if (TextUtils.isEmpty(ua)) {
            ua = AppConfigs.getUserAgent(this);
            if (TextUtils.isEmpty(ua)) {
                ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
            }
        }
        if (!TextUtils.isEmpty(ua)) {
            String prefix = getUserAgentPrefix(), suffix = getUserAgentSuffix();
            // The startsWith and endsWith checks add the prefix and suffix only once. For example,
            // with the prefix "X/1 " and a ua that already starts with "X/1 ", the ua is left as
            // it is.
            if (!TextUtils.isEmpty(prefix) && !ua.startsWith(prefix)) {
                ua = prefix + ua;
            }
            if (!TextUtils.isEmpty(suffix) && !ua.endsWith(suffix)) {
                ua = ua + suffix;
            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(ua);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Autoplay without a gesture is allowed on both WebViews here; loadCurrentUrl later sets
        // the visible one back to requiring a gesture.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        WebSettings m_webSettings = hiddenWebView.getSettings();
        m_webSettings.setJavaScriptEnabled(true);
        m_webSettings.setDomStorageEnabled(true);
        m_webSettings.setUserAgentString(ua);
        m_webSettings.setBuiltInZoomControls(false);
        m_webSettings.setDisplayZoomControls(false);
        m_webSettings.setLoadsImagesAutomatically(true);
        m_webSettings.setMediaPlaybackRequiresUserGesture(false);
        m_webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setBackgroundColor(Color.BLACK);
        hiddenWebView.setBackgroundColor(Color.BLACK);
        webView.setHapticFeedbackEnabled(false);
        hiddenWebView.setHapticFeedbackEnabled(false);

        webView.setOnLongClickListener(new ModuleWebViewLongClickListener(0));
        hiddenWebView.setOnLongClickListener(new MultiTargetLongClickListener(0));
        // This static switch affects every WebView in the app process, not only these two.
        WebView.setWebContentsDebuggingEnabled(false);

        chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout);
        chromeClient.callback = new LoadStateObserver(this, 2);
        // One chrome client instance is shared by both WebViews, so its fullscreen views and
        // callback serve whichever WebView is playing.
        if (useChromeClient()) {
            // Main webView.
            webView.setWebChromeClient(chromeClient);
            // Hidden webView
            hiddenWebView.setWebChromeClient(chromeClient);
        }
        // Only the visible webView gets the bridge. The name must match the "window.MyJsInterface"
        // calls in the injected scripts, and the hidden WebView's clients therefore run the DOM
        // dump in webView.
        webView.addJavascriptInterface(new JsBridge(this), "MyJsInterface");
        // The request-based clients are chosen when ActivityUtils.isNougatOrAbove() is true, and
        // the String-URL clients otherwise. The hidden WebView gets the detail clients, which
        // inject scripts but never look for video patterns.
        webView.setWebViewClient(ActivityUtils.isNougatOrAbove() ? new RequestWebClient(this) : new LegacyWebClient(this));
        hiddenWebView.setWebViewClient(ActivityUtils.isNougatOrAbove() ? new DetailWebClient(this) : new DetailWebClientLegacy(this));
        // The first load starts only after both WebViews are fully configured, so the clients and
        // bridge are already in place for its first callbacks.
        loadCurrentUrl();
        boolean isDNAvailable = isFullscreenAd(AppConfigs.getDefaultBannerAdsModule());
        showBannerAd(AppConfigs.getDefaultBannerAdsModule(), isDNAvailable);
    }

    /**
     * Registered on every onResume and unregistered in onDestroy.
     */
    public final PreferenceChangeListener networkListener = new PreferenceChangeListener(this, 0);

    @Override
    public final int getLayoutId() {
        return R.layout.activity_player_web;
    }

    /**
     * Unregisters the listener, then tears down the visible webView and nulls it, so guarded calls
     * such as onPause skip it later. Loading about:blank first stops any playing content before
     * destroy. Each block swallows its own exceptions, so a failure in the first still lets the
     * handler cleanup run.
     */
    @Override
    public final void onDestroy() {
        AppPrefs.unregisterPreferenceListener(this, networkListener);
        super.onDestroy();
        try {
            webViewContainer.removeAllViews();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        } catch (Exception ignore) {
        }
        try {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * WebView.onPause pauses each WebView's animations and media; JavaScript timers keep running,
     * since pauseTimers is not called.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        if (hiddenWebView != null) {
            hiddenWebView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(this, networkListener);
        if (webView != null) {
            webView.onResume();
        }
        if (hiddenWebView != null) {
            hiddenWebView.onResume();
        }
    }

    /**
     * The chrome client gets the first chance to consume back; only when it declines does
     * navigateHomeOnBack choose between normal back handling and navigateHome.
     */
    @Override
    public final void onBackPressed() {
        if ((chromeClient == null || !chromeClient.handleBackPressed())) {
            if (!navigateHomeOnBack) super.onBackPressed();
            else navigateHome(this);
        }
    }

    /**
     * Handles three buttons. server_btn lists getServers() with the static selectedServerIndex
     * checked. season_episode_btn lists seasons with the current season checked, or none when it
     * is unknown. dynamic_server_btn lists the parsed servers with renamed titles, checking the
     * current one or item 0.
     */
    @Override
    public void onClickModuleButton(View view) {
        super.onClickModuleButton(view);
        if (view.getId() == R.id.server_btn) {
            List<Server> server = getServers();
            if (server != null && !server.isEmpty()) {
                String[] serverTitle = new String[server.size()];
                for (int n = 0; n < server.size(); n++) {
                    serverTitle[n] = server.get(n).title;
                }
                int checkedItem = BaseActivity.selectedServerIndex;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String parentTitle = getString(R.string.dialog_server_title);
                String msg = getString(R.string.dialog_server_message);
                CharSequence info = ActivityUtils.buildDialogHeader(this, parentTitle, msg);
                // When buildDialogHeader returns a header, it is shown as a custom title view
                // padded by 22 dp on three sides and colored with appTextColorPrimary from the
                // theme; otherwise the plain title is used.
                if (info != null) {
                    TextView textView = new TextView(this);
                    int padding = ActivityUtils.dpToPx(this, 22.0f);
                    textView.setPadding(padding, padding, padding, 0);
                    textView.setText(info);
                    builder.setCustomTitle(textView);
                    TypedValue typedVal = new TypedValue();
                    getTheme().resolveAttribute(R.attr.appTextColorPrimary, typedVal, true);
                    int color = typedVal.data;
                    textView.setTextColor(color);
                } else {
                    builder.setTitle(parentTitle);
                }
                builder.setSingleChoiceItems(serverTitle, checkedItem, new ServerDialogClickListener(this, checkedItem, 0));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        if (view.getId() == R.id.season_episode_btn) {
            if (seasons == null || seasons.isEmpty()) {
                return;
            }
            int preFormat = -1;
            ArrayList<String> urls = new ArrayList<>();
            String[] seasonList = new String[seasons.size()];
            for (int n = 0; n < seasons.size(); n++) {
                urls.add(seasons.get(n).url);
                seasonList[n] = seasons.get(n).title;
            }
            if (!TextUtils.isEmpty(currentSeasonUrl)) {
                if (urls.contains(currentSeasonUrl)) {
                    preFormat = urls.indexOf(currentSeasonUrl);
                }
            }
            // A checked item of -1 shows the list with nothing selected, which is the case when
            // currentSeasonUrl is empty or not in the list.
            int checkedItem = preFormat;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_tam_season_selection);
            builder.setSingleChoiceItems(seasonList, checkedItem, new SeasonSelectClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (view.getId() == R.id.dynamic_server_btn) {
            if (servers == null || servers.isEmpty()) {
                return;
            }
            int preFormat = -1;
            ArrayList<String> urls = new ArrayList<>();
            CharSequence[] serverList = new CharSequence[servers.size()];
            for (int n = 0; n < servers.size(); n++) {
                String serverTitle = ((Server) servers.get(n)).title;
                urls.add(((Server) servers.get(n)).url);
                // A null server or rename list throws inside the try, and the original title is
                // kept.
                try {
                    Server server = getServer();
                    List<ServerName> renamedServers = server.serverNames;
                    if (renamedServers != null && !renamedServers.isEmpty()) {
                        for (ServerName serverName : renamedServers) {
                            // Matching ignores case and needs a non-empty native name, display
                            // name and title. Every rule is checked, so when two rules match the
                            // same title, the later one wins.
                            if (!TextUtils.isEmpty(serverName._native) && !TextUtils.isEmpty(serverName.name) && !TextUtils.isEmpty(serverTitle) && serverTitle.equalsIgnoreCase(serverName._native)) {
                                serverTitle = serverName.name;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                serverList[n] = serverTitle;
            }
            if (!TextUtils.isEmpty(currentServerUrl)) {
                if (urls.contains(currentServerUrl)) {
                    preFormat = urls.indexOf(currentServerUrl);
                }
            }
            // Unlike the season dialog, this one always checks an item, falling back to the first
            // server when the current URL is unknown.
            int checkedItem = (preFormat < 0) ? 0 : preFormat;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String serverTitle = getString(R.string.dialog_server_title);
            String serverMsg = getString(R.string.dialog_server_message);
            CharSequence dialogCS = ActivityUtils.buildDialogHeader(this, serverTitle, serverMsg);
            if (dialogCS != null) {
                TextView tv = new TextView(this);
                int evolve = ActivityUtils.dpToPx(this, 22.0f);
                tv.setPadding(evolve, evolve, evolve, 0);
                tv.setText(dialogCS);
                builder.setCustomTitle(tv);
                TypedValue typedVal = new TypedValue();
                getTheme().resolveAttribute(R.attr.appTextColorPrimary, typedVal, true);
                int color = typedVal.data;
                tv.setTextColor(color);
            } else {
                builder.setTitle(serverTitle);
            }
            builder.setSingleChoiceItems(serverList, checkedItem, new DialogButtonClickListener(this, 0));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * JavascriptInterface methods run on a WebView-owned background thread, not the UI thread, so
     * each call posts its work with runOnUiThread. The activity is held weakly so the bridge does
     * not keep a finished activity reachable. Empty markup and destroyed or finishing activities
     * are ignored.
     */
    public static final class JsBridge {
        public final WeakReference<StreamPlayerActivity> activityRef;
        public JsBridge(StreamPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @JavascriptInterface
        public void checkElementsHTML(String html) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !TextUtils.isEmpty(html)) {
                activity.runOnUiThread(new app.dispatch.TaskRunnable(html, 10, activity));
            }
        }
        @JavascriptInterface
        public void processHTML(String html) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !TextUtils.isEmpty(html)) {
                activity.runOnUiThread(new app.tasks.TaskRunnable(activity, 9, html));
            }
        }
    }

    /**
     * The visible webView's client when isNougatOrAbove() is false; it uses the String-URL
     * overload of shouldOverrideUrlLoading. Each callback forwards to the activity only while it
     * is alive and still calls super afterwards.
     */
    public static final class LegacyWebClient extends WebViewClient {
        public final WeakReference<StreamPlayerActivity> activityRef;
        public LegacyWebClient(StreamPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void onLoadResource(WebView webView, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                StreamPlayerActivity.onResourceLoad(activity, webView, url);
            }
            super.onLoadResource(webView, url);
        }
        @Override
        public final void onPageFinished(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                StreamPlayerActivity.onPageLoaded(activity, view);
            }
            super.onPageFinished(view, url);
        }
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                StreamPlayerActivity.onLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // A null response from interceptRequest lets the WebView load the request
                // normally; a non-null response replaces it.
                return activity.interceptRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return StreamPlayerActivity.shouldOverrideUrl(activity, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * The visible webView's client when isNougatOrAbove() is true; it matches LegacyWebClient
     * except that shouldOverrideUrlLoading receives a WebResourceRequest and reads its URL.
     */
    public static final class RequestWebClient extends WebViewClient {
        public final WeakReference<StreamPlayerActivity> activityRef;
        public RequestWebClient(StreamPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void onLoadResource(WebView webView, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                StreamPlayerActivity.onResourceLoad(activity, webView, url);
            }
            super.onLoadResource(webView, url);
        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public final void onPageFinished(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                StreamPlayerActivity.onPageLoaded(activity, view);
            }
            super.onPageFinished(view, url);
        }
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                StreamPlayerActivity.onLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return activity.interceptRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return StreamPlayerActivity.shouldOverrideUrl(activity, request.getUrl().toString());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * The hidden WebView's client when isNougatOrAbove() is false. Resources only get the
     * pre-script, so the hidden page never sets currentUrl. A page start shows the progress
     * overlay, and a page finish hides it and then asks the visible webView to dump its DOM.
     */
    public static final class DetailWebClientLegacy extends WebViewClient {
        public final WeakReference<StreamPlayerActivity> activityRef;
        public DetailWebClientLegacy(StreamPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void onLoadResource(WebView webView, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.injectPreScript(webView);
            }
            super.onLoadResource(webView, url);
        }
        @Override
        public final void onPageFinished(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.hideLoading();
                activity.injectPreScript(view);
                activity.injectPostScript(view);
                // Clearing both flags makes later visible-page finishes and episode parses treat
                // loading as done, so neither shows nor hides the progress again.
                activity.isProgressVisible = false;
                activity.isReadyForScript = false;
                if (activity.webView != null) {
                    // The dump runs in webView because only the visible WebView carries the
                    // MyJsInterface bridge; what is sent is the visible page's DOM, not the hidden
                    // one's.
                    activity.webView.loadUrl("javascript:window.MyJsInterface.processHTML(" + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'" + ");");
                }
            }
            super.onPageFinished(view, url);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return StreamPlayerActivity.shouldOverrideUrl(activity, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                StreamPlayerActivity.onLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return activity.interceptRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.VISIBLE);
                }
                if (activity.thumbImage != null) {
                    activity.thumbImage.setVisibility(View.GONE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * The hidden WebView's client when isNougatOrAbove() is true. It behaves like
     * DetailWebClientLegacy except that shouldOverrideUrlLoading takes a WebResourceRequest.
     */
    public static final class DetailWebClient extends WebViewClient {
        public final WeakReference<StreamPlayerActivity> activityRef;
        public DetailWebClient(StreamPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void onLoadResource(WebView webView, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.injectPreScript(webView);
            }
            super.onLoadResource(webView, url);
        }
        @Override
        public final void onPageFinished(WebView view, String url) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.hideLoading();
                activity.injectPreScript(view);
                activity.injectPostScript(view);
                activity.isProgressVisible = false;
                // As in the legacy client, these flags switch onPageLoaded and
                // parseSeasonsAndEpisodes to treat loading as finished from now on.
                activity.isReadyForScript = false;
                if (activity.webView != null) {
                    activity.webView.loadUrl("javascript:window.MyJsInterface.processHTML(" + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'" + ");");
                }
            }
            super.onPageFinished(view, url);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return StreamPlayerActivity.shouldOverrideUrl(activity, request.getUrl().toString());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                StreamPlayerActivity.onLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return activity.interceptRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            StreamPlayerActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.VISIBLE);
                }
                if (activity.thumbImage != null) {
                    activity.thumbImage.setVisibility(View.GONE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
