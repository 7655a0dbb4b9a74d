package com.jalnenex.app.model.feed;

import java.util.List;

import td.b_2;

public class BruteForce {
    @b_2("bruteFeeds")
    public List<BruteFeed> bruteFeeds = null;
    @b_2("isEnabled")
    public boolean isEnabled;
    /**
     * Both counts default to 0 when never assigned; isEnabled defaults to false.
     */
    @b_2("numFetchAtOnce")
    public int numFetchAtOnce;
    @b_2("numEntries")
    public int numEntries;
}
