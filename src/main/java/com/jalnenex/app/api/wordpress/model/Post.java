/*
 * Gson model of a WordPress REST v2 post: title and content arrive as objects whose rendered field
 * holds the HTML, and categories and tags arrive as numeric term ids.
 */
package com.jalnenex.app.api.wordpress.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One WordPress REST v2 post, with the featured image from "_embed".
 */
public class Post {
    @SerializedName("id")
    public long id;
    @SerializedName("date")
    public String date;
    @SerializedName("link")
    public String link;
    @SerializedName("title")
    public Rendered title;
    @SerializedName("content")
    public Rendered content;
    @SerializedName("categories")
    public List<Long> categories;
    @SerializedName("tags")
    public List<Long> tags;
    @SerializedName("_embedded")
    public Embedded embedded;

    public static class Rendered {
        @SerializedName("rendered")
        public String rendered;
    }

    public static class Embedded {
        /**
         * The key contains a colon, so it is mapped by name; the list stays null when the response
         * carries no embedded media.
         */
        @SerializedName("wp:featuredmedia")
        public List<Media> featuredMedia;
    }

    public static class Media {
        @SerializedName("source_url")
        public String sourceUrl;
    }
}
