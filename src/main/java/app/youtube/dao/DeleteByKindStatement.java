/*
 * Shared Room statement that deletes every youtube_video row of one kind; its single placeholder
 * takes the kindId.
 */
package app.youtube.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByKindStatement extends SharedSQLiteStatement {
    public DeleteByKindStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM youtube_video WHERE kindId = ?";
    }
}
