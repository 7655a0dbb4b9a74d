/*
 * Removes the stored pager position of one feed from feed_pager_state.
 */
package feed;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface PagerStateDao {
    @Query("DELETE FROM feed_pager_state WHERE feedId = :feedId")
    void deleteByFeedId(int feedId);
}
