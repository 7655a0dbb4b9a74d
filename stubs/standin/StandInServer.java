/*
 * Stand-in for the outside servers the app calls (WordPress sites, Blogger and YouTube Data APIs, search
 * suggestions, remote config, OAuth token, OneDrive/Drive/download pages, post pages), which are not served
 * here. JDK HTTP server on 127.0.0.1 and, for the MAV, MIC, MUB and MUV sites, each on a host of its own,
 * 127.0.0.2 to 127.0.0.5 (one port, the same routes on each), answering from the files in stubs/standin/data
 * (system property standin.data overrides the folder); port 8089 in their "http://127.0.0.N:8089/" becomes this
 * server's port.
 * Routes (all GET unless noted):
 *   /remote-config                                  {"entries":{key: string}} (remote-config.json)
 *   /wp/{site}/wp-json/wp/v2/posts                  categories, categories_exclude, tags, tags_exclude, search,
 *        include, exclude, orderby (date|id|title|slug|modified|include), order, page, per_page, _embed;
 *        headers X-WP-Total, X-WP-TotalPages; 400 rest_post_invalid_page_number past the last page
 *   /wp/{site}/wp-json/wp/v2/posts/{id}             one post (_embed)
 *   /wp/{site}/?p={id}  (301 to the post)   /wp/{site}/{slug}/  post page   /wp/{site}/feed/  RSS 2.0
 *   /blogger/v3/blogs/{blogId}/posts                labels, orderBy (published|updated), maxResults, pageToken,
 *        fetchBodies, key → items, nextPageToken;  .../posts/search?q=   .../posts/bypath?path=   .../posts/{id}
 *   /blog/{blogId}/...                              Blogger post page (link rel=service.post)
 *   /youtube/v3/search (q | channelId, order=date, maxResults, pageToken, key), /videos?id=a,b,
 *        /channels?id=, /playlists?id=, /playlistItems?playlistId= (maxResults, pageToken)
 *   /youtube/results?search_query=  and  /wp/{site}/?s=  search result pages (web search)
 *   /complete/search?q=                             suggestions XML toplevel/CompleteSuggestion/suggestion@data
 *   /suggest/titles/{c}/{query}.json                {"d":[{"l": title, "q": type}]} (muv_search_suggestions_json)
 *   POST /oauth/token (form client_id, client_secret) and /oauth/token.json?client_id=  access tokens
 *   /onedrive/items/{id}  item JSON with download URL   /drive/get_video_info?docid=  fmt_stream_map
 *   /download/{id}  page with a#downloadButton   /media/{file}   /subtitles/{id}.json   /pages/{name}.html
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every route from JSON files read once at start-up, so the posts, videos, clients and
 * files it serves stay fixed while it runs and no request changes them; only remote-config.json
 * and the media and page files are read again for each request.
 */
public final class StandInServer {
    private static final Pattern DATA_BASE = Pattern.compile("(http://127\\.0\\.0\\.\\d):8089/");
    private static final Pattern WP = Pattern.compile("/wp/(\\w+)/wp-json/wp/v2/posts(?:/(\\d+))?/?");
    private static final Pattern WP_PAGE = Pattern.compile("/wp/(\\w+)/(?:([\\w-]+|feed)/)?");
    private static final Pattern BLOGGER = Pattern.compile("/blogger/v3/blogs/(\\d+)/posts(?:/([\\w]+))?/?");
    private static final Pattern YT = Pattern.compile("/youtube/v3/(search|videos|channels|playlists|playlistItems)");
    private static final Pattern FILE = Pattern.compile("/(onedrive/items|download|media|subtitles|pages|suggest/titles/\\w)/([\\w-]+(\\.\\w+)?)");

    private final HttpServer server;
    private final List<HttpServer> sites = new ArrayList<>();
    private final String base;
    private final Path dir;
    private final JsonObject wp;
    private final JsonObject blogger;
    private final JsonObject youtube;
    private final JsonObject files;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Whether the Drive answer sets its session cookie (a test may turn it off). */
    public volatile boolean driveSetsCookie = true;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
        wp = json("wp.json");
        blogger = json("blogger.json");
        youtube = json("youtube.json");
        files = json("files.json");
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            for (int host = 2; host <= 5; host++) {
                HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0." + host), port()), 0);
                sites.add(site);
                site.createContext("/", this::handle);
                site.setExecutor(Executors.newCachedThreadPool());
                site.start();
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + s.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        sites.forEach(site -> site.stop(0));
    }

