/*
 * Gson model for a titled group of Feed entries with an isExpanded flag; it is nested inside
 * DefaultsFeed.categories.
 */
package com.jalnenex.app.model.feed;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("title")
    public String title;
    @SerializedName("feeds")
    public List<Feed> feeds = null;
    @SerializedName("isExpanded")
    public boolean isExpanded;
}
