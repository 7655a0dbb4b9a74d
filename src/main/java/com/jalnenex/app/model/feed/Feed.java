package com.jalnenex.app.model.feed;

import td.b_2;

public class Feed {
    @b_2("name")
    public String name;
    @b_2("url")
    public String url;
    @b_2("web")
    public String web;
    /**
     * All eight flags default to false when never assigned.
     */
    @b_2("isNotify")
    public boolean isNotify;
    @b_2("isFetch")
    public boolean isFetch;
    @b_2("isOpenInBrowser")
    public boolean isOpenInBrowser;
    @b_2("isVisitWeb")
    public boolean isVisitWeb;
    @b_2("isHidden")
    public boolean isHidden;
    @b_2("isShowInHome")
    public boolean isShowInHome;
    @b_2("isSearch")
    public boolean isSearch;
    @b_2("isJson")
    public boolean isJson;
    @b_2("googleBlogId")
    public String googleBlogId;
    /**
     * maxResults defaults to 0 when never assigned, not to a positive count.
     */
    @b_2("maxResults")
    public int maxResults;
    @b_2("orderBy")
    public String orderBy;
}
