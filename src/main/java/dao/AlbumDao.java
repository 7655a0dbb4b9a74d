/*
 * Room queries over mub_post_related, the table MubPostRelatedWorker fills with insertAll and
 * empties with deleteAll.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MubPost;

@Dao
public interface AlbumDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing; the result holds one row id per
     * post.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<MubPost> posts);

    @Query("DELETE FROM mub_post_related")
    void deleteAll();

    @Query("SELECT * FROM mub_post_related WHERE postId = :postId")
    List<MubPost> getByPostId(String postId);

    /**
     * Pages every related row except the post itself, oldest timestamp first.
     */
    @Query("SELECT * FROM mub_post_related WHERE postId != :postId ORDER BY timestamp ASC")
    DataSource.Factory<Integer, MubPost> relatedPosts(String postId);
}
