/*
 * View count of a video, kept as the string the API returns.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Statistics {

    @SerializedName("viewCount")
    public String viewCount;

}
