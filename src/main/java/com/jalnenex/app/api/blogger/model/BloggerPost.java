package com.jalnenex.app.api.blogger.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of Blogger v3 posts.
 */
public class BloggerPost {
    @SerializedName("items")
    public List<Item> items;
    @SerializedName("nextPageToken")
    public String nextPageToken;
}
