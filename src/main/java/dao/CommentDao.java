/*
 * Room queries over muv_post_saved, which IxraRenSavedWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import model.FavoriteVideo;

@Dao
public interface CommentDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FavoriteVideo post);

    @Query("SELECT * FROM muv_post_saved ORDER BY timestamp DESC")
    List<FavoriteVideo> getAll();

    @Query("DELETE FROM muv_post_saved WHERE postId = :postId")
    void deleteById(String postId);

    /**
     * Returns null when no row has that postId.
     */
    @Query("SELECT * FROM muv_post_saved WHERE postId = :postId")
    FavoriteVideo findByPostId(String postId);

    /**
     * Same newest-first order as getAll, as a paging source.
     */
    @Query("SELECT * FROM muv_post_saved ORDER BY timestamp DESC")
    DataSource.Factory<Integer, FavoriteVideo> allEntries();
}
