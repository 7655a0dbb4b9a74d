package history;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A recently opened MIC post. */
@Entity(tableName = "mic_post_recent", primaryKeys = "postId")
public final class HistoryRecord extends StreamPlayerFragment {}
