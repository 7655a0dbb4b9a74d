package com.jalnenex.app.model.modules.mic;

import java.util.List;

import td.b_2;

/**
 * Same fields as SubModuleMav plus version, but categories hold MicCategory.
 */
public class ModuleMic {
    @b_2("version")
    public String version;
    @b_2("url")
    public String url;
    @b_2("googleBlogId")
    public String googleBlogId;
    @b_2("include")
    public String include;
    @b_2("exclude")
    public String exclude;
    /**
     * Both per-page counts default to 0 when never assigned.
     */
    @b_2("postPerPage")
    public int postPerPage;
    @b_2("relatedPerPage")
    public int relatedPerPage;
    @b_2("searchOrderBy")
    public String searchOrderBy;
    @b_2("relatedOrderBy")
    public String relatedOrderBy;
    @b_2("categories")
    public List<MicCategory> categories = null;
}
