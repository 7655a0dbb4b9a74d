/*
 * Maps cursor rows from mav_post_search into SettingsRecordE objects for limit/offset paging. The
 * paging library asks PostSearchPagingFactory for a source, LimitOffsetDataSource runs the
 * factory's query for each window of rows, and convertRows turns that window's cursor into a list.
 * The mapping mirrors PostSearchDaoImpl.getSearchPosts column for column, so the two must be kept
 * in step when the table's columns change.
 */
package app.posts.cache;

import androidx.room.util.CursorUtil;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import app.model.settings.SettingsRecordE;

import java.util.ArrayList;

public final class PostSearchLimitOffsetSource extends LimitOffsetDataSource<SettingsRecordE> {
    @Override
    public final ArrayList convertRows(Cursor cursor) {
        // Indexes are found by column name once per page; if the query lacks any of the 20 names,
        // getColumnIndexOrThrow throws before any row is read.
        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "postId");
        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "module");
        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "player");
        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "format");
        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
        int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "thumbFull");
        int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "streamData");
        int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "url");
        int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
        int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
        int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "badge1");
        int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "badge2");
        int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "badge3");
        int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        // The list is presized to the window's row count; a window past the last row gives an
        // empty list.
        ArrayList arrayList = new ArrayList(cursor.getCount());
        // Each row gets a new record, so no values carry over between rows or between pages.
        while (cursor.moveToNext()) {
            SettingsRecordE record = new SettingsRecordE();
            // A NULL postId is kept as null rather than read as text; the same check guards each
            // string column below.
            if (cursor.isNull(columnIndexOrThrow)) {
                record.postId = null;
            } else {
                record.postId = cursor.getString(columnIndexOrThrow);
            }
            if (cursor.isNull(columnIndexOrThrow2)) {
                record.module = null;
            } else {
                record.module = cursor.getString(columnIndexOrThrow2);
            }
            if (cursor.isNull(columnIndexOrThrow3)) {
                record.player = null;
            } else {
                record.player = cursor.getString(columnIndexOrThrow3);
            }
            if (cursor.isNull(columnIndexOrThrow4)) {
                record.title = null;
            } else {
                record.title = cursor.getString(columnIndexOrThrow4);
            }
            if (cursor.isNull(columnIndexOrThrow5)) {
                record.date = null;
            } else {
                record.date = cursor.getString(columnIndexOrThrow5);
            }
            // dateMillis and timestamp are the only columns read without an isNull check.
            record.dateMillis = cursor.getLong(columnIndexOrThrow6);
            if (cursor.isNull(columnIndexOrThrow7)) {
                record.content = null;
            } else {
                record.content = cursor.getString(columnIndexOrThrow7);
            }
            // format is read back exactly as stored, so paged results include rows of any format,
            // unlike getSearchPosts, which keeps only audio and video.
            if (cursor.isNull(columnIndexOrThrow8)) {
                record.format = null;
            } else {
                record.format = cursor.getString(columnIndexOrThrow8);
            }
            if (cursor.isNull(columnIndexOrThrow9)) {
                record.duration = null;
            } else {
                record.duration = cursor.getString(columnIndexOrThrow9);
            }
            if (cursor.isNull(columnIndexOrThrow10)) {
                record.poster = null;
            } else {
                record.poster = cursor.getString(columnIndexOrThrow10);
            }
            if (cursor.isNull(columnIndexOrThrow11)) {
                record.thumb = null;
            } else {
                record.thumb = cursor.getString(columnIndexOrThrow11);
            }
            if (cursor.isNull(columnIndexOrThrow12)) {
                record.thumbFull = null;
            } else {
                record.thumbFull = cursor.getString(columnIndexOrThrow12);
            }
            if (cursor.isNull(columnIndexOrThrow13)) {
                record.streamData = null;
            } else {
                record.streamData = cursor.getString(columnIndexOrThrow13);
            }
            if (cursor.isNull(columnIndexOrThrow14)) {
                record.url = null;
            } else {
                record.url = cursor.getString(columnIndexOrThrow14);
            }
            if (cursor.isNull(columnIndexOrThrow15)) {
                record.categories = null;
            } else {
                record.categories = cursor.getString(columnIndexOrThrow15);
            }
            if (cursor.isNull(columnIndexOrThrow16)) {
                record.tags = null;
            } else {
                record.tags = cursor.getString(columnIndexOrThrow16);
            }
            if (cursor.isNull(columnIndexOrThrow17)) {
                record.badge1 = null;
            } else {
                record.badge1 = cursor.getString(columnIndexOrThrow17);
            }
            if (cursor.isNull(columnIndexOrThrow18)) {
                record.badge2 = null;
            } else {
                record.badge2 = cursor.getString(columnIndexOrThrow18);
            }
            if (cursor.isNull(columnIndexOrThrow19)) {
                record.badge3 = null;
            } else {
                record.badge3 = cursor.getString(columnIndexOrThrow19);
            }
            // Every value is placed by the index found by name, so reordering columns in the
            // SELECT does not change the mapping.
            record.timestamp = cursor.getLong(columnIndexOrThrow20);
            arrayList.add(record);
        }
        // Records come back in cursor order, which for the factory's query is ascending timestamp.
        return arrayList;
    }

    /**
     * The two flags keep each page query outside a transaction and register the invalidation
     * observer at once; the table names passed by the factory decide which writes invalidate this
     * source.
     */
    public PostSearchLimitOffsetSource(RoomDatabase roomDatabase, RoomSQLiteQuery roomSQLiteQuery, String... strArr) {
        super(roomDatabase, roomSQLiteQuery, false, true, strArr);
    }
}
