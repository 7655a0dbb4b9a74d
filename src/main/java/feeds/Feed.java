package feeds;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A web/RSS feed seeded from module_feeds.json; lastVisited is when its list was last opened. */
@Entity(tableName = "feed")
public class Feed {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int categoryId;
    public String name;
    public String url;
    public String web;
    public boolean isNotify;
    public boolean isFetch;
    public boolean isOpenInBrowser;
    public boolean isVisitWeb;
    public boolean isHidden;
    public boolean isShowInHome;
    public boolean isSearch;
    public boolean isJson;
    public String googleBlogId;
    public int maxResults;
    public String orderBy;
    public long lastVisited;
}
