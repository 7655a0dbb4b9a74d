/*
 * Gson model reading the server_names JSON array into ServerName objects.
 */
package com.jalnenex.app.model.streaming.replace;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServerNames {

    @SerializedName("server_names")
    public List<ServerName> serverNames;
}
