/*
 * Gson model that joins the two sub-modules under ModuleMav.module; either one stays null when its
 * key is absent.
 */
package com.jalnenex.app.model.modules.mav;

import com.google.gson.annotations.SerializedName;

public class Module {
    @SerializedName("sub_module_mav")
    public SubModuleMav subModuleMav;
    @SerializedName("sub_module_youtube")
    public SubModuleYoutube subModuleYoutube;
}
