/*
 * Keyed by a generated id, not postId, so the same post may occupy several rows.
 */
package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import model.StreamPlayerFragment;

/** A cached MUB category post. */
@Entity(tableName = "mub_post")
public final class MubPostRecord extends StreamPlayerFragment {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int mubModuleId;
}
