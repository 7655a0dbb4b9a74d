package entities;

import androidx.room.Entity;

import model.StreamPlayerFragment;

/** A post related to the MIC post being played. */
@Entity(tableName = "mic_post_related", primaryKeys = "postId")
public final class MicPost extends StreamPlayerFragment {}
