/*
 * Room queries over playback_position, looked up and deleted by postId.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.PlaybackPosition;

@Dao
public interface PlaybackPositionDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PlaybackPosition position);

    /**
     * Returns null when no position is stored for that postId.
     */
    @Query("SELECT * FROM playback_position WHERE postId = :postId")
    PlaybackPosition findByPostId(String postId);

    /**
     * Has no ORDER BY, so the row order is not fixed.
     */
    @Query("SELECT * FROM playback_position")
    List<PlaybackPosition> getAll();

    /**
     * Removes every listed postId in one statement, and an empty list removes nothing.
     */
    @Query("DELETE FROM playback_position WHERE postId IN (:postIds)")
    void deleteByIds(List<String> postIds);
}
