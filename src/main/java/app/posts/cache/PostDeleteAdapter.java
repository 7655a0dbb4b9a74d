package app.posts.cache;

import model.MavPost;
import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteAdapter extends b4.d_2 {
    @Override
    public final String b() {
        return "DELETE FROM `mav_post` WHERE `id` = ?";
    }

    @Override
    public final void d(g4.f_2 statement, Object obj) {
        // Only id is bound. Rows match on id alone, and the other fields of the record are
        // ignored.
        statement.A(1, ((MavPost) obj).id);
    }

    public PostDeleteAdapter(AppDatabase appDatabase) {
        super(appDatabase, 0);
    }
}
