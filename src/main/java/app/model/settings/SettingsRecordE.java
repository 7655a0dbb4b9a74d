package app.model.settings;

import androidx.room.Entity;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_search", primaryKeys = "postId")
public final class SettingsRecordE extends StreamPlayerFragment {
}
