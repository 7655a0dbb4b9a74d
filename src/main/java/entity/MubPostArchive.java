package entity;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A recently opened MUB post. */
@Entity(tableName = "mub_post_recent", primaryKeys = "postId")
public final class MubPostArchive extends StreamPlayerFragment {
}
