/*
 * Gson model of settings for a web search: a search URL, header strings, characters to replace and
 * a space replacement, plus string fields read from the root, base_url, list, metadata, channel,
 * date, url, views, title and duration keys.
 */
package com.jalnenex.app.model.youtube;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("SpellCheckingInspection")
public class YoutubeWebSearch {

    @SerializedName("search_url")
    public String searchUrl;

    @SerializedName("headers")
    public ArrayList<String> headers = null;

    @SerializedName("replace_chars")
    public List<String> replaceChars = null;

    /**
     * Stays the empty string when the JSON has no replace_space key, because Gson keeps field
     * initializers set by the no-argument constructor.
     */
    @SerializedName("replace_space")
    public String replaceSpace = "";

    @SerializedName("root")
    public String root;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("list")
    public String list;

    @SerializedName("metadata")
    public String metadata;

    @SerializedName("channel")
    public String channel;

    @SerializedName("date")
    public String date;

    @SerializedName("url")
    public String url;

    @SerializedName("views")
    public String views;

    @SerializedName("title")
    public String title;

    @SerializedName("duration")
    public String duration;
}
