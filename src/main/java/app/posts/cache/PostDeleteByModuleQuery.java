/*
 * Holds a reusable DELETE that removes every mav_post row whose mavModuleId equals the one value
 * bound before it runs.
 */
package app.posts.cache;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

public final class PostDeleteByModuleQuery extends SharedSQLiteStatement {
    public PostDeleteByModuleQuery(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM mav_post WHERE mavModuleId = ?";
    }
}
