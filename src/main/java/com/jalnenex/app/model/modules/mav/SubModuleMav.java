package com.jalnenex.app.model.modules.mav;

import java.util.List;

import td.b_2;

public class SubModuleMav {
    @b_2("url")
    public String url;
    @b_2("googleBlogId")
    public String googleBlogId;
    @b_2("include")
    public String include;
    @b_2("exclude")
    public String exclude;
    /**
     * postPerPage and relatedPerPage default to 0 when never assigned.
     */
    @b_2("postPerPage")
    public int postPerPage;
    @b_2("relatedPerPage")
    public int relatedPerPage;
    @b_2("searchOrderBy")
    public String searchOrderBy;
    @b_2("relatedOrderBy")
    public String relatedOrderBy;
    /**
     * Null until assigned, not an empty list.
     */
    @b_2("categories")
    public List<MavCategory> categories = null;
}
