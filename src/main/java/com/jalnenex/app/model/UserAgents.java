/*
 * Gson model for the "user_agents" string array; the array stays null when the key is missing.
 */
package com.jalnenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * User-Agents
 */

public class UserAgents {
    @SerializedName("user_agents")
    public String[] userAgents = null;
}
