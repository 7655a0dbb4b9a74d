/*
 * Room queries over mub_post_search, whose MubPostItem rows are paged oldest first.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MubPostItem;

@Dao
public interface MubPostDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(MubPostItem post);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<MubPostItem> posts);

    /**
     * Empties the whole search table.
     */
    @Query("DELETE FROM mub_post_search")
    void deleteAll();

    @Query("SELECT * FROM mub_post_search ORDER BY timestamp ASC")
    DataSource.Factory<Integer, MubPostItem> searchResultsFactory();
}
