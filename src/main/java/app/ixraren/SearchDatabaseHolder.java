/*
 * A hand-written Room DAO for muv_post_search. Reads go through PostSearchCursorConverter into an
 * ArrayList. Writes use the insertion and update adapters, and the delete-all statement clears the
 * table. searchPostsFactory pages through every row.
 */
package app.ixraren;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.ixraren.model.IxraRenSearch;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.db.DaoSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link PostSearchDao} (muv_post_search) on the adapters beside it.
 */
@SuppressWarnings("unchecked")
public final class SearchDatabaseHolder implements PostSearchDao {
    public final RoomDatabase database;
    public final PostSearchInsertionAdapter insertAdapter;
    public final PostSearchUpdateAdapter updateAdapter;
    public final PostSearchDeleteAllAdapter deleteAllStatement;

    public SearchDatabaseHolder(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new PostSearchInsertionAdapter(database);
        this.updateAdapter = new PostSearchUpdateAdapter(database);
        this.deleteAllStatement = new PostSearchDeleteAllAdapter(database);
    }

    private ArrayList<IxraRenSearch> query(RoomSQLiteQuery query) {
        return new ArrayList<>(new PostSearchCursorConverter(database, query, "muv_post_search").loadRange(0, Integer.MAX_VALUE));
    }

    @Override
    public ArrayList<IxraRenSearch> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM muv_post_search", 0));
    }

    @Override
    public IxraRenSearch findByPostId(String postId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM muv_post_search WHERE postId = ?", 1);
        query.bindString(1, postId);
        ArrayList<IxraRenSearch> rows = query(query);
        // postId is the table's primary key, so there is at most one row: null when none matches,
        // otherwise that row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public void deleteAll() {
        // Empties muv_post_search through the shared statement, which takes no parameters.
        DaoSupport.execute(database, deleteAllStatement);
    }

    @Override
    public PostSearchDataSourceFactory searchPostsFactory() {
        // Oldest rows come first, ordered by timestamp ascending.
        return new PostSearchDataSourceFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM muv_post_search ORDER BY timestamp ASC", 0));
    }

    @Override
    public long insert(IxraRenSearch ixraRenSearch) {
        // A single post is wrapped in a one-element list, and the row id of that one insert is
        // returned.
        return insertAll(Collections.singletonList(ixraRenSearch)).get(0);
    }

    @Override
    public List<Long> insertAll(List<IxraRenSearch> ixraRenSearch) {
        return DaoSupport.insert(database, insertAdapter, ixraRenSearch);
    }

    @Override
    public int update(IxraRenSearch ixraRenSearch) {
        // Updates the row matching the post's key and returns the count that DaoSupport.handle
        // reports.
        return DaoSupport.handle(database, updateAdapter, Collections.singletonList(ixraRenSearch));
    }
}
