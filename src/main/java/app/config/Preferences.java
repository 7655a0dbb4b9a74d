/*
 * Mutable settings holder with text filters, a date key that defaults to "date", paging counts,
 * and integer flags that start at 0 or 1.
 */
package app.config;

public final class Preferences {
    public String tag;
    public String category;
    public String title;
    public String author;
    public String source;

    public String dateKey = "date";

    public int maxItems = 5;
    public int offset = 0;
    public int limit = 0;

    public int enabled = 1;
    public int visible = 1;
    public int flag = 0;

    public int sortMode;
    public int pageSize;

    public int active = 1;
    public int retries = 0;
    public int ready = 1;
    public int cached = 0;
}
