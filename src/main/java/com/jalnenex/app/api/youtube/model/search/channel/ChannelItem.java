/*
 * One hit of a channel video search, holding its id object.
 */
package com.jalnenex.app.api.youtube.model.search.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelItem {

    @SerializedName("id")
    public ChannelItemId id;

}
