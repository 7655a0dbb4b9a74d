package com.jalnenex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A module's web-search setting (remote config muv_web_search_json / mub_web_search_json): its sites. */
public class WebSearch {
    @SerializedName("sources")
    public List<Source> sources;
}
