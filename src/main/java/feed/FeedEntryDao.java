package feed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.config.EntrySummary;
import app.config.SortedItem;

@Dao
public interface FeedEntryDao {
    @Insert
    void insertAll(List<SortedItem> entries);

    @Query("DELETE FROM feed_entry WHERE link IN (:links)")
    void removeByLinks(List<String> links);

    @Query("SELECT * FROM feed_entry WHERE link IN (:links)")
    List<EntrySummary> findByLinks(List<String> links);
}
