/*
 * Room queries over muv_post_recent, which IxraRenRecentWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import records.RecordItem;

@Dao
public interface RecordDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(RecordItem post);

    @Query("SELECT * FROM muv_post_recent ORDER BY timestamp DESC")
    List<RecordItem> getAll();

    /**
     * Removes every listed postId in one statement, and an empty list removes nothing.
     */
    @Query("DELETE FROM muv_post_recent WHERE postId IN (:postIds)")
    void deleteByIds(List<String> postIds);

    @Query("SELECT * FROM muv_post_recent ORDER BY timestamp DESC")
    DataSource.Factory<Integer, RecordItem> allEntries();
}
