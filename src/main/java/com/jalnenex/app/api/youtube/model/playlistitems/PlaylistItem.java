/*
 * Wraps the contentDetails object of one playlist entry.
 */
package com.jalnenex.app.api.youtube.model.playlistitems;

import com.google.gson.annotations.SerializedName;

public class PlaylistItem {

    @SerializedName("contentDetails")
    public PContentDetails contentDetails;

}
