/*
 * A Room delete adapter that removes a saved post by postId. Only the key is bound, so the other
 * fields of the FavoriteTrack passed in do not affect which row goes.
 */
package app.data.micpost;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.FavoriteTrack;

public final class SavedPostDeleteAdapter extends EntityDeletionOrUpdateAdapter<FavoriteTrack> {
    public SavedPostDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM `mic_post_saved` WHERE `postId` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, FavoriteTrack value) {
        stmt.bindString(1, value.postId);
    }
}
