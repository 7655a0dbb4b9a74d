/*
 * Gson model reading the replace_urls JSON array into ReplaceUrl objects.
 */
package com.jalnenex.app.model.streaming.replace;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ReplaceUrls {

    @SerializedName("replace_urls")
    public List<ReplaceUrl> replaceUrls;
}
