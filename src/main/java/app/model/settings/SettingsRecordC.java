/*
 * Room entity for table mav_post_related, keyed by the inherited postId column; the ignored text
 * field is never stored.
 */
package app.model.settings;

import androidx.room.Entity;
import androidx.room.Ignore;

import model.StreamPlayerFragment;

@Entity(tableName = "mav_post_related", primaryKeys = "postId")
public final class SettingsRecordC extends StreamPlayerFragment {

    @Ignore
    public String text = "";
}
