package app.ixraren;

import app.ixraren.model.IxraRenSearch;

public final class PostSearchDataSourceFactory extends r3.f_2.b_2<Integer, IxraRenSearch> {

    public final SearchDatabaseHolder databaseHolder;
    public final b4.r query;

    public PostSearchDataSourceFactory(SearchDatabaseHolder databaseHolder, b4.r query) {
        this.databaseHolder = databaseHolder;
        this.query = query;
    }

    @Override
    public final r3.f_2 a() {
        // Each call builds a new converter over the same query and passes the muv_post_search
        // table name.
        return new PostSearchCursorConverter(databaseHolder.database, query, "muv_post_search");
    }
}
