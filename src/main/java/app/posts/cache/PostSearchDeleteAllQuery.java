/*
 * Holds one reusable statement that deletes every row of mav_post_search;
 * PostSearchDaoImpl.deleteAll acquires it, runs it in a transaction and releases it.
 */
package app.posts.cache;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

public final class PostSearchDeleteAllQuery extends SharedSQLiteStatement {
    public PostSearchDeleteAllQuery(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM mav_post_search";
    }
}
