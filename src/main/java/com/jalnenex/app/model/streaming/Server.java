/*
 * Holds one entry of a post's stream data as Gson reads it. It names where the stream is, by url
 * or urls, which player and mime type take it, and its DRM license settings. Then comes a large
 * set of web view controls: user agent parts, headers, URL allow, block and override lists,
 * injected script and CSS, background colors and autoplay timing. The remaining css and attr
 * fields name page selectors and attributes for a thumbnail, page URL, details, and the server,
 * season and episode lists.
 */
package com.jalnenex.app.model.streaming;

import com.jalnenex.app.model.streaming.replace.ReplaceUrl;
import com.jalnenex.app.model.streaming.replace.ServerName;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One stream server of a post's stream_data. Flags and numbers missing from the JSON read as false
 * or zero, except isLoadWithIFrameYT, which starts as true.
 */
public class Server {

    @SerializedName("url")
    public String url;

    /**
     * Lists, like strings, stay null when their key is absent rather than empty, so each must be
     * null-checked before use.
     */
    @SerializedName("urls")
    public List<String> urls;

    @SerializedName("player")
    public String player;

    @SerializedName("mime_type")
    public String mimeType;

    /**
     * drm_scheme, drm_license_url and drm_license_request_headers belong together; a server whose
     * JSON omits them leaves all three null.
     */
    @SerializedName("drm_scheme")
    public String drmScheme;

    @SerializedName("drm_license_url")
    public String drmLicenseUrl;

    @SerializedName("drm_license_request_headers")
    public List<String> drmLicenseRequestHeaders;

    /**
     * headers, wvHeaders and headerKeys are declared as ArrayList, not List, so whatever fills
     * them must supply that concrete type.
     */
    @SerializedName("headers")
    public ArrayList<String> headers;

    /**
     * Booleans read false when absent, the Java default, so a JSON entry lists only the flags it
     * turns on; is_load_with_iframe_yt is the one exception.
     */
    @SerializedName("is_hide")
    public boolean isHide;

    @SerializedName("fb_id")
    public String fbId;

    /**
     * An absent position reads 0, so entries without one tie with any entry at 0.
     */
    @SerializedName("position")
    public int position;

    @SerializedName("external_browser_urls")
    public List<String> externalBrowserUrls;

    @SerializedName("is_jsoup")
    public boolean isJsoup;

    @SerializedName("use_fullscreen_wv_container")
    public boolean useFsWvContainer;

    @SerializedName("is_wv_css")
    public boolean isWvCss;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("url_contains")
    public List<String> urlContains;


    @SerializedName("accept_urls")
    public List<String> acceptUrls;

    /**
     * Delay units come from the key: refresh_delay_ms and auto_play_delay_ms are milliseconds,
     * while check_elements_delay_seconds and season_delay_seconds are seconds. Two seconds is 2000
     * here but 2 there, and all read 0 when absent.
     */
    @SerializedName("refresh_delay_ms")
    public int refreshDelayMs;

    @SerializedName("user_agent")
    public String userAgent;

    @SerializedName("ua_prefix")
    public String uaPrefix;

    @SerializedName("ua_suffix")
    public String uaSuffix;

    @SerializedName("disallow_urls")
    public List<String> disallowUrls;

    @SerializedName("disallow_img_urls")
    public List<String> disallowImgUrls;

    @SerializedName("wv_headers")
    public ArrayList<String> wvHeaders;

    @SerializedName("wv_js")
    public List<String> wvJs;

    @SerializedName("wv_js_on_pf")
    public List<String> wvJsOnPf;

    @SerializedName("wv_css_remove")
    public List<String> wvCssRemove;

    @SerializedName("wv_css_query")
    public List<String> wvCssQuery;

    @SerializedName("wv_h_css_remove")
    public List<String> wvHCssRemove;

    @SerializedName("is_auto_play")
    public boolean isAutoPlay;

    @SerializedName("is_repeat_auto_play")
    public boolean isRepeatAutoPlay;

    @SerializedName("sid")
    public String sid;

    @SerializedName("is_load_with_iframe")
    public boolean isLoadWithIFrame;

