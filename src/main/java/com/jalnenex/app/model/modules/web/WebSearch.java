package com.jalnenex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A module's web search (remote config mub_web_search_json / muv_web_search_json): the sites to search. */
public final class WebSearch {
    @SerializedName("sources")
    public List<Source> sources;
}
