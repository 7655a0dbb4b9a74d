/*
 * Gson root model with the same fields as SubModuleMav plus a version string, but its categories
 * hold MicCategory entries. The tree is filled only through Gson's field mapping.
 */
package com.jalnenex.app.model.modules.mic;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ModuleMic {
    @SerializedName("version")
    public String version;
    @SerializedName("url")
    public String url;
    @SerializedName("googleBlogId")
    public String googleBlogId;
    @SerializedName("include")
    public String include;
    @SerializedName("exclude")
    public String exclude;
    /**
     * The page-size ints default to 0 when their keys are missing.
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
     * categories stays null, not empty, when the key is absent.
     */
    @SerializedName("categories")
    public List<MicCategory> categories = null;
}
