package records;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A recently opened MUV post. */
@Entity(tableName = "muv_post_recent", primaryKeys = "postId")
public final class RecordItem extends StreamPlayerFragment {
}
