/*
 * Room queries over feed_entry rows (SortedItem): inserts, updates, deletion and lookup by link,
 * and lists per feed, per category, bookmarked or all, newest sortMode first. The LiveData lists
 * emit again when the table changes, while the int[] variants return only the sequence ids in the
 * same order. The category queries join feed on feed.id = feed_entry.pageSize, so pageSize holds
 * the id of the entry's feed.
 */
package feed;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.config.EntrySummary;
import app.config.SortedItem;

@Dao
public interface FeedEntryDao {
    @Insert
    void insertAll(List<SortedItem> entries);

    @Insert
    long insert(SortedItem entry);

    @Query("DELETE FROM feed_entry WHERE link IN (:links)")
    void removeByLinks(List<String> links);

    @Query("SELECT * FROM feed_entry WHERE link IN (:links)")
    List<EntrySummary> findByLinks(List<String> links);

    @Update
    void update(List<SortedItem> entries);

    /**
     * sequence is the row id that AppContainer.getEntry looks up and that EntryLoader passes on as
     * entry_id.
     */
    @Query("SELECT * FROM feed_entry WHERE sequence = :id")
    SortedItem findById(int id);

    @Query("SELECT * FROM feed_entry WHERE link = :url LIMIT 1")
    SortedItem getByUrl(String url);

    @Query("SELECT * FROM feed_entry WHERE pageSize = :feedId ORDER BY sortMode DESC")
    LiveData<List<SortedItem>> getByFeed(int feedId);

    @Query("SELECT feed_entry.* FROM feed_entry JOIN feed ON feed.id = feed_entry.pageSize WHERE feed.categoryId = :catId ORDER BY sortMode DESC")
    LiveData<List<SortedItem>> getByCategory(int catId);

    @Query("SELECT * FROM feed_entry WHERE bookmarkState = 1 ORDER BY sortMode DESC")
    LiveData<List<SortedItem>> getBookmarks();

    @Query("SELECT * FROM feed_entry ORDER BY sortMode DESC")
    LiveData<List<SortedItem>> getAll();

    /**
     * Uses the same filter and order as getByFeed, so an id's index matches that entry's position
     * in the LiveData list.
     */
    @Query("SELECT sequence FROM feed_entry WHERE pageSize = :feedId ORDER BY sortMode DESC")
    int[] getEntryIdsByFeed(int feedId);

    @Query("SELECT feed_entry.sequence FROM feed_entry JOIN feed ON feed.id = feed_entry.pageSize WHERE feed.categoryId = :catId ORDER BY sortMode DESC")
    int[] getEntryIdsByCategory(int catId);

    @Query("SELECT sequence FROM feed_entry ORDER BY sortMode DESC")
    int[] getAllEntryIds();

    /** Other entries of the feed the entry with this link belongs to, newest first. */
    @Query("SELECT * FROM feed_entry WHERE pageSize = (SELECT pageSize FROM feed_entry WHERE link = :url LIMIT 1) AND link != :url ORDER BY sortMode DESC LIMIT 10")
    List<SortedItem> getSameLinks(String url);

    /** The newest entries other than the one with this link. */
    @Query("SELECT * FROM feed_entry WHERE link != :url ORDER BY sortMode DESC LIMIT 10")
    List<SortedItem> getRelatedLinks(String url);

    /**
     * The query text is joined into LIKE patterns, so % or _ inside it act as wildcards; matches
     * come back pageable through a DataSource.Factory.
     */
    @Query("SELECT * FROM feed_entry WHERE description LIKE '%' || :query || '%' OR content LIKE '%' || :query || '%' ORDER BY sortMode DESC")
    DataSource.Factory<Integer, SortedItem> search(String query);
}
