package app.model.settings;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import model.StreamPlayerFragment;

/**
 * Plain public fields with no checks. label has no initializer, so it starts null.
 */
@Entity(tableName = "mav_post")
public final class SettingsRecordA extends StreamPlayerFragment {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public int mavModuleId;

    @Ignore
    public int position;
    @Ignore
    public int size;
    @Ignore
    public String label;
}
