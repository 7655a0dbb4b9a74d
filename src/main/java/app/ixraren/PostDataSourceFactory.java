/*
 * Builds a new PostCursorConverter on every create() call over the held database and query,
 * watching muv_post and muv_module so that a change to either table invalidates the current pages.
 */
package app.ixraren;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import app.ixraren.model.IxraRen;

public final class PostDataSourceFactory extends DataSource.Factory<Integer, IxraRen> {

    public final PostDatabaseHolder databaseHolder;
    public final RoomSQLiteQuery query;

    public PostDataSourceFactory(PostDatabaseHolder databaseHolder, RoomSQLiteQuery query) {
        this.databaseHolder = databaseHolder;
        this.query = query;
    }

    @Override
    public final DataSource create() {
        return new PostCursorConverter(databaseHolder.database, query, "muv_post", "muv_module");
    }
}
