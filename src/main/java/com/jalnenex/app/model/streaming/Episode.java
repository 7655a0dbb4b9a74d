package com.jalnenex.app.model.streaming;

/** An episode scraped from a web player page. */
public class Episode {
    public String title;
    public String url;
}
