package model;

import androidx.room.Entity;

/** A saved MUV post. */
@Entity(tableName = "muv_post_saved", primaryKeys = "postId")
public final class FavoriteVideo extends StreamPlayerFragment {
}
