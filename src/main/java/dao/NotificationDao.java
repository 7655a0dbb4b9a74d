/*
 * Room queries over mav_post_related; MavPostRelatedWorker and IxraRenRelatedWorker both write it
 * with insertAll and clear it with deleteAll, so the two share one table.
 */
package dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.settings.SettingsRecordC;

@Dao
public interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<SettingsRecordC> posts);

    @Query("DELETE FROM mav_post_related")
    void deleteAll();

    /**
     * Pages every row except the given post, oldest first.
     */
    @Query("SELECT * FROM mav_post_related WHERE postId != :postId ORDER BY timestamp ASC")
    DataSource.Factory<Integer, SettingsRecordC> relatedPosts(String postId);
}
