/*
 * Gson model of the MUV module settings: site URL, Blogger blog id, include and exclude filters,
 * listing and related page sizes, and search order. Sizes absent from the JSON read as 0.
 */
package com.jalnenex.app.model.modules.muv;

import com.google.gson.annotations.SerializedName;

/**
 * The MUV module asset (module_muv.json), as ModuleMic without its categories.
 */
public class ModuleMuv {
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
