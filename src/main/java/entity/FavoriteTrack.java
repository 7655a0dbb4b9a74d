/*
 * A MIC post stored in the mic_post_saved table, one row per postId.
 */
package entity;

import androidx.room.Entity;
import model.StreamPlayerFragment;

@Entity(tableName = "mic_post_saved", primaryKeys = "postId")
public final class FavoriteTrack extends StreamPlayerFragment {}
