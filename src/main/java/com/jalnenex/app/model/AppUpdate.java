/*
 * Gson model for a JSON update descriptor. It maps display texts, a target package name and int
 * version code, a download URL, a list of installer names and four boolean flags; it only carries
 * this data and does no work of its own.
 */
package com.jalnenex.app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Update information
 */

public class AppUpdate {
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("message_required")
    public String message_required;
    /**
     * Gson leaves a missing primitive at its default, so an absent version_code reads as 0 and an
     * absent flag reads as false.
     */
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("url")
    public String url;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("installers")
    public ArrayList<String> installers;
    @SerializedName("is_install")
    public boolean isInstall;
    @SerializedName("is_update")
    public boolean isUpdate;
    @SerializedName("is_cancelable")
    public boolean isCancelable;
    @SerializedName("is_check_installer")
    public boolean isCheckInstaller;
}