    /**
     * Gson creates Server through its no-argument constructor, so this initializer survives a
     * missing key, while an explicit false in the JSON overrides it.
     */
    @SerializedName("is_load_with_iframe_yt")
    public boolean isLoadWithIFrameYT = true;

    /**
     * Each entry is a target/replacement pair, the same type that ReplaceUrls holds.
     */
    @SerializedName("replace_urls")
    public List<ReplaceUrl> replaceUrls;

    @SerializedName("override_urls")
    public List<String> overrideUrls;

    @SerializedName("un_override_urls")
    public List<String> unOverrideUrls;

    @SerializedName("wv_bg_color")
    public String wvBgColor;

    @SerializedName("wv_bg_color_error")
    public String wvBgColorError;

    @SerializedName("is_wv_autoload_images")
    public boolean isWvAutoLoadImages;

    @SerializedName("wv_header_html")
    public List<String> wvHeaderHtml;

    @SerializedName("wv_mime_type")
    public String wvMimeType;

    @SerializedName("is_iframe_override")
    public boolean isIFrameOverride;

    @SerializedName("auto_play_delay_ms")
    public int autoPlayDelayMs;

    @SerializedName("is_jsoup_override")
    public boolean isJsoupOverride;

    @SerializedName("header_keys")
    public ArrayList<String> headerKeys;

    @SerializedName("title")
    public String title;

    @SerializedName("has_subtitles")
    public boolean hasSubtitles;

    @SerializedName("is_load_with_iframe_server")
    public boolean isLoadWithIFrameServer;

    @SerializedName("wv_js_server")
    public List<String> wvJsServer;

    @SerializedName("wv_js_season")
    public List<String> wvJsSeason;

    /**
     * Entries use the ServerName type of the replace package, next to the ReplaceUrl pairs above.
     */
    @SerializedName("server_names")
    public List<ServerName> serverNames;

    @SerializedName("check_elements_css")
    public String checkElementsCss;

    @SerializedName("check_elements_delay_seconds")
    public int checkElementsDelaySeconds;

    @SerializedName("season_delay_seconds")
    public int seasonDelaySeconds;

    /**
     * Thumbnail and page URL each pair a selector with an attribute name; description, duration,
     * released, genre, director and cast give a selector only.
     */
    @SerializedName("thumb_url_css")
    public String thumbUrlCss;

    @SerializedName("thumb_url_attr")
    public String thumbUrlAttr;

    @SerializedName("page_url_css")
    public String pageUrlCss;

    @SerializedName("page_url_attr")
    public String pageUrlAttr;

    @SerializedName("description_css")
    public String descriptionCss;

    @SerializedName("duration_css")
    public String durationCss;

    @SerializedName("released_css")
    public String releasedCss;

    @SerializedName("genre_css")
    public String genreCss;

    @SerializedName("director_css")
    public String directorCss;

    @SerializedName("cast_css")
    public String castCss;

    /**
     * Servers, seasons and episodes follow one pattern: a list selector, an active-item selector,
     * a title selector and an attribute name. Servers add server_attr_alt and seasons add
     * season_id_attr.
     */
    @SerializedName("servers_css")
    public String serversCss;

    @SerializedName("servers_active_css")
    public String serversActiveCss;

    @SerializedName("server_title_css")
    public String serverTitleCss;

    @SerializedName("server_attr")
    public String serverAttr;

    @SerializedName("server_attr_alt")
    public String serverAttrAlt;

    @SerializedName("seasons_css")
    public String seasonsCss;

    @SerializedName("season_active_css")
    public String seasonActiveCss;

    @SerializedName("season_title_css")
    public String seasonTitleCss;

    @SerializedName("season_attr")
    public String seasonAttr;

    @SerializedName("season_id_attr")
    public String seasonIdAttr;

    @SerializedName("episodes_css")
    public String episodesCss;

    @SerializedName("episode_active_css")
    public String episodeActiveCss;

    @SerializedName("episode_title_css")
    public String episodeTitleCss;

    @SerializedName("episode_attr")
    public String episodeAttr;
}
