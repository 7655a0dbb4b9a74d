/*
 * Room queries over mub_post, whose rows belong to a mub_module row through mubModuleId.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MubPostRecord;

@Dao
public interface TrackDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<MubPostRecord> posts);

    @Query("SELECT * FROM mub_post")
    List<MubPostRecord> getAll();

    /**
     * Deletes by primary key and returns how many rows were removed.
     */
    @Delete
    int delete(List<MubPostRecord> posts);

    /**
     * The filter is on mub_post.mubModuleId and only mub_post columns are returned, so a post is
     * listed even when no mub_module row matches; order follows the post id.
     */
    @Query("SELECT mub_post.* FROM mub_post LEFT JOIN mub_module ON (mub_post.mubModuleId = mub_module.id) WHERE (mub_post.mubModuleId = :moduleId) ORDER BY mub_post.id ASC")
    DataSource.Factory<Integer, MubPostRecord> postsByModule(int moduleId);

    /**
     * Removes every post of one module.
     */
    @Query("DELETE FROM mub_post WHERE mubModuleId = :moduleId")
    void deleteByModule(int moduleId);
}
