package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Where playback of a post stopped: the media item index and the position in it (ms). */
@Entity(tableName = "playback_position")
public final class PlaybackPosition {
    @PrimaryKey
    @NonNull
    public String postId = "";
    public int itemIndex;
    public long position;
    public long timestamp;
}
