/*
 * For each playlist entry, the video id that Gson reads from contentDetails.
 */
package com.jalnenex.app.api.youtube.model.playlistitems;

import com.google.gson.annotations.SerializedName;

public class PContentDetails {

    @SerializedName("videoId")
    public String videoId;

}
