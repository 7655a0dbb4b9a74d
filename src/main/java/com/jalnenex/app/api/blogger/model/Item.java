/*
 * Gson model of one Blogger v3 post; keys absent from the JSON leave their fields null.
 */
package com.jalnenex.app.api.blogger.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One Blogger v3 post.
 */
public class Item {
    @SerializedName("id")
    public String id;
    @SerializedName("published")
    public String published;
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("labels")
    public List<String> labels;
    @SerializedName("images")
    public List<Image> images;

    /**
     * The images list arrives because the requests ask for fetchImages=true; only each image's url
     * is kept.
     */
    public static class Image {
        @SerializedName("url")
        public String url;
    }
}
