package app.ixraren;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteByModuleIdAdapter extends b4.v_2 {

    public PostDeleteByModuleIdAdapter(AppDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // Removes every post whose muvModuleId equals the one bound parameter.
        return "DELETE FROM muv_post WHERE muvModuleId = ?";
    }
}