    private String text(String name) throws IOException {
        return DATA_BASE.matcher(Files.readString(dir.resolve(name))).replaceAll("$1:" + port() + "/");
    }

    private JsonObject json(String name) throws IOException {
        return JsonParser.parseString(text(name)).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/remote-config")) {
                send(ex, 200, "application/json", text("remote-config.json"));
            } else if ((m = WP.matcher(path)).matches()) {
                wordpress(ex, m.group(1), m.group(2), q);
            } else if ((m = BLOGGER.matcher(path)).matches()) {
                blogger(ex, m.group(1), m.group(2), q);
            } else if (path.equals("/youtube/results")) {
                StringBuilder list = new StringBuilder("<div id=\"contents\">");
                for (JsonElement e : filter(youtube.getAsJsonArray("videos"), e -> (str(e, "snippet.title") + " "
                        + str(e, "snippet.description")).toLowerCase(Locale.ROOT).contains(q.getOrDefault("search_query", "").toLowerCase(Locale.ROOT)))) {
                    list.append("<div class=\"video\"><a class=\"title\" href=\"/watch?v=").append(str(e, "id")).append("\">")
                            .append(esc(str(e, "snippet.title"))).append("</a><span class=\"channel\">").append(str(e, "snippet.channelTitle"))
                            .append("</span><span class=\"duration\">").append(str(e, "contentDetails.duration"))
                            .append("</span><span class=\"views\">").append(str(e, "statistics.viewCount"))
                            .append("</span><span class=\"date\">").append(str(e, "snippet.publishedAt")).append("</span></div>");
                }
                html(ex, "Results", "", "", list.append("</div>").toString());
            } else if ((m = YT.matcher(path)).matches()) {
                youtube(ex, m.group(1), q);
            } else if (path.startsWith("/blog/")) {
                for (JsonElement p : posts(blogger, path.split("/")[2])) {
                    if (path.equals(URI.create(str(p, "url")).getPath())) {
                        html(ex, str(p, "title"), "<link rel=\"service.post\" type=\"application/atom+xml\" href=\"" + base
                                + "feeds/" + path.split("/")[2] + "/posts/default\">", "", str(p, "content"));
                        return;
                    }
                }
                send(ex, 404, "text/plain", "Not Found");
            } else if ((m = WP_PAGE.matcher(path)).matches()) {
                wordpressPage(ex, m.group(1), m.group(2), q);
            } else if (path.equals("/complete/search")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
                for (String t : suggestions(youtube.getAsJsonArray("videos"), "snippet.title", q.get("q"))) {
                    xml.append("<CompleteSuggestion><suggestion data=\"").append(esc(t)).append("\"/></CompleteSuggestion>");
                }
                send(ex, 200, "text/xml; charset=UTF-8", xml.append("</toplevel>").toString());
            } else if (path.startsWith("/oauth/token")) {
                token(ex, ex.getRequestMethod().equals("POST") ? body(ex) : q, path.endsWith(".json"));
            } else if (path.equals("/drive/get_video_info")) {
                JsonObject f = obj(files, "items", q.get("docid"));
                if (f == null || !authorized(ex)) {
                    send(ex, f == null ? 404 : 401, "text/plain", "status=fail");
                    return;
                }
                if (driveSetsCookie) ex.getResponseHeaders().add("Set-Cookie", "DRIVE_STREAM=" + UUID.randomUUID() + "; Path=/; HttpOnly");
                send(ex, 200, "text/plain", "status=ok&fmt_stream_map=" + URLEncoder.encode("18|" + base + "media/"
                        + str(f, "file"), StandardCharsets.UTF_8) + "&title=" + URLEncoder.encode(str(f, "name"), StandardCharsets.UTF_8));
            } else if ((m = FILE.matcher(path)).matches()) {
                file(ex, m.group(1), m.group(2));
            } else {
                send(ex, 404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void wordpress(HttpExchange ex, String site, String id, Map<String, String> q) throws IOException {
        JsonArray all = wp.has(site) ? wp.getAsJsonObject(site).getAsJsonArray("posts") : null;
        if (all == null) {
            wpError(ex, 404, "rest_no_route", "No route was found matching the URL and request method.");
            return;
        }
        boolean embed = q.containsKey("_embed");
        if (id != null) {
            for (JsonElement p : all) {
                if (str(p, "id").equals(id)) {
                    send(ex, 200, "application/json", wpPost(p, embed).toString());
                    return;
                }
            }
            wpError(ex, 404, "rest_post_invalid_id", "Invalid post ID.");
            return;
        }
        int page = integer(q.get("page"), 1);
        int perPage = integer(q.get("per_page"), 10);
        if (page < 1 || perPage < 1 || perPage > 100) {
            wpError(ex, 400, "rest_invalid_param", "Invalid parameter(s): " + (page < 1 ? "page" : "per_page"));
            return;
        }
        List<String> include = list(q.get("include"));
        String search = q.getOrDefault("search", "");
        // The search string must appear whole, ignoring case, in the title, content or excerpt,
        // whereas WordPress matches each of its words on its own.
        List<JsonElement> found = filter(all, p -> (include.isEmpty() || include.contains(str(p, "id")))
                && !list(q.get("exclude")).contains(str(p, "id"))
                && terms(p, "categories", q.get("categories"), true) && terms(p, "categories", q.get("categories_exclude"), false)
                && terms(p, "tags", q.get("tags"), true) && terms(p, "tags", q.get("tags_exclude"), false)
                && found(p, search));
        // Any orderby outside the handled values sorts by date, and any order other than asc sorts
        // descending, where WordPress rejects such values with 400 rest_invalid_param.
        String orderBy = q.getOrDefault("orderby", "date");
        Comparator<JsonElement> order = orderBy.equals("include")
                ? Comparator.comparingInt(p -> include.indexOf(str(p, "id")))
                : orderBy.equals("id") ? Comparator.comparingLong(p -> Long.parseLong(str(p, "id")))
                : Comparator.comparing(p -> str(p, orderBy.equals("title") ? "title.rendered"
                : orderBy.equals("slug") || orderBy.equals("modified") ? orderBy : "date"));
        found.sort(orderBy.equals("include") || q.getOrDefault("order", "desc").equals("asc") ? order : order.reversed());
        int pages = (found.size() + perPage - 1) / perPage;
        if (page > pages && !found.isEmpty()) {
            wpError(ex, 400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement p : found.subList(Math.min((page - 1) * perPage, found.size()), Math.min(page * perPage, found.size()))) {
            out.add(wpPost(p, embed));
        }
        ex.getResponseHeaders().add("X-WP-Total", String.valueOf(found.size()));
        ex.getResponseHeaders().add("X-WP-TotalPages", String.valueOf(pages));
        send(ex, 200, "application/json", out.toString());
    }

    private static boolean found(JsonElement post, String search) {
        return (str(post, "title.rendered") + " " + str(post, "content.rendered") + " " + str(post, "excerpt.rendered"))
                .toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
    }

    private static JsonObject wpPost(JsonElement p, boolean embed) {
        JsonObject post = p.getAsJsonObject().deepCopy();
        if (!embed) {
            post.remove("_embedded");
        }
        return post;
    }

    private void wpError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        e.add("data", data);
        send(ex, status, "application/json", e.toString());
    }

    private static boolean terms(JsonElement post, String field, String wanted, boolean any) {
        List<String> ids = list(wanted);
        if (ids.isEmpty()) {
            return true;
        }
        for (JsonElement t : post.getAsJsonObject().getAsJsonArray(field)) {
            if (ids.contains(t.getAsString())) {
                return any;
            }
        }
        return !any;
    }

    private void wordpressPage(HttpExchange ex, String site, String slug, Map<String, String> q) throws IOException {
        JsonArray all = wp.has(site) ? wp.getAsJsonObject(site).getAsJsonArray("posts") : new JsonArray();
        if (slug == null && q.containsKey("s")) {
            StringBuilder list = new StringBuilder("<div class=\"search-results\">");
            for (JsonElement e : filter(all, e -> found(e, q.get("s")))) {
                list.append("<article class=\"result\"><a class=\"title\" href=\"").append(str(e, "link")).append("\">")
                        .append(str(e, "title.rendered")).append("</a></article>");
            }
            html(ex, "Search", "", "", list.append("</div>").toString());
            return;
        }
        if ("feed".equals(slug)) {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                    .append(site).append("</title><link>").append(origin(ex)).append("wp/").append(site).append("/</link>");
            for (JsonElement e : all) {
                rss.append("<item><title>").append(esc(str(e, "title.rendered"))).append("</title><link>").append(str(e, "link"))
                        .append("</link><pubDate>").append(str(e, "date")).append("</pubDate><description>")
                        .append(esc(str(e, "excerpt.rendered"))).append("</description></item>");
            }
            send(ex, 200, "application/rss+xml; charset=UTF-8", rss.append("</channel></rss>").toString());
            return;
        }
        for (JsonElement e : all) {
            if (str(e, "id").equals(q.get("p"))) {
                ex.getResponseHeaders().add("Location", str(e, "link"));
                send(ex, 301, "text/plain", "");
                return;
            }
            if (str(e, "slug").equals(slug)) {
                html(ex, str(e, "title.rendered"), "<link rel=\"shortlink\" href=\"" + origin(ex) + "wp/" + site + "/?p="
                        + str(e, "id") + "\">", " class=\"single single-post postid-" + str(e, "id") + "\"", str(e, "content.rendered"));
                return;
            }
        }
        send(ex, 404, "text/plain", "Not Found");
    }

    /** The scheme and host the request was sent to, as its site's own links name it. */
    private static String origin(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private void html(HttpExchange ex, String title, String head, String bodyAttrs, String content) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title>" + head + "</head><body" + bodyAttrs + "><article class=\"post\"><h1 class=\"entry-title\">"
                + title + "</h1><div class=\"entry-content\">" + content + "</div></article></body></html>");
    }

    private void blogger(HttpExchange ex, String blogId, String sub, Map<String, String> q) throws IOException {
        // Only the key parameter counts as credentials, so a request carrying just an OAuth
        // Authorization header is refused, whereas Google's APIs accept an OAuth token in place of
        // a key.
        if (!blogger.has(blogId) || q.getOrDefault("key", "").isEmpty()) {
            googleError(ex, blogger.has(blogId) ? 403 : 404, blogger.has(blogId) ? "forbidden" : "notFound");
            return;
        }
        JsonArray all = posts(blogger, blogId);
        boolean bodies = !"false".equals(q.get("fetchBodies"));
        if (sub != null && !sub.equals("search")) {
            for (JsonElement p : all) {
                if (sub.equals("bypath") ? q.getOrDefault("path", "").equals(URI.create(str(p, "url")).getPath())
                        : str(p, "id").equals(sub)) {
                    send(ex, 200, "application/json", blogPost(p, bodies).toString());
                    return;
                }
            }
            googleError(ex, 404, "notFound");
            return;
        }
        String words = sub == null ? "" : q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JsonElement> found = filter(all, p -> terms(p, "labels", q.get("labels"), true)
                && (str(p, "title") + " " + str(p, "content")).toLowerCase(Locale.ROOT).contains(words));
        String key = "updated".equals(q.get("orderBy")) ? "updated" : "published";
        found.sort(Comparator.comparing((JsonElement p) -> str(p, key)).reversed());
        JsonObject out = page(ex, found, integer(q.get("maxResults"), 10), q.get("pageToken"), 500, p -> blogPost(p, bodies));
        if (out != null) {
            out.addProperty("kind", "blogger#postList");
            send(ex, 200, "application/json", out.toString());
        }
    }

    private static JsonObject blogPost(JsonElement p, boolean bodies) {
        JsonObject post = p.getAsJsonObject().deepCopy();
        if (!bodies) {
            post.remove("content");
        }
        return post;
    }

    private void youtube(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        // As with Blogger, an Authorization header does not stand in for key here, though the
        // YouTube Data API accepts an OAuth token without a key.
        if (q.getOrDefault("key", "").isEmpty()) {
            googleError(ex, 403, "forbidden");
            return;
        }
        // The part parameter is ignored and every item comes whole, where the YouTube Data API
        // requires part and returns only the parts it names.
        List<String> ids = list(q.get("id"));
        JsonArray source = youtube.getAsJsonArray(kind.equals("search") ? "videos" : kind.equals("playlistItems") ? "playlistItems" : kind);
        List<JsonElement> found = filter(source, e -> ids.contains(str(e, "id")));
        if (kind.equals("videos") || kind.equals("channels") || kind.equals("playlists")) {
            found.sort(Comparator.comparingInt(e -> ids.indexOf(str(e, "id"))));
            JsonObject out = new JsonObject();
            out.addProperty("kind", "youtube#" + kind.replaceAll("s$", "") + "ListResponse");
            JsonArray items = new JsonArray();
            found.forEach(items::add);
            out.add("items", items);
            send(ex, 200, "application/json", out.toString());
            return;
        }
        if (kind.equals("playlistItems")) {
            found = filter(source, e -> str(e, "snippet.playlistId").equals(q.get("playlistId")));
            found.sort(Comparator.comparingInt(e -> Integer.parseInt(str(e, "snippet.position"))));
        } else {
            // Every word of q must appear in the title or description, only videos are found, and
            // without order=date the data file's order is kept, whereas YouTube search also finds
            // channels and playlists and ranks by relevance by default.
            String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+");
            found = filter(source, e -> {
                String t = (str(e, "snippet.title") + " " + str(e, "snippet.description")).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (!t.contains(w)) {
                        return false;
                    }
                }
                return !q.containsKey("channelId") || str(e, "snippet.channelId").equals(q.get("channelId"));
            });
            if ("date".equals(q.get("order"))) {
                found.sort(Comparator.comparing((JsonElement e) -> str(e, "snippet.publishedAt")).reversed());
            }
        }
        JsonObject out = page(ex, found, integer(q.get("maxResults"), 5), q.get("pageToken"), 50, e -> {
            if (!kind.equals("search")) {
                return e;
            }
            JsonObject r = new JsonObject();
            r.addProperty("kind", "youtube#searchResult");
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", str(e, "id"));
            r.add("id", id);
            r.add("snippet", e.getAsJsonObject().get("snippet"));
            return r;
        });
        if (out != null) {
            out.addProperty("kind", "youtube#" + (kind.equals("search") ? "searchListResponse" : "playlistItemListResponse"));
            send(ex, 200, "application/json", out.toString());
        }
    }

