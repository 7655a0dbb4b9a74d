/*
 * One channel or playlist entry from the details calls, mapped by Gson: id, kind and title
 * snippet.
 */
package com.jalnenex.app.api.youtube.model.kind;

import com.google.gson.annotations.SerializedName;

public class KindItem {

    @SerializedName("id")
    public String id;
    @SerializedName("kind")
    public String kind;
    @SerializedName("snippet")
    public KindSnippet snippet;

}
