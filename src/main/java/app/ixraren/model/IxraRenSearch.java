/*
 * The Room entity for muv_post_search, keyed by the inherited postId field; it adds no fields of
 * its own.
 */
package app.ixraren.model;

import androidx.room.Entity;
import model.StreamPlayerFragment;

@Entity(tableName = "muv_post_search", primaryKeys = "postId")
public final class IxraRenSearch extends StreamPlayerFragment {}
