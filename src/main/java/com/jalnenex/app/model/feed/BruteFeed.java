/*
 * Gson model for one feed source: a URL, a CSS query for selecting elements, a remove string, a
 * URL protocol and URL strings to remove.
 */
package com.jalnenex.app.model.feed;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BruteFeed {
    @SerializedName("remove")
    public String remove;
    @SerializedName("cssQuery")
    public String cssQuery;
    @SerializedName("url")
    public String url;
    @SerializedName("urlProtocol")
    public String urlProtocol;
    /**
     * urlRemove stays null when its key is absent.
     */
    @SerializedName("urlRemove")
    public ArrayList<String> urlRemove = null;
}
