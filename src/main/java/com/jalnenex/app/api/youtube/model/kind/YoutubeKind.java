/*
 * Top-level details response; items stays null when the response has no items key.
 */
package com.jalnenex.app.api.youtube.model.kind;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class YoutubeKind {

    @SerializedName("items")
    public List<KindItem> items = null;

}
