package app.ixraren;

import app.ixraren.model.IxraRen;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeletionAdapter extends b4.d_2 {
    /**
     * Creates an adapter that deletes posts by id from the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostDeletionAdapter(final AppDatabase database) {
        super(database, 0);
    }

    @Override
    public final String b() {
        return "DELETE FROM `muv_post` WHERE `id` = ?";
    }

    @Override
    public final void d(final g4.f_2 stmt, final Object entity) {
        // Only id is bound, so every other field of the entity is ignored and a row matches solely
        // by id.
        stmt.A(1, ((IxraRen) entity).id);
    }
}
