package com.jalnenex.app.model.feed;

import java.util.List;

import td.b_2;

public class DefaultFeeds {
    @b_2("version")
    public String version;
    /**
     * The annotation reads defaultsFeeds while the field is defaultFeedList; keep both spellings.
     */
    @b_2("defaultsFeeds")
    public List<DefaultsFeed> defaultFeedList = null;
}
