package app.model.settings;

import androidx.room.Entity;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_related", primaryKeys = "postId")
public final class SettingsRecordC extends StreamPlayerFragment {
}
