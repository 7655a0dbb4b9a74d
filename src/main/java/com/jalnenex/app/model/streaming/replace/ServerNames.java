package com.jalnenex.app.model.streaming.replace;

import java.util.List;

import json.JsonName;

/**
 * Wrapper for the JSON "server_names" array of ServerName entries.
 */
public class ServerNames {

    @JsonName("server_names")
    public List<ServerName> serverNames;
}
