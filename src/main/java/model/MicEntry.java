/*
 * A mic_post row keyed by a generated id, so postId may repeat.
 */
package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "mic_post")
public final class MicEntry extends StreamPlayerFragment {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int micModuleId;
}
