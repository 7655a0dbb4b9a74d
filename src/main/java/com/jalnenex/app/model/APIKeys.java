/*
 * Gson model that reads the JSON "api_keys" array into a string array.
 */
package com.jalnenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * API keys
 */

public class APIKeys {
    @SerializedName("api_keys")
    public String[] keys = null;
}
