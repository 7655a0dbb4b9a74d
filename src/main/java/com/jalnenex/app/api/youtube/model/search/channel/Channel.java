/*
 * Response of the channel video search calls: one page of video ids and the next-page token, if
 * the response has one.
 */
package com.jalnenex.app.api.youtube.model.search.channel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Channel {

    @SerializedName("items")
    public List<ChannelItem> items = null;
    @SerializedName("nextPageToken")
    public String nextPageToken;

}
