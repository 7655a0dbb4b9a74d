package com.jalnenex.app.model.feed;

import java.util.List;

import td.b_2;

public class DefaultsFeed {
    @b_2("id")
    public String id;
    @b_2("name")
    public String name;
    /**
     * The underscore is needed because native is a reserved Java keyword.
     */
    @b_2("native")
    public String _native;
    @b_2("categories")
    public List<Category> categories = null;
}
