package entity;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A MUB search result. */
@Entity(tableName = "mub_post_search", primaryKeys = "postId")
public final class MubPostItem extends StreamPlayerFragment {}
