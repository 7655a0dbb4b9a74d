/*
 * Room queries over mub_post_recent, which MubPostRecentWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MubPostArchive;

@Dao
public interface ArtistDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(MubPostArchive post);

    /**
     * Newest first; allPosts gives the same order as a paging source.
     */
    @Query("SELECT * FROM mub_post_recent ORDER BY timestamp DESC")
    List<MubPostArchive> getAll();

    /**
     * Removes every listed postId in one statement, and an empty list removes nothing.
     */
    @Query("DELETE FROM mub_post_recent WHERE postId IN (:postIds)")
    void deleteByIds(List<String> postIds);

    @Query("DELETE FROM mub_post_recent")
    void deleteAll();

    @Query("SELECT * FROM mub_post_recent ORDER BY timestamp DESC")
    DataSource.Factory<Integer, MubPostArchive> allPosts();
}
