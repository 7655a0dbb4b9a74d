package com.jalnenex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One site of a web search: its search page (searchUrl with %s for the query, loaded in a web view
 * when isSearchWithWebView), how the query is written into it, and the CSS selectors that read the
 * results from the page, each result becoming a post from the streamData template.
 */
public class Source {
    @SerializedName("search_url")
    public String searchUrl;

    @SerializedName("is_search_with_webview")
    public boolean isSearchWithWebView;

    @SerializedName("headers")
    public ArrayList<String> headers;

    @SerializedName("remove_chars")
    public List<String> removeChars;

    @SerializedName("replace_space")
    public String replaceSpace;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("traffic_url")
    public String trafficUrl;

    @SerializedName("root")
    public String root;

    @SerializedName("list")
    public String list;

    @SerializedName("title")
    public String title;

    @SerializedName("year")
    public String year;

    @SerializedName("url")
    public String url;

    @SerializedName("thumb")
    public String thumb;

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
}
