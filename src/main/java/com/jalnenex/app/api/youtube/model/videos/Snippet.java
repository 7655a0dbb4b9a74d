/*
 * Descriptive part of a video: title, publish time, owning channel, thumbnails and live-broadcast
 * status. Each is kept as the string received except thumbnails, which Gson maps into a nested
 * object.
 */
package com.jalnenex.app.api.youtube.model.videos;

import com.google.gson.annotations.SerializedName;

public class Snippet {

    @SerializedName("channelId")
    public String channelId;
    @SerializedName("channelTitle")
    public String channelTitle;
    @SerializedName("liveBroadcastContent")
    public String liveBroadcastContent;
    @SerializedName("publishedAt")
    public String publishedAt;
    @SerializedName("thumbnails")
    public Thumbnails thumbnails;
    @SerializedName("title")
    public String title;

}
