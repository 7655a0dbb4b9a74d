/*
 * Gson model for a JSON-LD object describing a title: type, url, name, image, genre list, content
 * rating, date, keywords, description, nested rating and duration.
 */
package com.jalnenex.app.model.imdb;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class IMDbJson {
    @SerializedName("@type")
    public String type;
    @SerializedName("url")
    public String url;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("genre")
    public List<String> genre = null;
    @SerializedName("contentRating")
    public String contentRating;
    @SerializedName("datePublished")
    public String datePublished;
    @SerializedName("keywords")
    public String keywords;
    @SerializedName("description")
    public String description;
    @SerializedName("aggregateRating")
    public AggregateRating aggregateRating;
    /**
     * duration and datePublished stay raw strings; this model parses neither of them.
     */
    @SerializedName("duration")
    public String duration;
}
