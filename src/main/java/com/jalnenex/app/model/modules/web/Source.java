package com.jalnenex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One searched site: its search URL (a format pattern for the query), how the query is prepared,
 * and the CSS queries that pick the results and their fields from the page.
 */
public final class Source {
    @SerializedName("search_url")
    public String searchUrl;
    @SerializedName("is_search_with_webview")
    public boolean isSearchWithWebView;
    @SerializedName("base_url")
    public String baseUrl;
    @SerializedName("headers")
    public ArrayList<String> headers;
    @SerializedName("remove_chars")
    public List<String> removeChars;
    @SerializedName("replace_space")
    public String replaceSpace;
    @SerializedName("root")
    public String root;
    @SerializedName("list")
    public String list;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("year")
    public String year;
    @SerializedName("quality")
    public String quality;
    @SerializedName("type")
    public String type;
    @SerializedName("type_tam")
    public String typeTam;
    @SerializedName("content")
    public String content;
    @SerializedName("stream_data")
    public String streamData;
    @SerializedName("traffic_url")
    public String trafficUrl;
}
