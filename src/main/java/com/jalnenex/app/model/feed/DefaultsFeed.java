/*
 * Gson model for one named feed set with an id and a Category list, so the tree runs DefaultsFeed,
 * then Category, then Feed.
 */
package com.jalnenex.app.model.feed;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DefaultsFeed {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /**
     * native is a Java keyword, so the field is named _native and mapped back to "native" by its
     * annotation.
     */
    @SerializedName("native")
    public String _native;
    @SerializedName("categories")
    public List<Category> categories = null;
}
