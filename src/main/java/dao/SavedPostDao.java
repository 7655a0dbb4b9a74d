/*
 * Room queries over mav_post_saved, which MavPostSavedWorker reads with getAll and writes back
 * with insert.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.settings.SettingsRecordD;

@Dao
public interface SavedPostDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(SettingsRecordD post);

    @Query("DELETE FROM mav_post_saved WHERE postId = :postId")
    void deleteByPostId(String postId);

    @Query("SELECT * FROM mav_post_saved ORDER BY timestamp DESC")
    List<SettingsRecordD> getAll();

    /**
     * Returns null when no saved row has that postId.
     */
    @Query("SELECT * FROM mav_post_saved WHERE postId = :postId")
    SettingsRecordD findByPostId(String postId);

    /**
     * Same newest-first order as getAll, as a paging source.
     */
    @Query("SELECT * FROM mav_post_saved ORDER BY timestamp DESC")
    DataSource.Factory<Integer, SettingsRecordD> savedPosts();
}
