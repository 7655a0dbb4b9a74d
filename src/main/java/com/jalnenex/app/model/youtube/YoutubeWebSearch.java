package com.jalnenex.app.model.youtube;

import java.util.ArrayList;
import java.util.List;

import json.JsonName;

@SuppressWarnings("SpellCheckingInspection")
public class YoutubeWebSearch {

    @JsonName("search_url")
    public String searchUrl;

    /**
     * Explicit null here is the same as the default, so absent lists must be null-checked.
     */
    @JsonName("headers")
    public ArrayList<String> headers = null;

    @JsonName("replace_chars")
    public List<String> replaceChars = null;

    /**
     * Starts empty rather than null, unlike the other String fields in this class.
     */
    @JsonName("replace_space")
    public String replaceSpace = "";

    @JsonName("root")
    public String root;

    @JsonName("base_url")
    public String baseUrl;

    @JsonName("list")
    public String list;

    @JsonName("metadata")
    public String metadata;

    @JsonName("channel")
    public String channel;

    @JsonName("date")
    public String date;

    @JsonName("url")
    public String url;

    @JsonName("views")
    public String views;

    @JsonName("title")
    public String title;

    @JsonName("duration")
    public String duration;
}
