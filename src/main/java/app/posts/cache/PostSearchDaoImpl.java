package app.posts.cache;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import java.util.List;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.model.settings.SettingsRecordE;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;

/**
 * Cache access for mav_post_search. One insert adapter and one delete query are built here and
 * reused by every call.
 */
public final class PostSearchDaoImpl implements PostSearchDao {
    public final PostSearchDeleteAllQuery _deleteAdapterOfPostSearchDeleteAllQuery;
    public final PostSearchInsertAdapter _insertAdapterOfPostSearchInsertAdapter;
    public final RoomDatabase database;

    public PostSearchDaoImpl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this._insertAdapterOfPostSearchInsertAdapter = new PostSearchInsertAdapter(appDatabase);
        this._deleteAdapterOfPostSearchDeleteAllQuery = new PostSearchDeleteAllQuery(appDatabase);
    }

    @Override
    public final ArrayList getSearchPosts(int i) {
        // Only rows whose format is exactly audio or video are returned. A NULL or any other
        // format matches neither test and is left out. The paged query in pagingSearchPosts has no
        // such filter, so the two can return different rows.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM mav_post_search WHERE format = 'audio' OR format = 'video' ORDER BY timestamp ASC LIMIT ?", 1);
        // i fills LIMIT. In SQLite 0 returns no rows, and a negative limit means no upper bound.
        acquire.bindLong(1, i);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(roomDatabase, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "postId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "module");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "player");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "date");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "dateMillis");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "content");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "format");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "duration");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "poster");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "thumb");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "thumbFull");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "streamData");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "categories");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "tags");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "badge1");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "badge2");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "badge3");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            // Sized from getCount. No matching row gives an empty list, never null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                SettingsRecordE record = new SettingsRecordE();
                // Null-checked like the paged source, so a NULL column stays a null field.
                if (query.isNull(columnIndexOrThrow)) {
                    record.postId = null;
                } else {
                    record.postId = query.getString(columnIndexOrThrow);
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    record.module = null;
                } else {
                    record.module = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    record.player = null;
                } else {
                    record.player = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    record.title = null;
                } else {
                    record.title = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    record.date = null;
                } else {
                    record.date = query.getString(columnIndexOrThrow5);
                }
                // dateMillis is a long, so a NULL there cannot come back as null.
                record.dateMillis = query.getLong(columnIndexOrThrow6);
                if (query.isNull(columnIndexOrThrow7)) {
                    record.content = null;
                } else {
                    record.content = query.getString(columnIndexOrThrow7);
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    record.format = null;
                } else {
                    record.format = query.getString(columnIndexOrThrow8);
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    record.duration = null;
                } else {
                    record.duration = query.getString(columnIndexOrThrow9);
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    record.poster = null;
                } else {
                    record.poster = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    record.thumb = null;
                } else {
                    record.thumb = query.getString(columnIndexOrThrow11);
                }
                if (query.isNull(columnIndexOrThrow12)) {
                    record.thumbFull = null;
                } else {
                    record.thumbFull = query.getString(columnIndexOrThrow12);
                }
                if (query.isNull(columnIndexOrThrow13)) {
                    record.streamData = null;
                } else {
                    record.streamData = query.getString(columnIndexOrThrow13);
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    record.url = null;
                } else {
                    record.url = query.getString(columnIndexOrThrow14);
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    record.categories = null;
                } else {
                    record.categories = query.getString(columnIndexOrThrow15);
                }
                if (query.isNull(columnIndexOrThrow16)) {
                    record.tags = null;
                } else {
                    record.tags = query.getString(columnIndexOrThrow16);
                }
                if (query.isNull(columnIndexOrThrow17)) {
                    record.badge1 = null;
                } else {
                    record.badge1 = query.getString(columnIndexOrThrow17);
                }
                if (query.isNull(columnIndexOrThrow18)) {
                    record.badge2 = null;
                } else {
                    record.badge2 = query.getString(columnIndexOrThrow18);
                }
                if (query.isNull(columnIndexOrThrow19)) {
                    record.badge3 = null;
                } else {
                    record.badge3 = query.getString(columnIndexOrThrow19);
                }
                // timestamp is also a long with no null branch; it is the column this query orders
                // by.
                record.timestamp = query.getLong(columnIndexOrThrow20);
                arrayList.add(record);
            }
            return arrayList;
        } finally {
            // Both cleanup calls sit in finally, so they run even if a column read throws part-way
            // through the rows.
            query.close();
            acquire.release();
        }
    }

    @Override
    public final void deleteAll() {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        PostSearchDeleteAllQuery postSearchDeleteAllQuery = this._deleteAdapterOfPostSearchDeleteAllQuery;
        SupportSQLiteStatement acquire = postSearchDeleteAllQuery.acquire();
        // The delete runs inside a transaction; the statement is handed back afterwards.
        roomDatabase.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            // o() is reached only when p() returns normally. A throw skips it and goes straight to
            // k().
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            postSearchDeleteAllQuery.release(acquire);
        }
    }

    @Override
    public final List<Long> insertAll(List arrayList) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        // Same transaction bracket as deleteAll: the whole list is written under c(), and o()
        // runs only if j returns. A throw on any row skips o() before k().
        roomDatabase.beginTransaction();
        try {
            List<Long> insertAll = this._insertAdapterOfPostSearchInsertAdapter.insertAndReturnIdsList(arrayList);
            roomDatabase.setTransactionSuccessful();
            return insertAll;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final PostSearchPagingFactory pagingSearchPosts() {
        // No format filter and no limit, unlike getSearchPosts; every cached search row is paged,
        // oldest timestamp first.
        return new PostSearchPagingFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM mav_post_search ORDER BY timestamp ASC", 0));
    }
}
