/*
 * Turns cursor rows of the mav_post table into SettingsRecordA objects for Room's limit/offset
 * paging. LimitOffsetDataSource runs the query for each page with a LIMIT and OFFSET window and
 * passes the resulting cursor to convertRows, which maps every column by name into a fresh record.
 * PostPagingFactory makes a new instance each time the paging library asks for one, passing the
 * query and the tables whose changes invalidate it.
 */
package app.posts.cache;

import androidx.room.util.CursorUtil;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import app.model.settings.SettingsRecordA;

import java.util.ArrayList;

public final class PostLimitOffsetSource extends LimitOffsetDataSource<SettingsRecordA> {
    @Override
    public final ArrayList convertRows(Cursor cursor) {
        // Column positions are resolved by name once, before the loop, and reused for every row; a
        // column missing from the cursor makes getColumnIndexOrThrow throw, so the query must
        // select all 22 columns read here.
        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "postId");
        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "mavModuleId");
        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "module");
        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "player");
        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "format");
        int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
        int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "thumbFull");
        int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "streamData");
        int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "url");
        int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
        int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
        int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "badge1");
        int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "badge2");
        int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "badge3");
        int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        // getCount() sizes the list to the page's row count, so a page of 20 rows reserves room
        // for 20 records up front; an empty cursor yields an empty list, never null.
        ArrayList arrayList = new ArrayList(cursor.getCount());
        // moveToNext() advances from the cursor's current position and stops after the last row,
        // so records come back in the order the query sorted them.
        while (cursor.moveToNext()) {
            SettingsRecordA record = new SettingsRecordA();
            // The numeric columns id, mavModuleId, dateMillis and timestamp are read without an
            // isNull check, unlike the string columns.
            record.id = cursor.getInt(columnIndexOrThrow);
            // Each string column is tested with isNull first, so a stored SQL NULL becomes a null
            // field instead of being read as text.
            if (cursor.isNull(columnIndexOrThrow2)) {
                record.postId = null;
            } else {
                record.postId = cursor.getString(columnIndexOrThrow2);
            }
            record.mavModuleId = cursor.getInt(columnIndexOrThrow3);
            if (cursor.isNull(columnIndexOrThrow4)) {
                record.module = null;
            } else {
                record.module = cursor.getString(columnIndexOrThrow4);
            }
            if (cursor.isNull(columnIndexOrThrow5)) {
                record.player = null;
            } else {
                record.player = cursor.getString(columnIndexOrThrow5);
            }
            if (cursor.isNull(columnIndexOrThrow6)) {
                record.title = null;
            } else {
                record.title = cursor.getString(columnIndexOrThrow6);
            }
            if (cursor.isNull(columnIndexOrThrow7)) {
                record.date = null;
            } else {
                record.date = cursor.getString(columnIndexOrThrow7);
            }
            // dateMillis is read as a long, matching the bindLong used for it in
            // PostInsertAdapter.
            record.dateMillis = cursor.getLong(columnIndexOrThrow8);
            if (cursor.isNull(columnIndexOrThrow9)) {
                record.content = null;
            } else {
                record.content = cursor.getString(columnIndexOrThrow9);
            }
            if (cursor.isNull(columnIndexOrThrow10)) {
                record.format = null;
            } else {
                record.format = cursor.getString(columnIndexOrThrow10);
            }
            if (cursor.isNull(columnIndexOrThrow11)) {
                record.duration = null;
            } else {
                record.duration = cursor.getString(columnIndexOrThrow11);
            }
            if (cursor.isNull(columnIndexOrThrow12)) {
                record.poster = null;
            } else {
                record.poster = cursor.getString(columnIndexOrThrow12);
            }
            if (cursor.isNull(columnIndexOrThrow13)) {
                record.thumb = null;
            } else {
                record.thumb = cursor.getString(columnIndexOrThrow13);
            }
            if (cursor.isNull(columnIndexOrThrow14)) {
                record.thumbFull = null;
            } else {
                record.thumbFull = cursor.getString(columnIndexOrThrow14);
            }
            if (cursor.isNull(columnIndexOrThrow15)) {
                record.streamData = null;
            } else {
                record.streamData = cursor.getString(columnIndexOrThrow15);
            }
            if (cursor.isNull(columnIndexOrThrow16)) {
                record.url = null;
            } else {
                record.url = cursor.getString(columnIndexOrThrow16);
            }
            if (cursor.isNull(columnIndexOrThrow17)) {
                record.categories = null;
            } else {
                record.categories = cursor.getString(columnIndexOrThrow17);
            }
            if (cursor.isNull(columnIndexOrThrow18)) {
                record.tags = null;
            } else {
                record.tags = cursor.getString(columnIndexOrThrow18);
            }
            if (cursor.isNull(columnIndexOrThrow19)) {
                record.badge1 = null;
            } else {
                record.badge1 = cursor.getString(columnIndexOrThrow19);
            }
            if (cursor.isNull(columnIndexOrThrow20)) {
                record.badge2 = null;
            } else {
                record.badge2 = cursor.getString(columnIndexOrThrow20);
            }
            if (cursor.isNull(columnIndexOrThrow21)) {
                record.badge3 = null;
            } else {
                record.badge3 = cursor.getString(columnIndexOrThrow21);
            }
            // The order of these reads does not matter, because each one goes through the index
            // found by name rather than by position.
            record.timestamp = cursor.getLong(columnIndexOrThrow22);
            arrayList.add(record);
        }
        // The cursor is only read here, not closed.
        return arrayList;
    }

    /**
     * false keeps the count and page queries outside a transaction, true registers the table
     * observer at construction, and the trailing names list the tables whose changes invalidate
     * this source.
     */
    public PostLimitOffsetSource(RoomDatabase roomDatabase, RoomSQLiteQuery roomSQLiteQuery, String... strArr) {
        super(roomDatabase, roomSQLiteQuery, false, true, strArr);
    }
}
