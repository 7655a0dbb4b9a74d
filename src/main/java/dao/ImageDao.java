/*
 * Room queries over youtube_search, holding n7.VideoItem rows.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import n7.VideoItem;

@Dao
public interface ImageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<VideoItem> videos);

    @Query("DELETE FROM youtube_search")
    void deleteAll();

    /**
     * Pages rows in rowid order, which for appended rows is the order of insertion.
     */
    @Query("SELECT * FROM youtube_search ORDER BY rowid ASC")
    DataSource.Factory<Integer, VideoItem> getVideos();
}