    /** One page of items after pageToken (an encoded offset), with nextPageToken when more follow. */
    private JsonObject page(HttpExchange ex, List<JsonElement> all, int max, String token,
                            int limit, java.util.function.Function<JsonElement, JsonElement> map) throws IOException {
        int from;
        try {
            from = token == null || token.isEmpty() ? 0
                    : Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).substring(1));
        } catch (RuntimeException e) {
            from = -1;
        }
        if (from < 0 || from > all.size() || max < 0 || max > limit) {
            googleError(ex, 400, from < 0 || from > all.size() ? "invalidPageToken" : "invalidParameter");
            return null;
        }
        JsonObject out = new JsonObject();
        JsonArray items = new JsonArray();
        int to = Math.min(from + max, all.size());
        all.subList(from, to).forEach(e -> items.add(map.apply(e)));
        if (to < all.size()) {
            out.addProperty("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(("o" + to).getBytes(StandardCharsets.UTF_8)));
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", all.size());
        info.addProperty("resultsPerPage", max);
        out.add("pageInfo", info);
        out.add("items", items);
        return out;
    }

    private void googleError(HttpExchange ex, int status, String reason) throws IOException {
        send(ex, status, "application/json", "{\"error\":{\"code\":" + status + ",\"message\":\"" + reason
                + "\",\"errors\":[{\"reason\":\"" + reason + "\"}]}}");
    }

    private void token(HttpExchange ex, Map<String, String> form, boolean plain) throws IOException {
        JsonObject client = obj(files, "clients", form.get("client_id"));
        if (client == null || !plain && !str(client, "secret").equals(form.get("client_secret"))) {
            send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        // Each token stays valid for as long as the server runs, although the answer reports
        // expires_in as 3600 seconds, where a real OAuth server stops accepting it after that.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, form.get("client_id"));
        send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    /** A request without Authorization is a public link; one with it must carry a token issued here. */
    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null || auth.isEmpty() || tokens.containsKey(auth.replaceFirst("^Bearer ", ""));
    }

    private void file(HttpExchange ex, String kind, String name) throws IOException {
        String id = name.replaceAll("\\.json$", "");
        JsonObject f = obj(files, "items", id);
        if (kind.equals("onedrive/items") && f != null) {
            if (!authorized(ex)) {
                send(ex, 401, "application/json", "{\"error\":{\"code\":\"unauthenticated\"}}");
                return;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", str(f, "name"));
            // These download URLs need no token and never lapse, whereas the downloadUrl from
            // Microsoft Graph is pre-authenticated and valid only for a short time.
            item.addProperty("@microsoft.graph.downloadUrl", base + "media/" + str(f, "file"));
            item.addProperty("downloadUrl", base + "media/" + str(f, "file"));
            JsonObject type = new JsonObject();
            type.addProperty("mimeType", str(f, "mimeType"));
            item.add("file", type);
            send(ex, 200, "application/json", item.toString());
        } else if (kind.equals("download") && f != null) {
            html(ex, str(f, "name"), "", "", "<a id=\"downloadButton\" href=\"/media/" + str(f, "file") + "\">Download</a>");
        } else if (kind.equals("subtitles") && files.getAsJsonObject("subtitles").has(id)) {
            send(ex, 200, "application/json", files.getAsJsonObject("subtitles").get(id).toString());
        } else if (kind.startsWith("suggest/")) {
            JsonArray d = new JsonArray();
            for (JsonElement t : filter(files.getAsJsonArray("titles"), t -> str(t, "l").toLowerCase(Locale.ROOT)
                    .replaceAll("[\\s\\-—]+", "_").replaceAll("\\W", "").startsWith(id))) {
                d.add(t);
            }
            send(ex, 200, "application/json", "{\"d\":" + d + "}");
        } else if ((kind.equals("media") || kind.equals("pages")) && Files.isRegularFile(dir.resolve(kind).resolve(name))) {
            send(ex, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".vtt") ? "text/vtt" : "video/mp4",
                    Files.readAllBytes(dir.resolve(kind).resolve(name)));
        } else {
            send(ex, 404, "text/plain", "Not Found");
        }
    }

    private static List<String> suggestions(JsonArray items, String field, String prefix) {
        List<String> out = new ArrayList<>();
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        for (JsonElement e : items) {
            String t = str(e, field).toLowerCase(Locale.ROOT);
            if (!p.isEmpty() && t.contains(p) && out.size() < 10) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<JsonElement> filter(JsonArray all, Predicate<JsonElement> keep) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : all) {
            if (keep.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray posts(JsonObject blogs, String blogId) {
        return blogs.has(blogId) ? blogs.getAsJsonObject(blogId).getAsJsonArray("posts") : new JsonArray();
    }

    private static JsonObject obj(JsonObject root, String table, String key) {
        return key != null && root.getAsJsonObject(table).has(key) ? root.getAsJsonObject(table).getAsJsonObject(key) : null;
    }

    /** The string at a dotted path ("title.rendered"), or "" when absent. */
    private static String str(JsonElement e, String path) {
        for (String k : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) {
                return "";
            }
            e = e.getAsJsonObject().get(k);
        }
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static int integer(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                out.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** A POST body, url-encoded or multipart/form-data. */
    private static Map<String, String> body(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!type.startsWith("multipart/")) {
            return form(body);
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (String part : body.split("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$", Pattern.DOTALL).matcher(part);
            if (m.find()) {
                out.put(m.group(1), m.group(2));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
