package app.youtube.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A video of a YouTube channel or playlist tab (youtube_video); kindId is the mav_module row of the tab.
 */
@Entity(tableName = "youtube_video")
public final class VideoItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int kindId;
    public String videoId;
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
