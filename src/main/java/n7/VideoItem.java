/*
 * Holds one youtube_search row per video id, with plain public fields that Room maps to columns.
 */
package n7;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A YouTube search result (youtube_search), named as the youtube_video columns. */
@Entity(tableName = "youtube_search")
public final class VideoItem {
    /**
     * Starts empty so the non-null primary key holds before the row is filled.
     */
    @PrimaryKey
    @NonNull
    public String videoId = "";
    public String title;
    public String channel;
    public String channelId;
    public String date;
    public long dateMillis;
    public int isLive;
    public String duration;
    public String views;
    public String thumbUrl;
    public String metadata;
}
