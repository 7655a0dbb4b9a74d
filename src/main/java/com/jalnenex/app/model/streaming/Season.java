package com.jalnenex.app.model.streaming;

import java.util.List;

/** A season scraped from a web player page, with its episodes. */
public class Season {
    public String sid;
    public String title;
    public String url;
    public List<Episode> episodes;
}
