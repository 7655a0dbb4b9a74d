/*
 * Holds a reusable DELETE statement that removes every muv_post row whose muvModuleId equals the
 * single bound parameter.
 */
package app.ixraren;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteByModuleIdAdapter extends SharedSQLiteStatement {

    public PostDeleteByModuleIdAdapter(AppDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM muv_post WHERE muvModuleId = ?";
    }
}
