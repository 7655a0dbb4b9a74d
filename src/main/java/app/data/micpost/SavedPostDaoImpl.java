/*
 * Reads and writes rows of mic_post_saved as FavoriteTrack objects on a Room database. Inserts and
 * object deletes go through helper adapters built in the constructor. Deletes by id reuse a pooled
 * statement from a third helper. Lookups bind a RoomSQLiteQuery, find twenty columns by name and
 * copy each one onto a new FavoriteTrack. Each query path closes its cursor and releases its query
 * in a finally block, so both are returned even when mapping throws. allEntries() differs: it only
 * prepares the query and hands it, with this DAO, to another object.
 */
package app.data.micpost;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.jalnenex.app.db.AppDatabase;
import entity.FavoriteTrack;

import java.util.ArrayList;

/**
 * Data access for the mic_post_saved table. Each write calls beginTransaction() first, setTransactionSuccessful() only after the work
 * succeeds, and endTransaction() in a finally block, so endTransaction() runs even when the write throws.
 */
public final class SavedPostDaoImpl implements SavedPostDao {
    /**
     * Each method here that runs SQL first calls assertNotSuspendingTransaction() on this
     * database, so these blocking calls are kept out of coroutine-bound transactions.
     */
    public final RoomDatabase database;
    /**
     * Does the actual row insert for insert() and supplies the row id that insert() returns.
     */
    public final TrackNameProvider insertAdapter;
    /**
     * Used by delete(); the int its handle() returns goes back to the caller unchanged.
     */
    public final SavedPostDeleteAdapter deleteAdapter;
    /**
     * Holds the reusable statement that deleteById() acquires, binds and releases on every call.
     */
    public final SavedPostClearStatement clearStatement;

