/*
 * Gson model for one feed entry. It holds a name, a feed url and a web address, eight boolean
 * flags, and the googleBlogId, maxResults and orderBy settings; it is nested in Category.feeds.
 */
package com.jalnenex.app.model.feed;

import com.google.gson.annotations.SerializedName;

public class Feed {
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("web")
    public String web;
    /**
     * Gson sets every boolean here to false when its key is missing from the JSON.
     */
    @SerializedName("isNotify")
    public boolean isNotify;
    @SerializedName("isFetch")
    public boolean isFetch;
    @SerializedName("isOpenInBrowser")
    public boolean isOpenInBrowser;
    @SerializedName("isVisitWeb")
    public boolean isVisitWeb;
    @SerializedName("isHidden")
    public boolean isHidden;
    @SerializedName("isShowInHome")
    public boolean isShowInHome;
    @SerializedName("isSearch")
    public boolean isSearch;
    @SerializedName("isJson")
    public boolean isJson;
    @SerializedName("googleBlogId")
    public String googleBlogId;
    /**
     * maxResults is a plain int, so a missing key reads as 0.
     */
    @SerializedName("maxResults")
    public int maxResults;
    @SerializedName("orderBy")
    public String orderBy;
}
