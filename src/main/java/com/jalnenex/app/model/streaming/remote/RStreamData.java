/*
 * Gson model holding the server list parsed from a JSON stream_data array.
 */
package com.jalnenex.app.model.streaming.remote;

import java.util.List;

import com.jalnenex.app.model.streaming.Server;

import com.google.gson.annotations.SerializedName;

public class RStreamData {

    @SerializedName("stream_data")
    public List<Server> streamData;
}
