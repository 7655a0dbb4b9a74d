/*
 * Room queries over mub_post_saved, which MubPostSavedWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MubPostEntity;

@Dao
public interface GenreDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(MubPostEntity post);

    @Query("SELECT * FROM mub_post_saved ORDER BY timestamp DESC")
    List<MubPostEntity> getAll();

    @Query("DELETE FROM mub_post_saved WHERE postId = :postId")
    void deleteById(String postId);

    @Query("SELECT * FROM mub_post_saved ORDER BY timestamp DESC")
    DataSource.Factory<Integer, MubPostEntity> savedPosts();

    /**
     * Returns null when no saved row has that postId.
     */
    @Query("SELECT * FROM mub_post_saved WHERE postId = :postId")
    MubPostEntity findByPostId(String postId);
}
