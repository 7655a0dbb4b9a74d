/*
 * Maps each cursor row of a paged query into an IxraRen, turning twenty-two columns into
 * twenty-two fields for the library's limit-offset paging. The superclass runs the count and page
 * queries and hands each page's cursor to convertRows. That method resolves every column index
 * once, then walks the rows in order and fills one new object per row. Column names must match the
 * query's result set exactly, because a missing one stops conversion with an exception before any
 * row is read.
 */
package app.ixraren;

import androidx.room.util.CursorUtil;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import app.ixraren.model.IxraRen;

import java.util.ArrayList;

/**
 * Turns query rows into IxraRen objects, one per row, keeping cursor order.
 */
@SuppressWarnings("unchecked")
public final class PostCursorConverter extends LimitOffsetDataSource<IxraRen> {

    /**
     * Receives the database, the query whose result is paged and the names of the tables whose
     * changes should invalidate this source; it only forwards them.
     */
    public PostCursorConverter(RoomDatabase database, RoomSQLiteQuery query, 
                              String... tables) {
        // The false flag keeps the count and page queries outside a transaction. The true flag
        // registers the table observer now instead of on the first load, so a write between
        // construction and first load still invalidates this source.
        super(database, query, false, true, tables);
    }

    /**
     * Reads the cursor from its current position to the end and returns the objects in that order;
     * this method does not close the cursor.
     */
    @Override
    public final ArrayList<IxraRen> convertRows(Cursor cursor) {
        // Every index is looked up by name before the loop, so a query that selects columns in
        // another order still maps correctly, while one that lacks any of these twenty-two names
        // throws here and returns nothing.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(cursor, "postId");
        final int _cursorIndexOfMuvModuleId = CursorUtil.getColumnIndexOrThrow(cursor, "muvModuleId");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(cursor, "module");
        final int _cursorIndexOfPlayer = CursorUtil.getColumnIndexOrThrow(cursor, "player");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(cursor, "format");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
        final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        final int _cursorIndexOfThumbFull = CursorUtil.getColumnIndexOrThrow(cursor, "thumbFull");
        final int _cursorIndexOfStreamData = CursorUtil.getColumnIndexOrThrow(cursor, "streamData");
        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
        final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
        final int _cursorIndexOfBadge1 = CursorUtil.getColumnIndexOrThrow(cursor, "badge1");
        final int _cursorIndexOfBadge2 = CursorUtil.getColumnIndexOrThrow(cursor, "badge2");
        final int _cursorIndexOfBadge3 = CursorUtil.getColumnIndexOrThrow(cursor, "badge3");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        // Pre-sized to the row count; for example, a page of 20 rows allocates 20 slots up front,
        // and an empty cursor gives an empty list.
        final ArrayList<IxraRen> _result = new ArrayList<IxraRen>(cursor.getCount());
        // moveToNext returns false once it passes the last row, so a cursor with zero rows skips
        // the loop entirely.
        while(cursor.moveToNext()) {
            final IxraRen _item;
            _item = new IxraRen();
            // id, muvModuleId, dateMillis and timestamp are read as primitives with no NULL check,
            // so a NULL in those columns arrives as 0 rather than failing.
            _item.id = cursor.getInt(_cursorIndexOfId);
            // Each text column is checked for NULL first, so a missing value stays null on the
            // object instead of being read as text.
            if (cursor.isNull(_cursorIndexOfPostId)) {
                _item.postId = null;
            } else {
                _item.postId = cursor.getString(_cursorIndexOfPostId);
            }
            _item.muvModuleId = cursor.getInt(_cursorIndexOfMuvModuleId);
            if (cursor.isNull(_cursorIndexOfModule)) {
                _item.module = null;
            } else {
                _item.module = cursor.getString(_cursorIndexOfModule);
            }
            if (cursor.isNull(_cursorIndexOfPlayer)) {
                _item.player = null;
            } else {
                _item.player = cursor.getString(_cursorIndexOfPlayer);
            }
            if (cursor.isNull(_cursorIndexOfTitle)) {
                _item.title = null;
            } else {
                _item.title = cursor.getString(_cursorIndexOfTitle);
            }
            if (cursor.isNull(_cursorIndexOfDate)) {
                _item.date = null;
            } else {
                _item.date = cursor.getString(_cursorIndexOfDate);
            }
            // Read with getLong, so values beyond the int range, such as 5000000000, come back
            // intact.
            _item.dateMillis = cursor.getLong(_cursorIndexOfDateMillis);
            if (cursor.isNull(_cursorIndexOfContent)) {
                _item.content = null;
            } else {
                _item.content = cursor.getString(_cursorIndexOfContent);
            }
            if (cursor.isNull(_cursorIndexOfFormat)) {
                _item.format = null;
            } else {
                _item.format = cursor.getString(_cursorIndexOfFormat);
            }
            if (cursor.isNull(_cursorIndexOfDuration)) {
                _item.duration = null;
            } else {
                _item.duration = cursor.getString(_cursorIndexOfDuration);
            }
            if (cursor.isNull(_cursorIndexOfPoster)) {
                _item.poster = null;
            } else {
                _item.poster = cursor.getString(_cursorIndexOfPoster);
            }
            if (cursor.isNull(_cursorIndexOfThumb)) {
                _item.thumb = null;
            } else {
                _item.thumb = cursor.getString(_cursorIndexOfThumb);
            }
            if (cursor.isNull(_cursorIndexOfThumbFull)) {
                _item.thumbFull = null;
            } else {
                _item.thumbFull = cursor.getString(_cursorIndexOfThumbFull);
            }
            if (cursor.isNull(_cursorIndexOfStreamData)) {
                _item.streamData = null;
            } else {
                _item.streamData = cursor.getString(_cursorIndexOfStreamData);
            }
            if (cursor.isNull(_cursorIndexOfUrl)) {
                _item.url = null;
            } else {
                _item.url = cursor.getString(_cursorIndexOfUrl);
            }
            if (cursor.isNull(_cursorIndexOfCategories)) {
                _item.categories = null;
            } else {
                _item.categories = cursor.getString(_cursorIndexOfCategories);
            }
            if (cursor.isNull(_cursorIndexOfTags)) {
                _item.tags = null;
            } else {
                _item.tags = cursor.getString(_cursorIndexOfTags);
            }
            if (cursor.isNull(_cursorIndexOfBadge1)) {
                _item.badge1 = null;
            } else {
                _item.badge1 = cursor.getString(_cursorIndexOfBadge1);
            }
            if (cursor.isNull(_cursorIndexOfBadge2)) {
                _item.badge2 = null;
            } else {
                _item.badge2 = cursor.getString(_cursorIndexOfBadge2);
            }
            if (cursor.isNull(_cursorIndexOfBadge3)) {
                _item.badge3 = null;
            } else {
                _item.badge3 = cursor.getString(_cursorIndexOfBadge3);
            }
            // timestamp is filled last, which completes the object before it is added, so no
            // partly built item enters the result.
            _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
            _result.add(_item);
        }
        // The list's size equals the number of rows the cursor had left to read.
        return _result;
    }
}
