/*
 * Largest thumbnail size: URL plus width and height, boxed so that a missing value stays null.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Maxres {

    @SerializedName("height")
    public Integer height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public Integer width;

}
