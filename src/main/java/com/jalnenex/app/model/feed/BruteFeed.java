package com.jalnenex.app.model.feed;

import java.util.ArrayList;

import td.b_2;

public class BruteFeed {
    @b_2("remove")
    public String remove;
    @b_2("cssQuery")
    public String cssQuery;
    @b_2("url")
    public String url;
    @b_2("urlProtocol")
    public String urlProtocol;
    /**
     * Null until assigned, not an empty list, so check before iterating.
     */
    @b_2("urlRemove")
    public ArrayList<String> urlRemove = null;
}
