package app.config;

/**
 * A feed entry's fields (the feed_entry rows, stored through SortedItem). pageSize holds the feed's
 * id and title its name, copied from the feed's Preferences; description is the entry's title,
 * content the scraped text, sortMode its publish time in seconds. bookmarkState and readState are
 * 1 once the entry is bookmarked / read.
 */
public class EntrySummary {
    public int pageSize;
    public int sortMode;
    public int active;
    public int retries;
    public int ready;
    public int cached;
    public int maxItems;
    public int limit;
    public String title;
    public String description;
    public String author;
    public String category;
    public String source;
    public String link;
    public String content;
    public String tag;
    public String imageUrl;
    public String postId;
    public String streamDataJson;
    public int openInBrowser;
    public int visitWebsite;
    public int hideFeedTitle;
    public int bookmarkState;
    public int readState;
}
