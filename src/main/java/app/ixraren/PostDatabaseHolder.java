/*
 * A hand-written Room DAO for muv_post rows. Reads load every matching row through
 * PostCursorConverter into an ArrayList. Writes go through the insertion and deletion adapters and
 * the delete-by-module statement by way of DaoSupport. getPostsByModule returns a paging factory
 * for one module.
 */
package app.ixraren;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.ixraren.model.IxraRen;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.db.DaoSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link PostDao} (muv_post) on the adapters beside it.
 */
@SuppressWarnings("unchecked")
public final class PostDatabaseHolder implements PostDao {
    public final RoomDatabase database;
    public final PostInsertionAdapter insertAdapter;
    public final PostDeletionAdapter deleteAdapter;
    public final PostDeleteByModuleIdAdapter deleteByModuleStatement;

    public PostDatabaseHolder(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new PostInsertionAdapter(database);
        this.deleteAdapter = new PostDeletionAdapter(database);
        this.deleteByModuleStatement = new PostDeleteByModuleIdAdapter(database);
    }

    private ArrayList<IxraRen> query(String sql) {
        // Reads the whole result at once; "muv_post" names the table the converter watches.
        return new ArrayList<>(new PostCursorConverter(database, RoomSQLiteQuery.acquire(sql, 0), "muv_post").loadRange(0, Integer.MAX_VALUE));
    }

    @Override
    public ArrayList<IxraRen> getAll() {
        return query("SELECT * FROM muv_post");
    }

    @Override
    public ArrayList<IxraRen> getAllSorted() {
        // Newest posts come first, ordered by their timestamp column.
        return query("SELECT * FROM muv_post ORDER BY timestamp DESC");
    }

    @Override
    public void deleteByModuleId(int muvModuleId) {
        DaoSupport.execute(database, deleteByModuleStatement, muvModuleId);
    }

    @Override
    public PostDataSourceFactory getPostsByModule(int muvModuleId) {
        // The LEFT JOIN filters nothing; only the WHERE on muvModuleId selects rows, ordered by
        // post id ascending.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT muv_post.* FROM muv_post LEFT JOIN muv_module ON (muv_post.muvModuleId = muv_module.id) WHERE (muv_post.muvModuleId = ?) ORDER BY muv_post.id ASC", 1);
        query.bindLong(1, muvModuleId);
        return new PostDataSourceFactory(this, query);
    }

    @Override
    public List<Long> insertAll(List<IxraRen> ixraRen) {
        return DaoSupport.insert(database, insertAdapter, ixraRen);
    }

    /** Rows are replaced whole by their id (the insert is INSERT OR REPLACE). */
    @Override
    public int update(List<IxraRen> muvPosts) {
        // The result is the number of row ids the insert returns, one per post given, so a post
        // that had no row before is added and still counted.
        return insertAll(muvPosts).size();
    }

    @Override
    public int delete(List<IxraRen> muvPosts) {
        // The list is handed to the deletion adapter through DaoSupport.handle, and its count is
        // returned unchanged.
        return DaoSupport.handle(database, deleteAdapter, muvPosts);
    }
}
