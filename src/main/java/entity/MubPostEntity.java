package entity;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A saved MUB post. */
@Entity(tableName = "mub_post_saved", primaryKeys = "postId")
public final class MubPostEntity extends StreamPlayerFragment {
}
