package app.model.settings;

import androidx.room.Entity;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_recent", primaryKeys = "postId")
public final class SettingsRecordB extends StreamPlayerFragment {
}
