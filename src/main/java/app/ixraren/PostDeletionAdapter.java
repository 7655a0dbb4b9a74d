package app.ixraren;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.ixraren.model.IxraRen;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeletionAdapter extends EntityDeletionOrUpdateAdapter {
    /**
     * Creates an adapter that deletes posts by id from the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostDeletionAdapter(final AppDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `muv_post` WHERE `id` = ?";
    }

    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Object entity) {
        // Only id is bound, so every other field of the entity is ignored and a row matches solely
        // by id.
        stmt.bindLong(1, ((IxraRen) entity).id);
    }
}
