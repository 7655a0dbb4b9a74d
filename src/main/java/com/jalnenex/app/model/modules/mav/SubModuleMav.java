/*
 * Gson model for a source URL with a googleBlogId, include and exclude strings, two page sizes,
 * search and related ordering strings, and a list of MavCategory entries.
 */
package com.jalnenex.app.model.modules.mav;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubModuleMav {
    @SerializedName("url")
    public String url;
    @SerializedName("googleBlogId")
    public String googleBlogId;
    @SerializedName("include")
    public String include;
    @SerializedName("exclude")
    public String exclude;
    /**
     * postPerPage and relatedPerPage are plain ints, so missing keys read as 0.
     */
    @SerializedName("postPerPage")
    public int postPerPage;
    @SerializedName("relatedPerPage")
    public int relatedPerPage;
    @SerializedName("searchOrderBy")
    public String searchOrderBy;
    @SerializedName("relatedOrderBy")
    public String relatedOrderBy;
    /**
     * categories is null, not empty, when the key is absent.
     */
    @SerializedName("categories")
    public List<MavCategory> categories = null;
}
