/*
 * A shared Room statement that deletes the saved-post row whose postId is bound to its one
 * parameter.
 */
package app.data.micpost;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SavedPostClearStatement extends SharedSQLiteStatement {
    public SavedPostClearStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM mic_post_saved WHERE postId = ?";
    }
}
