/*
 * Gson model of the MUB module settings: site URL, Blogger blog id, include and exclude filters,
 * listing and related page sizes, and search order. Sizes absent from the JSON read as 0.
 */
package com.jalnenex.app.model.modules.mub;

import com.google.gson.annotations.SerializedName;

/**
 * The MUB module asset (module_mub.json), as ModuleMic without its categories.
 */
public class ModuleMub {
    @SerializedName("url")
    public String url;
    @SerializedName("googleBlogId")
    public String googleBlogId;
    @SerializedName("include")
    public String include;
    @SerializedName("exclude")
    public String exclude;
    @SerializedName("postPerPage")
    public int postPerPage;
    @SerializedName("relatedPerPage")
    public int relatedPerPage;
    @SerializedName("searchOrderBy")
    public String searchOrderBy;
}
