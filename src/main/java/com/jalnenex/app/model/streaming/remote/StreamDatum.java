package com.jalnenex.app.model.streaming.remote;

import com.jalnenex.app.model.streaming.replace.ReplaceUrl;

import java.util.ArrayList;
import java.util.List;

import json.JsonName;

/**
 * One stream entry read from JSON. Fields use boxed types, so each can be null as well as false or
 * zero, and every field starts as null except isLoadWithIFrameYT.
 */
public class StreamDatum {

    @JsonName("url")
    public String url;

    @JsonName("urls")
    public List<String> urls;

    @JsonName("player")
    public String player;

    @JsonName("mime_type")
    public String mimeType;

    @JsonName("drm_scheme")
    public String drmScheme;

    @JsonName("drm_license_url")
    public String drmLicenseUrl;

    @JsonName("drm_license_request_headers")
    public List<String> drmLicenseRequestHeaders;

    /**
     * headers, wvHeaders and headerKeys are declared as ArrayList, not List, so whatever fills
     * them must supply that concrete type.
     */
    @JsonName("headers")
    public ArrayList<String> headers;

    @JsonName("is_hide")
    public Boolean isHide;

    @JsonName("fb_id")
    public String fbId;

    @JsonName("position")
    public Integer position;

    @JsonName("external_browser_urls")
    public List<String> externalBrowserUrls;

    @JsonName("is_jsoup")
    public Boolean isJsoup;

    @JsonName("use_fullscreen_wv_container")
    public Boolean useFsWvContainer;

    @JsonName("is_wv_css")
    public Boolean isWvCss;

    @JsonName("base_url")
    public String baseUrl;

    @JsonName("url_contains")
    public List<String> urlContains;


    @JsonName("accept_urls")
    public List<String> acceptUrls;

    @JsonName("refresh_delay_ms")
    public Integer refreshDelayMs;

    @JsonName("ua_prefix")
    public String uaPrefix;

    @JsonName("ua_suffix")
    public String uaSuffix;

    @JsonName("disallow_urls")
    public List<String> disallowUrls;

    @JsonName("disallow_img_urls")
    public List<String> disallowImgUrls;

    @JsonName("wv_headers")
    public ArrayList<String> wvHeaders;

    @JsonName("wv_js")
    public List<String> wvJs;

    @JsonName("wv_js_on_pf")
    public List<String> wvJsOnPf;

    @JsonName("wv_css_remove")
    public List<String> wvCssRemove;

    @JsonName("wv_css_query")
    public List<String> wvCssQuery;

    @JsonName("wv_h_css_remove")
    public List<String> wvHCssRemove;

    @JsonName("is_auto_play")
    public Boolean isAutoPlay;

    @JsonName("is_repeat_auto_play")
    public Boolean isRepeatAutoPlay;

    @JsonName("sid")
    public String sid;

    @JsonName("is_load_with_iframe")
    public Boolean isLoadWithIFrame;

    /**
     * This is the only field with an initial value. It stays true unless the JSON sets it
     * otherwise.
     */
    @JsonName("is_load_with_iframe_yt")
    public Boolean isLoadWithIFrameYT = true;

    /**
     * Each entry is a target/replacement pair, the same type that ReplaceUrls holds.
     */
    @JsonName("replace_urls")
    public List<ReplaceUrl> replaceUrls;

    @JsonName("override_urls")
    public List<String> overrideUrls;

    @JsonName("un_override_urls")
    public List<String> unOverrideUrls;

    @JsonName("wv_bg_color")
    public String wvBgColor;

    @JsonName("wv_bg_color_error")
    public String wvBgColorError;

    @JsonName("is_wv_autoload_images")
    public Boolean isWvAutoLoadImages;

    @JsonName("wv_header_html")
    public List<String> wvHeaderHtml;

    @JsonName("wv_mime_type")
    public String wvMimeType;

    @JsonName("is_iframe_override")
    public Boolean isIFrameOverride;

    @JsonName("auto_play_delay_ms")
    public Integer autoPlayDelayMs;

    @JsonName("is_jsoup_override")
    public Boolean isJsoupOverride;

    @JsonName("header_keys")
    public ArrayList<String> headerKeys;
}
