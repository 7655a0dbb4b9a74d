/*
 * Gson binds each field below to the JSON key named in its @SerializedName, so the Java field
 * names play no part in parsing, while a changed annotation value stops that key from being read.
 * A key missing from the JSON leaves its string or list null and its boolean false, so readers
 * should null-check before use.
 */
package com.jalnenex.app.model.streaming;

import com.jalnenex.app.model.streaming.subtitles.Subtitle;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/** A post's stream_data: what it is, its servers and subtitles, and the URL rules of its web views. */
public class StreamData {

    @SerializedName("title")
    public String title;

    @SerializedName("duration")
    public String duration;

    @SerializedName("module")
    public String module;

    @SerializedName("format")
    public String format;

    @SerializedName("db_id")
    public String dbId;

    @SerializedName("poster")
    public String poster;

    @SerializedName("thumb")
    public String thumb;

    @SerializedName("thumb_alt")
    public String thumbAlt;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("description")
    public String description;

    @SerializedName("is_tam")
    public boolean isTam;

    @SerializedName("is_media_requires_user_gesture")
    public boolean isMediaRequiresUserGesture;

    /**
     * Null when the JSON has no misc object, so check it before reading its flags.
     */
    @SerializedName("misc")
    public Misc misc;

    /**
     * servers, subtitles and each URL list below stay null, not empty, when their key is absent.
     */
    @SerializedName("servers")
    public List<Server> servers;

    @SerializedName("subtitles")
    public List<Subtitle> subtitles;

    @SerializedName("subtitles_urls")
    public List<String> subtitlesUrls;

    @SerializedName("accept_urls")
    public List<String> acceptUrls;

    @SerializedName("disallow_urls")
    public List<String> disallowUrls;

    @SerializedName("disallow_img_urls")
    public List<String> disallowImgUrls;

    @SerializedName("override_urls")
    public List<String> overrideUrls;

    @SerializedName("un_override_urls")
    public List<String> unOverrideUrls;

    @SerializedName("external_browser_urls")
    public List<String> externalBrowserUrls;

    public static class Misc {

        @SerializedName("premium")
        public boolean premium;

        @SerializedName("hide_rewarded_button")
        public boolean hideRewardedButton;
    }
}
