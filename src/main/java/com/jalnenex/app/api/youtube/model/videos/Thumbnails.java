/*
 * Groups the three thumbnail sizes the details call requests; a size missing from the response is
 * null.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {

    @SerializedName("high")
    public High high;
    @SerializedName("maxres")
    public Maxres maxres;
    @SerializedName("standard")
    public Standard standard;

}
