/*
 * Inserts and lists feeds; getLastVisited returns the feed with the largest positive lastVisited,
 * or null when none has one.
 */
package feed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import feeds.Feed;

@Dao
public interface FeedModuleDao {
    @Insert
    void insertModules(List<Feed> feeds);

    @Query("SELECT * FROM feed")
    List<Feed> getAll();

    @Query("SELECT * FROM feed WHERE lastVisited > 0 ORDER BY lastVisited DESC LIMIT 1")
    Feed getLastVisited();
}
