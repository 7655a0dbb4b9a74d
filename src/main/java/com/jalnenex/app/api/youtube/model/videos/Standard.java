/*
 * Standard-size thumbnail: URL, with width and height as nullable Integers filled by Gson.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Standard {

    @SerializedName("height")
    public Integer height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public Integer width;

}
