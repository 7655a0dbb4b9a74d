package app.model.settings;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import model.StreamPlayerFragment;

/**
 * A cached MAV category post (mav_post).
 */
@Entity(tableName = "mav_post")
public final class SettingsRecordA extends StreamPlayerFragment {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public int mavModuleId;
}
