/*
 * Video id of a search hit, read by Gson from id.videoId.
 */
package com.jalnenex.app.api.youtube.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchItemId {

    @SerializedName("videoId")
    public String videoId;

}
