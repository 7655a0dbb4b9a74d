package com.jalnenex.app.model.imdb;

import java.util.List;

import td.b_2;

public class IMDbJson {
    @b_2("@type")
    public String type;
    @b_2("url")
    public String url;
    @b_2("name")
    public String name;
    @b_2("image")
    public String image;
    /**
     * genre is a list, while keywords stays one String.
     */
    @b_2("genre")
    public List<String> genre = null;
    @b_2("contentRating")
    public String contentRating;
    @b_2("datePublished")
    public String datePublished;
    @b_2("keywords")
    public String keywords;
    @b_2("description")
    public String description;
    @b_2("aggregateRating")
    public AggregateRating aggregateRating;
    @b_2("duration")
    public String duration;
}
