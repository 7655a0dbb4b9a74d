/*
 * Room entity for table mav_post_search, keyed by the inherited postId column; the ignored text
 * field is never stored.
 */
package app.model.settings;

import androidx.room.Entity;
import androidx.room.Ignore;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_search", primaryKeys = "postId")
public final class SettingsRecordE extends StreamPlayerFragment {

    @Ignore
    public String text = "";
}
