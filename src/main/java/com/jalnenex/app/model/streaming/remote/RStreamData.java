package com.jalnenex.app.model.streaming.remote;

import java.util.List;

import json.JsonName;

/**
 * Wrapper for the JSON "stream_data" array of stream entries.
 */
public class RStreamData {

    @JsonName("stream_data")
    public List<StreamDatum> streamData;
}
