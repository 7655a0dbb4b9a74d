/*
 * Room data access for the mav_post table, built on separate insert, delete and delete-by-module
 * helpers that share one database. Read queries run through PostLimitOffsetSource over their whole
 * range and are copied into a list. pagingPosts instead hands its bound query to a
 * PostPagingFactory for paged loading. Updates reuse the insert path.
 */
package app.posts.cache;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.settings.SettingsRecordA;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.db.DaoSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link PostDao} (mav_post) on the adapters beside it.
 */
@SuppressWarnings("unchecked")
public final class PostDaoImpl implements PostDao {
    public final RoomDatabase database;
    public final PostInsertAdapter insertAdapter;
    public final PostDeleteAdapter deleteAdapter;
    public final PostDeleteByModuleQuery deleteByModuleQuery;

    public PostDaoImpl(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new PostInsertAdapter(database);
        this.deleteAdapter = new PostDeleteAdapter(database);
        this.deleteByModuleQuery = new PostDeleteByModuleQuery(database);
    }

    private ArrayList query(RoomSQLiteQuery query) {
        // Loading from offset 0 with Integer.MAX_VALUE as the count returns every matching row in
        // one list.
        return new ArrayList<>(new PostLimitOffsetSource(database, query, "mav_post").loadRange(0, Integer.MAX_VALUE));
    }

    @Override
    public ArrayList getLatestPosts(int i) {
        // Newest first by timestamp; i is the row limit, so 10 returns at most the ten latest
        // posts.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mav_post ORDER BY timestamp DESC LIMIT ?", 1);
        query.bindLong(1, i);
        return query(query);
    }

    @Override
    public List<Long> insertAll(List<SettingsRecordA> list) {
        return DaoSupport.insert(database, insertAdapter, list);
    }

    @Override
    public PostPagingFactory pagingPosts(int i) {
        // The WHERE tests only mav_post.mavModuleId, so a post is kept even when no module row
        // matches; order is by post id ascending.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT mav_post.* FROM mav_post LEFT JOIN mav_module ON (mav_post.mavModuleId = mav_module.id) WHERE (mav_post.mavModuleId = ?) ORDER BY mav_post.id ASC", 1);
        query.bindLong(1, i);
        return new PostPagingFactory(this, query);
    }

    @Override
    public ArrayList getAllPosts() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM mav_post", 0));
    }

    @Override
    public void deleteByModule(int i) {
        DaoSupport.execute(database, deleteByModuleQuery, i);
    }

    /** Rows are replaced whole by their id (the insert is INSERT OR REPLACE). */
    @Override
    public int updatePosts(List<SettingsRecordA> list) {
        // The count is the size of the id list that the insert returns.
        return insertAll(list).size();
    }

    @Override
    public int delete(List<SettingsRecordA> list) {
        return DaoSupport.handle(database, deleteAdapter, list);
    }
}
