/*
 * Holds the title that Gson reads from an entry's snippet object.
 */
package com.jalnenex.app.api.youtube.model.kind;

import com.google.gson.annotations.SerializedName;

public class KindSnippet {

    @SerializedName("title")
    public String title;

}
