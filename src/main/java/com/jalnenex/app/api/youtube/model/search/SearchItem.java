/*
 * One free-text search hit; its id object carries the video id.
 */
package com.jalnenex.app.api.youtube.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchItem {

    @SerializedName("id")
    public SearchItemId id;

}
