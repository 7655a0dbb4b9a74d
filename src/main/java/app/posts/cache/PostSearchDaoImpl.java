package app.posts.cache;

import android.database.Cursor;

import model.MavPostSearch;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;

/**
 * Cache access for mav_post_search. One insert adapter and one delete query are built here and
 * reused by every call.
 */
public final class PostSearchDaoImpl implements PostSearchDao {
    public final PostSearchDeleteAllQuery _deleteAdapterOfPostSearchDeleteAllQuery;
    public final PostSearchInsertAdapter _insertAdapterOfPostSearchInsertAdapter;
    public final b4.p_2 database;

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
        b4.r acquire = b4.r.c(1, "SELECT * FROM mav_post_search WHERE format = 'audio' OR format = 'video' ORDER BY timestamp ASC LIMIT ?");
        // i fills LIMIT. In SQLite 0 returns no rows, and a negative limit means no upper bound.
        acquire.A(1, i);
        b4.p_2 roomDatabase = this.database;
        roomDatabase.b();
        Cursor query = a0.e_2.e0(roomDatabase, acquire, false);
        try {
            int columnIndexOrThrow = a0.e_2.R(query, "postId");
            int columnIndexOrThrow2 = a0.e_2.R(query, "module");
            int columnIndexOrThrow3 = a0.e_2.R(query, "player");
            int columnIndexOrThrow4 = a0.e_2.R(query, "title");
            int columnIndexOrThrow5 = a0.e_2.R(query, "date");
            int columnIndexOrThrow6 = a0.e_2.R(query, "dateMillis");
            int columnIndexOrThrow7 = a0.e_2.R(query, "content");
            int columnIndexOrThrow8 = a0.e_2.R(query, "format");
            int columnIndexOrThrow9 = a0.e_2.R(query, "duration");
            int columnIndexOrThrow10 = a0.e_2.R(query, "poster");
            int columnIndexOrThrow11 = a0.e_2.R(query, "thumb");
            int columnIndexOrThrow12 = a0.e_2.R(query, "thumbFull");
            int columnIndexOrThrow13 = a0.e_2.R(query, "streamData");
            int columnIndexOrThrow14 = a0.e_2.R(query, "url");
            int columnIndexOrThrow15 = a0.e_2.R(query, "categories");
            int columnIndexOrThrow16 = a0.e_2.R(query, "tags");
            int columnIndexOrThrow17 = a0.e_2.R(query, "badge1");
            int columnIndexOrThrow18 = a0.e_2.R(query, "badge2");
            int columnIndexOrThrow19 = a0.e_2.R(query, "badge3");
            int columnIndexOrThrow20 = a0.e_2.R(query, "timestamp");
            // Sized from getCount. No matching row gives an empty list, never null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                MavPostSearch record = new MavPostSearch();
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
            acquire.k();
        }
    }

    @Override
    public final void clearSearch() {
        b4.p_2 roomDatabase = this.database;
        roomDatabase.b();
        PostSearchDeleteAllQuery postSearchDeleteAllQuery = this._deleteAdapterOfPostSearchDeleteAllQuery;
        g4.f_2 acquire = postSearchDeleteAllQuery.a();
        // The delete runs inside a transaction; the statement is handed back afterwards.
        roomDatabase.c();
        try {
            acquire.p();
            // o() is reached only when p() returns normally. A throw skips it and goes straight to
            // k().
            roomDatabase.o();
        } finally {
            roomDatabase.k();
            postSearchDeleteAllQuery.c(acquire);
        }
    }

    @Override
    public final sf.a_2 insertSearchPosts(ArrayList arrayList) {
        b4.p_2 roomDatabase = this.database;
        roomDatabase.b();
        // Same transaction bracket as clearSearch: the whole list is written under c(), and o()
        // runs only if j returns. A throw on any row skips o() before k().
        roomDatabase.c();
        try {
            sf.a_2 insertAll = this._insertAdapterOfPostSearchInsertAdapter.j(arrayList);
            roomDatabase.o();
            return insertAll;
        } finally {
            roomDatabase.k();
        }
    }

    @Override
    public final PostSearchPagingFactory pagingSearchPosts() {
        // No format filter and no limit, unlike getSearchPosts; every cached search row is paged,
        // oldest timestamp first.
        return new PostSearchPagingFactory(this, b4.r.c(0, "SELECT * FROM mav_post_search ORDER BY timestamp ASC"));
    }
}
