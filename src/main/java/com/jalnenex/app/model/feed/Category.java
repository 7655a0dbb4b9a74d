package com.jalnenex.app.model.feed;

import java.util.List;

import td.b_2;

public class Category {
    @b_2("title")
    public String title;
    /**
     * Null until assigned; Feed here is feed.Feed from this package.
     */
    @b_2("feeds")
    public List<Feed> feeds = null;
    @b_2("isExpanded")
    public boolean isExpanded;
}
