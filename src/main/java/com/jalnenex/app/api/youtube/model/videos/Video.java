/*
 * Details response: the list of videos, null if the items key is missing.
 */
package com.jalnenex.app.api.youtube.model.videos;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("items")
    public List<Item> items = null;

}
