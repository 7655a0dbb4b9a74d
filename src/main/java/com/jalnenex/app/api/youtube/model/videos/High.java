/*
 * High-size thumbnail: URL and pixel size; the Integer fields stay null when the response omits
 * them.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class High {

    @SerializedName("height")
    public Integer height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public Integer width;

}
