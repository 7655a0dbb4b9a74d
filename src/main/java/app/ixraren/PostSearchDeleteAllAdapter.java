package app.ixraren;

import com.jalnenex.app.db.AppDatabase;

public final class PostSearchDeleteAllAdapter extends b4.v_2 {
    /**
     * Creates a shared statement that deletes all search posts.
     *
     * @param db The database which executes this statement.
     */
    public PostSearchDeleteAllAdapter(AppDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // There is no WHERE clause and no parameter, so every search row is removed.
        return "DELETE FROM muv_post_search";
    }
}
