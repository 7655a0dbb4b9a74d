package app.ixraren;

import app.ixraren.model.IxraRen;

public final class PostDataSourceFactory extends r3.f_2.b_2<Integer, IxraRen> {

    public final PostDatabaseHolder databaseHolder;
    public final b4.r query;

    public PostDataSourceFactory(PostDatabaseHolder databaseHolder, b4.r query) {
        this.databaseHolder = databaseHolder;
        this.query = query;
    }

    @Override
    public final r3.f_2 a() {
        // Names muv_module as well as muv_post, unlike the search factory, which names one table.
        return new PostCursorConverter(databaseHolder.database, query, "muv_post", "muv_module");
    }
}
