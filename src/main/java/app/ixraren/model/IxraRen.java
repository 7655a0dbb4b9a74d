/*
 * Room entity for the muv_post table; it adds a generated key and a module id to
 * StreamPlayerFragment's fields.
 */
package app.ixraren.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import model.StreamPlayerFragment;

@Entity(tableName = "muv_post")
public final class IxraRen extends StreamPlayerFragment {
    /**
     * With autoGenerate, an id of 0 at insert counts as unset, so Room assigns the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int muvModuleId;
}
