/*
 * Gson model that pairs an id with the string array read from "clients".
 */
package com.jalnenex.app.model.auth;

import com.google.gson.annotations.SerializedName;

public class Module {
    @SerializedName("id")
    public String id;
    @SerializedName("clients")
    public String[] clients = null;
}
