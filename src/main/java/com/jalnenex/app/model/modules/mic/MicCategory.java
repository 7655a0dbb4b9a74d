/*
 * Gson model for one ModuleMic category, with the same shape as MavCategory: id, title, enabled
 * flag, layout, int order, orderBy and a Locale list.
 */
package com.jalnenex.app.model.modules.mic;

import com.jalnenex.app.model.modules.Locale;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MicCategory {
    @SerializedName("catId")
    public String catId;
    @SerializedName("title")
    public String title;
    @SerializedName("isEnabled")
    public boolean isEnabled;
    @SerializedName("layout")
    public String layout;
    /**
     * order and isEnabled read as 0 and false when their keys are missing.
     */
    @SerializedName("order")
    public int order;
    @SerializedName("orderBy")
    public String orderBy;
    @SerializedName("locales")
    public List<Locale> locales = null;
}
