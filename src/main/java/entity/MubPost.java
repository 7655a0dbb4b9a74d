package entity;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A post related to the MUB post being played. */
@Entity(tableName = "mub_post_related", primaryKeys = "postId")
public final class MubPost extends StreamPlayerFragment {}
