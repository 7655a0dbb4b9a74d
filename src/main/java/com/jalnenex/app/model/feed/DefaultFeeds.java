/*
 * Gson root model: a version string plus the DefaultsFeed entries read from the "defaultsFeeds"
 * key.
 */
package com.jalnenex.app.model.feed;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DefaultFeeds {
    @SerializedName("version")
    public String version;
    @SerializedName("defaultsFeeds")
    public List<DefaultsFeed> defaultFeedList = null;
}
