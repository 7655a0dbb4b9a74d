package com.jalnenex.app.model.streaming.remote;

import com.jalnenex.app.model.streaming.replace.ReplaceUrl;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One stream entry read from JSON. Fields use boxed types, so each can be null as well as false or
 * zero, and every field starts as null except isLoadWithIFrameYT.
 */
public class StreamDatum {

    @SerializedName("url")
    public String url;

    @SerializedName("urls")
    public List<String> urls;

    @SerializedName("player")
    public String player;

    @SerializedName("mime_type")
    public String mimeType;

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

    @SerializedName("is_hide")
    public Boolean isHide;

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("position")
    public Integer position;

    @SerializedName("external_browser_urls")
    public List<String> externalBrowserUrls;

    @SerializedName("is_jsoup")
    public Boolean isJsoup;

    @SerializedName("use_fullscreen_wv_container")
    public Boolean useFsWvContainer;

    @SerializedName("is_wv_css")
    public Boolean isWvCss;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("url_contains")
    public List<String> urlContains;


    @SerializedName("accept_urls")
    public List<String> acceptUrls;

    @SerializedName("refresh_delay_ms")
    public Integer refreshDelayMs;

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
    public Boolean isAutoPlay;

    @SerializedName("is_repeat_auto_play")
    public Boolean isRepeatAutoPlay;

    @SerializedName("sid")
    public String sid;

    @SerializedName("is_load_with_iframe")
    public Boolean isLoadWithIFrame;

    /**
     * This is the only field with an initial value. It stays true unless the JSON sets it
     * otherwise.
     */
    @SerializedName("is_load_with_iframe_yt")
    public Boolean isLoadWithIFrameYT = true;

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
    public Boolean isWvAutoLoadImages;

    @SerializedName("wv_header_html")
    public List<String> wvHeaderHtml;

    @SerializedName("wv_mime_type")
    public String wvMimeType;

    @SerializedName("is_iframe_override")
    public Boolean isIFrameOverride;

    @SerializedName("auto_play_delay_ms")
    public Integer autoPlayDelayMs;

    @SerializedName("is_jsoup_override")
    public Boolean isJsoupOverride;

    @SerializedName("header_keys")
    public ArrayList<String> headerKeys;
}
