/*
 * Stores a mic_post_search row of the shared post columns, keyed by postId.
 */
package model;

import androidx.room.Entity;

@Entity(tableName = "mic_post_search", primaryKeys = "postId")
public final class PostSearchEntity extends StreamPlayerFragment {}
