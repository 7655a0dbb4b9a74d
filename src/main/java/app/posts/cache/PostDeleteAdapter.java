/*
 * Deletes mav_post rows that match a SettingsRecordA's id: createQuery gives a DELETE with one
 * placeholder, and bind fills it from each record Room passes in.
 */
package app.posts.cache;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.settings.SettingsRecordA;
import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `mav_post` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // A record whose id matches no row deletes nothing and raises no error.
        statement.bindLong(1, ((SettingsRecordA) obj).id);
    }

    public PostDeleteAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }
}
