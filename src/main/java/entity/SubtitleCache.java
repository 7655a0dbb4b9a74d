/*
 * Caches one subtitles JSON string per source URL in subtitle_cache, since url is the primary key.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A subtitles JSON fetched from url. */
@Entity(tableName = "subtitle_cache")
public final class SubtitleCache {
    @PrimaryKey
    @NonNull
    public String url = "";
    public String json;
    public long savedAt;
}
