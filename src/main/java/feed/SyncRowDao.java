/*
 * Clears every feed sync record by deleting all feed_sync rows.
 */
package feed;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface SyncRowDao {
    @Query("DELETE FROM feed_sync")
    void deleteAll();
}
