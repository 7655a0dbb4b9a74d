/*
 * Response of the free-text search calls: one page of hits and the next-page token, null when the
 * response has none.
 */
package com.jalnenex.app.api.youtube.model.search;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class YoutubeSearch {

    @SerializedName("items")
    public List<SearchItem> items = null;
    @SerializedName("nextPageToken")
    public String nextPageToken;

}
