/*
 * Room access to subtitle_cache rows, looked up by url.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.SubtitleCache;

@Dao
public interface SubtitleCacheDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(SubtitleCache row);

    /**
     * Returns null when nothing is cached for that url.
     */
    @Query("SELECT * FROM subtitle_cache WHERE url = :url")
    SubtitleCache findByUrl(String url);
}
