/*
 * Gson model that wraps the JSON "items" array as a list of strings; the list stays null when the
 * key is absent.
 */
package com.jalnenex.app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MyItems {
    @SerializedName("items")
    public List<String> items = null;
}
