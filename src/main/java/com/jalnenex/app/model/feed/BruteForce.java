/*
 * Gson model that groups BruteFeed entries with an enabled flag and two int counts; missing counts
 * read as 0 and a missing list as null.
 */
package com.jalnenex.app.model.feed;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BruteForce {
    @SerializedName("bruteFeeds")
    public List<BruteFeed> bruteFeeds = null;
    @SerializedName("isEnabled")
    public boolean isEnabled;
    @SerializedName("numFetchAtOnce")
    public int numFetchAtOnce;
    @SerializedName("numEntries")
    public int numEntries;
}
