package com.jalnenex.app.model.streaming.replace;

import json.JsonName;

public class ServerName {

    @JsonName("name")
    public String name;

    @JsonName("fb_id")
    public String fbId;

    /**
     * Named _native because native is a reserved word in Java.
     */
    @JsonName("native")
    public String _native;
}
