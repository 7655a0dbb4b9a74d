package com.jalnenex.app.model;

import java.util.ArrayList;

import td.b_2;

/**
 * Update information
 */

public class AppUpdate {
    @b_2("title")
    public String title;
    @b_2("message")
    public String message;
    @b_2("message_required")
    public String message_required;
    /**
     * Left at 0 when never assigned, while the String fields here stay null.
     */
    @b_2("version_code")
    public int versionCode;
    @b_2("url")
    public String url;
    @b_2("package_name")
    public String packageName;
    @b_2("installers")
    public ArrayList<String> installers;
    /**
     * All four flags default to false when never assigned.
     */
    @b_2("is_install")
    public boolean isInstall;
    @b_2("is_update")
    public boolean isUpdate;
    @b_2("is_cancelable")
    public boolean isCancelable;
    @b_2("is_check_installer")
    public boolean isCheckInstaller;
}
