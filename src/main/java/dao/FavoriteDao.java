/*
 * Room queries over mic_post_related, which MicPostRelatedWorker fills through insertAll and
 * empties through deleteAll.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entities.MicPost;

@Dao
public interface FavoriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<MicPost> posts);

    @Query("DELETE FROM mic_post_related")
    void deleteAll();

    /**
     * Pages the rows whose postId differs from the one given, oldest first.
     */
    @Query("SELECT * FROM mic_post_related WHERE postId != :postId ORDER BY timestamp ASC")
    DataSource.Factory<Integer, MicPost> byPostId(String postId);
}
