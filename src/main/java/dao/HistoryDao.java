/*
 * Room queries over mic_post_recent, which MicPostRecentWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import history.HistoryRecord;

@Dao
public interface HistoryDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(HistoryRecord post);

    @Query("SELECT * FROM mic_post_recent ORDER BY timestamp DESC")
    List<HistoryRecord> getAll();

    /**
     * Removes every listed postId in one statement, and an empty list removes nothing.
     */
    @Query("DELETE FROM mic_post_recent WHERE postId IN (:postIds)")
    void deleteByIds(List<String> postIds);

    @Query("DELETE FROM mic_post_recent")
    void deleteAll();

    @Query("SELECT * FROM mic_post_recent ORDER BY timestamp DESC")
    DataSource.Factory<Integer, HistoryRecord> allEntries();
}
