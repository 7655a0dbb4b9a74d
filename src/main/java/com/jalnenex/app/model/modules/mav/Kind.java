/*
 * Gson model for one entry in SubModuleYoutube.kinds: a kindId, an enabled flag, an int order and
 * a title.
 */
package com.jalnenex.app.model.modules.mav;

import com.google.gson.annotations.SerializedName;

public class Kind {
    @SerializedName("kindId")
    public String kindId;
    @SerializedName("isEnabled")
    public boolean isEnabled;
    @SerializedName("order")
    public int order;
    @SerializedName("title")
    public String title;
}
