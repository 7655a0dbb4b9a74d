package app.posts.cache;

import com.jalnenex.app.db.AppDatabase;

public final class PostSearchDeleteAllQuery extends b4.v_2 {
    public PostSearchDeleteAllQuery(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String b() {
        // There is no WHERE, so every cached search row goes.
        return "DELETE FROM mav_post_search";
    }
}
