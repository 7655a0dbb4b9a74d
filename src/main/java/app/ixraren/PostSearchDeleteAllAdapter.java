package app.ixraren;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

public final class PostSearchDeleteAllAdapter extends SharedSQLiteStatement {
    /**
     * Creates a shared statement that deletes all search posts.
     *
     * @param db The database which executes this statement.
     */
    public PostSearchDeleteAllAdapter(AppDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // There is no WHERE clause and no parameter, so every search row is removed.
        return "DELETE FROM muv_post_search";
    }
}
