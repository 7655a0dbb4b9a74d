/*
 * Gson model for a localized title: an id, a language string and the title. It is shared by
 * MavCategory and MicCategory.
 */
package com.jalnenex.app.model.modules;

import com.google.gson.annotations.SerializedName;

public class Locale {
    @SerializedName("id")
    public String id;
    @SerializedName("language")
    public String language;
    @SerializedName("title")
    public String title;
}
