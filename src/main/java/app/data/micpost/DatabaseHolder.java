/*
 * A hand-written Room DAO for mic_post rows. Reads run SQL through PostCursorMapper and copy the
 * rows into an ArrayList. Writes go through the insert and delete adapters and the
 * delete-by-module statement by way of DaoSupport. create returns a paging factory for one
 * module's posts.
 */
package app.data.micpost;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.db.DaoSupport;

import java.util.ArrayList;
import java.util.List;

import model.MicEntry;

/**
 * Implementation of {@link PostDao} (mic_post) on the adapters beside it.
 */
@SuppressWarnings("unchecked")
public final class DatabaseHolder implements PostDao {
    public final RoomDatabase database;
    public final PostInsertAdapter insertAdapter;
    public final PostDeleteAdapter deleteAdapter;
    public final PostDeleteByModuleStatement deleteByModuleStatement;

    public DatabaseHolder(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new PostInsertAdapter(database);
        this.deleteAdapter = new PostDeleteAdapter(database);
        this.deleteByModuleStatement = new PostDeleteByModuleStatement(database);
    }

    private ArrayList<MicEntry> query(String sql) {
        // loadRange(0, Integer.MAX_VALUE) reads the whole result in one go; "mic_post" names the
        // table the source watches.
        return new ArrayList<>(new PostCursorMapper(database, RoomSQLiteQuery.acquire(sql, 0), "mic_post").loadRange(0, Integer.MAX_VALUE));
    }

    @Override
    public ArrayList<MicEntry> getPosts() {
        return query("SELECT * FROM mic_post");
    }

    @Override
    public ArrayList<MicEntry> getPostsWithModules() {
        // The inner join leaves out posts whose module row does not exist, unlike getPosts.
        return query("SELECT mic_post.* FROM mic_post INNER JOIN mic_module ON (mic_post.micModuleId = mic_module.id)");
    }

    @Override
    public List<Long> insertAll(List<MicEntry> posts) {
        return DaoSupport.insert(database, insertAdapter, posts);
    }

    @Override
    public int deletePosts(List<MicEntry> posts) {
        return DaoSupport.handle(database, deleteAdapter, posts);
    }

    @Override
    public void deleteByModule(int moduleId) {
        DaoSupport.execute(database, deleteByModuleStatement, moduleId);
    }

    @Override
    public PostDataSourceFactory create(int moduleId) {
        // The LEFT JOIN filters nothing; only the WHERE on micModuleId selects rows, ordered by
        // post id ascending.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT mic_post.* FROM mic_post LEFT JOIN mic_module ON (mic_post.micModuleId = mic_module.id) WHERE (mic_post.micModuleId = ?) ORDER BY mic_post.id ASC", 1);
        query.bindLong(1, moduleId);
        return new PostDataSourceFactory(this, query);
    }
}
