/*
 * Gson model that wraps the "kinds" list of Kind entries; the list is null when the key is absent.
 */
package com.jalnenex.app.model.modules.mav;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubModuleYoutube {
    @SerializedName("kinds")
    public List<Kind> kinds = null;
}
