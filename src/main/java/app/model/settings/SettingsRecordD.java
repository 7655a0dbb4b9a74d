package app.model.settings;

import androidx.room.Entity;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_saved", primaryKeys = "postId")
public final class SettingsRecordD extends StreamPlayerFragment {
}
