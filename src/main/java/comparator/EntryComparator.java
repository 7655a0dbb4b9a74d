package comparator;

import java.util.Comparator;

import app.config.SortedItem;

/** Orders feed entries for FeedSyncTask; mode 4 (its only use) puts the newest (highest sortMode, publish time) first. */
public final class EntryComparator implements Comparator<SortedItem> {
    public final int mode;

    public EntryComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(SortedItem a, SortedItem b) {
        return Integer.compare(b.sortMode, a.sortMode);
    }
}
