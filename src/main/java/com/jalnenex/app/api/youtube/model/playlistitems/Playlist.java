/*
 * Playlist items response: one page of entries plus the token for the next page, null when the
 * response carries none.
 */
package com.jalnenex.app.api.youtube.model.playlistitems;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Playlist {

    @SerializedName("items")
    public List<PlaylistItem> items = null;
    @SerializedName("nextPageToken")
    public String nextPageToken;

}
