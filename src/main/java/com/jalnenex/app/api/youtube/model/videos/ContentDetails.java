/*
 * Video duration, kept as the raw string the API sends.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class ContentDetails {

    @SerializedName("duration")
    public String duration;

}
