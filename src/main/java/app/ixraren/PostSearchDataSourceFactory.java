/*
 * Creates a new PostSearchCursorConverter on every create() call, sharing one database and query
 * and watching only muv_post_search, so a write there invalidates the current source and paging
 * asks this factory for another.
 */
package app.ixraren;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import app.ixraren.model.IxraRenSearch;

public final class PostSearchDataSourceFactory extends DataSource.Factory<Integer, IxraRenSearch> {

    public final SearchDatabaseHolder databaseHolder;
    public final RoomSQLiteQuery query;

    public PostSearchDataSourceFactory(SearchDatabaseHolder databaseHolder, RoomSQLiteQuery query) {
        this.databaseHolder = databaseHolder;
        this.query = query;
    }

    @Override
    public final DataSource create() {
        return new PostSearchCursorConverter(databaseHolder.database, query, "muv_post_search");
    }
}