    /**
     * All three helpers are built on the same AppDatabase, so their statements run inside the
     * transactions this class opens on it.
     */
    public SavedPostDaoImpl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new TrackNameProvider(appDatabase);
        this.deleteAdapter = new SavedPostDeleteAdapter(appDatabase);
        this.clearStatement = new SavedPostClearStatement(appDatabase);
    }

    @Override
    public final long insert(final FavoriteTrack favoriteTrack) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() below is reached only when this call returns normally.
            long id = this.insertAdapter.insertAndReturnId(favoriteTrack);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final FavoriteTrack findByPostId(final String postId) {
        // The 1 is the number of bind arguments; acquire() takes a pooled query object that has to
        // be handed back with release(), done in the finally block below.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mic_post_saved WHERE postId = ?", 1);
        // A null id goes through bindNull instead of bindString, so the string bind never receives null.
        if (postId == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1,postId);
        }
        this.database.assertNotSuspendingTransaction();
        final RoomDatabase database = this.database;
        // The null argument means no cancellation signal is passed, so the query cannot be
        // cancelled partway.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Indexes are looked up once by name, before any row is read; getColumnIndexOrThrow
            // throws when a column is absent from the result, so a table missing one of these
            // columns fails here rather than partway through mapping.
            final int postIdIndex = CursorUtil.getColumnIndexOrThrow(cursor,"postId");
            final int moduleIndex = CursorUtil.getColumnIndexOrThrow(cursor,"module");
            final int playerIndex = CursorUtil.getColumnIndexOrThrow(cursor,"player");
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor,"title");
            final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor,"date");
            final int dateMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor,"dateMillis");
            final int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor,"content");
            final int formatIndex = CursorUtil.getColumnIndexOrThrow(cursor,"format");
            final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor,"duration");
            final int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor,"poster");
            final int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor,"thumb");
            final int thumbFullIndex = CursorUtil.getColumnIndexOrThrow(cursor,"thumbFull");
            final int streamDataIndex = CursorUtil.getColumnIndexOrThrow(cursor,"streamData");
            final int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor,"url");
            final int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor,"categories");
            final int tagsIndex = CursorUtil.getColumnIndexOrThrow(cursor,"tags");
            final int badge1Index = CursorUtil.getColumnIndexOrThrow(cursor,"badge1");
            final int badge2Index = CursorUtil.getColumnIndexOrThrow(cursor,"badge2");
            final int badge3Index = CursorUtil.getColumnIndexOrThrow(cursor,"badge3");
            final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,"timestamp");
            FavoriteTrack favoriteTrack;
            // moveToFirst() is false on an empty result, which leads to the null return; on a
            // match it puts the cursor on that row.
            if (cursor.moveToFirst()) {
                favoriteTrack = new FavoriteTrack();
                // Each text column is tested with isNull first, so a SQL NULL becomes an explicit
                // Java null instead of depending on what getString gives for a null cell.
                if (cursor.isNull(postIdIndex)) {
                    favoriteTrack.postId = null;
                }
                else {
                    favoriteTrack.postId = cursor.getString(postIdIndex);
                }
                if (cursor.isNull(moduleIndex)) {
                    favoriteTrack.module = null;
                }
                else {
                    favoriteTrack.module = cursor.getString(moduleIndex);
                }
                if (cursor.isNull(playerIndex)) {
                    favoriteTrack.player = null;
                }
                else {
                    favoriteTrack.player = cursor.getString(playerIndex);
                }
                if (cursor.isNull(titleIndex)) {
                    favoriteTrack.title = null;
                }
                else {
                    favoriteTrack.title = cursor.getString(titleIndex);
                }
                if (cursor.isNull(dateIndex)) {
                    favoriteTrack.date = null;
                }
                else {
                    favoriteTrack.date = cursor.getString(dateIndex);
                }
                // dateMillis, like timestamp at the end, is read with getLong and no isNull test,
                // because both go into primitive long fields that cannot hold null.
                favoriteTrack.dateMillis = cursor.getLong(dateMillisIndex);
                if (cursor.isNull(contentIndex)) {
                    favoriteTrack.content = null;
                }
                else {
                    favoriteTrack.content = cursor.getString(contentIndex);
                }
                if (cursor.isNull(formatIndex)) {
                    favoriteTrack.format = null;
                }
                else {
                    favoriteTrack.format = cursor.getString(formatIndex);
                }
                if (cursor.isNull(durationIndex)) {
                    favoriteTrack.duration = null;
                }
                else {
                    favoriteTrack.duration = cursor.getString(durationIndex);
                }
                if (cursor.isNull(posterIndex)) {
                    favoriteTrack.poster = null;
                }
                else {
                    favoriteTrack.poster = cursor.getString(posterIndex);
                }
                if (cursor.isNull(thumbIndex)) {
                    favoriteTrack.thumb = null;
                }
                else {
                    favoriteTrack.thumb = cursor.getString(thumbIndex);
                }
                if (cursor.isNull(thumbFullIndex)) {
                    favoriteTrack.thumbFull = null;
                }
                else {
                    favoriteTrack.thumbFull = cursor.getString(thumbFullIndex);
                }
                if (cursor.isNull(streamDataIndex)) {
                    favoriteTrack.streamData = null;
                }
                else {
                    favoriteTrack.streamData = cursor.getString(streamDataIndex);
                }
                if (cursor.isNull(urlIndex)) {
                    favoriteTrack.url = null;
                }
                else {
                    favoriteTrack.url = cursor.getString(urlIndex);
                }
                if (cursor.isNull(categoriesIndex)) {
                    favoriteTrack.categories = null;
                }
                else {
                    favoriteTrack.categories = cursor.getString(categoriesIndex);
                }
                if (cursor.isNull(tagsIndex)) {
                    favoriteTrack.tags = null;
                }
                else {
                    favoriteTrack.tags = cursor.getString(tagsIndex);
                }
                if (cursor.isNull(badge1Index)) {
                    favoriteTrack.badge1 = null;
                }
                else {
                    favoriteTrack.badge1 = cursor.getString(badge1Index);
                }
                if (cursor.isNull(badge2Index)) {
                    favoriteTrack.badge2 = null;
                }
                else {
                    favoriteTrack.badge2 = cursor.getString(badge2Index);
                }
                if (cursor.isNull(badge3Index)) {
                    favoriteTrack.badge3 = null;
                }
                else {
                    favoriteTrack.badge3 = cursor.getString(badge3Index);
                }
                favoriteTrack.timestamp = cursor.getLong(timestampIndex);
            }
            else {
                favoriteTrack = null;
            }
            return favoriteTrack;
        }
        finally {
            // Runs whether a row was found, none was, or a column lookup threw.
            cursor.close();
            query.release();
        }
    }

    @Override
    public final int delete(final FavoriteTrack favoriteTrack) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The count is returned only after the transaction has been marked successful; if
            // handle() throws, endTransaction() rolls the delete back.
            final int count = this.deleteAdapter.handle(favoriteTrack) + 0;
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void deleteById(final String postId) {
        // Binding happens before beginTransaction(), on the statement acquired from the shared
        // helper; a null postId is bound as SQL NULL.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.clearStatement.acquire();
        if (postId == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1,postId);
        }
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() runs only if executeUpdateDelete() completes without throwing.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Handed back after endTransaction(), and also when executeUpdateDelete() throws, so the next call to acquire() never finds
            // it still held.
            this.clearStatement.release(statement);
        }
    }

    @Override
    public final ArrayList getAll() {
        final String str = "SELECT * FROM mic_post_saved ORDER BY timestamp DESC";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(str, 0);
        this.database.assertNotSuspendingTransaction();
        final RoomDatabase database = this.database;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            final int postIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "postId");
            final int moduleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "module");
            final int playerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "player");
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int dateMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
            final int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int formatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "format");
            final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
            final int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            final int thumbFullIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbFull");
            final int streamDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "streamData");
            final int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            final int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
            final int tagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int badge1Index = CursorUtil.getColumnIndexOrThrow(cursor, "badge1");
            final int badge2Index = CursorUtil.getColumnIndexOrThrow(cursor, "badge2");
            final int badge3Index = CursorUtil.getColumnIndexOrThrow(cursor, "badge3");
            final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            // getCount() only sets the starting capacity; rows are appended in cursor order, so
            // the list keeps the query's sort.
            final ArrayList list = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext() lands on row one
            // and the loop stops after the last row.
            while (cursor.moveToNext()) {
                // A fresh object for each row, so list entries never share fields.
                final FavoriteTrack savedPost = new FavoriteTrack();
                if (cursor.isNull(postIdIndex)) {
                    savedPost.postId = null;
                } else {
                    savedPost.postId = cursor.getString(postIdIndex);
                }
                if (cursor.isNull(moduleIndex)) {
                    savedPost.module = null;
                } else {
                    savedPost.module = cursor.getString(moduleIndex);
                }
                if (cursor.isNull(playerIndex)) {
                    savedPost.player = null;
                } else {
                    savedPost.player = cursor.getString(playerIndex);
                }
                if (cursor.isNull(titleIndex)) {
                    savedPost.title = null;
                } else {
                    savedPost.title = cursor.getString(titleIndex);
                }
                if (cursor.isNull(dateIndex)) {
                    savedPost.date = null;
                } else {
                    savedPost.date = cursor.getString(dateIndex);
                }
                // As in findByPostId(), the two long columns skip the null test.
                savedPost.dateMillis = cursor.getLong(dateMillisIndex);
                if (cursor.isNull(contentIndex)) {
                    savedPost.content = null;
                } else {
                    savedPost.content = cursor.getString(contentIndex);
                }
                if (cursor.isNull(formatIndex)) {
                    savedPost.format = null;
                } else {
                    savedPost.format = cursor.getString(formatIndex);
                }
                if (cursor.isNull(durationIndex)) {
                    savedPost.duration = null;
                } else {
                    savedPost.duration = cursor.getString(durationIndex);
                }
                if (cursor.isNull(posterIndex)) {
                    savedPost.poster = null;
                } else {
                    savedPost.poster = cursor.getString(posterIndex);
                }
                if (cursor.isNull(thumbIndex)) {
                    savedPost.thumb = null;
                } else {
                    savedPost.thumb = cursor.getString(thumbIndex);
                }
                if (cursor.isNull(thumbFullIndex)) {
                    savedPost.thumbFull = null;
                } else {
                    savedPost.thumbFull = cursor.getString(thumbFullIndex);
                }
                if (cursor.isNull(streamDataIndex)) {
                    savedPost.streamData = null;
                } else {
                    savedPost.streamData = cursor.getString(streamDataIndex);
                }
                if (cursor.isNull(urlIndex)) {
                    savedPost.url = null;
                } else {
                    savedPost.url = cursor.getString(urlIndex);
                }
                if (cursor.isNull(categoriesIndex)) {
                    savedPost.categories = null;
                } else {
                    savedPost.categories = cursor.getString(categoriesIndex);
                }
                if (cursor.isNull(tagsIndex)) {
                    savedPost.tags = null;
                } else {
                    savedPost.tags = cursor.getString(tagsIndex);
                }
                if (cursor.isNull(badge1Index)) {
                    savedPost.badge1 = null;
                } else {
                    savedPost.badge1 = cursor.getString(badge1Index);
                }
                if (cursor.isNull(badge2Index)) {
                    savedPost.badge2 = null;
                } else {
                    savedPost.badge2 = cursor.getString(badge2Index);
                }
                if (cursor.isNull(badge3Index)) {
                    savedPost.badge3 = null;
                } else {
                    savedPost.badge3 = cursor.getString(badge3Index);
                }
                savedPost.timestamp = cursor.getLong(timestampIndex);
                list.add(savedPost);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final StreamPlayerActivity allEntries() {
        return new StreamPlayerActivity(this, RoomSQLiteQuery.acquire("SELECT * FROM mic_post_saved ORDER BY timestamp DESC", 0));
    }
}
