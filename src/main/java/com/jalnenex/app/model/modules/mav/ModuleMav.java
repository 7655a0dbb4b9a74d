/*
 * Gson root model: a version string and the Module that holds both sub-modules.
 */
package com.jalnenex.app.model.modules.mav;

import com.google.gson.annotations.SerializedName;

public class ModuleMav {
    @SerializedName("version")
    public String version;
    @SerializedName("module")
    public Module module;
}
