/*
 * Video id that Gson reads from a channel search hit's id.
 */
package com.jalnenex.app.api.youtube.model.search.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelItemId {

    @SerializedName("videoId")
    public String videoId;

}
