package app.posts.cache;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteByModuleQuery extends b4.v_2 {
    public PostDeleteByModuleQuery(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String b() {
        // The single ? takes the module id; posts of other modules stay.
        return "DELETE FROM mav_post WHERE mavModuleId = ?";
    }
}
