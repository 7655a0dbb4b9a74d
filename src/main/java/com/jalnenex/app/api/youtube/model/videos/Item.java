/*
 * One video from the details call, joining its id with the snippet, duration and view-count
 * objects that Gson fills from the response.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("contentDetails")
    public ContentDetails contentDetails;
    @SerializedName("id")
    public String id;
    @SerializedName("snippet")
    public Snippet snippet;
    @SerializedName("statistics")
    public Statistics statistics;

}
