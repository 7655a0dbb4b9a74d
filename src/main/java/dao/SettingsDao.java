/*
 * Room queries over mav_post_recent, holding SettingsRecordB rows.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.model.settings.SettingsRecordB;

@Dao
public interface SettingsDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(SettingsRecordB post);

    /**
     * Matches by primary key and returns the number of rows changed, 0 when the row is not stored.
     */
    @Update
    int update(SettingsRecordB post);

    @Query("SELECT * FROM mav_post_recent ORDER BY timestamp DESC")
    List<SettingsRecordB> getAll();

    /**
     * Returns null when no row has that postId.
     */
    @Query("SELECT * FROM mav_post_recent WHERE postId = :postId")
    SettingsRecordB getById(String postId);

    /**
     * Removes every listed postId in one statement, and an empty list removes nothing.
     */
    @Query("DELETE FROM mav_post_recent WHERE postId IN (:postIds)")
    void deleteByIds(List<String> postIds);

    @Query("DELETE FROM mav_post_recent")
    void deleteAll();

    @Query("SELECT * FROM mav_post_recent ORDER BY timestamp DESC")
    DataSource.Factory<Integer, SettingsRecordB> allPosts();
}
