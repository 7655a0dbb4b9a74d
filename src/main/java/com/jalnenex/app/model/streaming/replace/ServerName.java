/*
 * Gson model of name, fb_id and native strings; native is a Java keyword.
 */
package com.jalnenex.app.model.streaming.replace;

import com.google.gson.annotations.SerializedName;

public class ServerName {

    @SerializedName("name")
    public String name;

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("native")
    public String _native;
}
