/*
 * Implements the search-table DAO over one Room database. The constructor builds a reusable insert
 * adapter and a shared delete-all statement from that database. insertAll and deleteAll each wrap
 * their single call in a transaction. getVideoPosts runs a bounded query and maps the cursor by
 * hand, and pagedSearchResults returns a factory that reads the same table page by page.
 * PostSearchDataSourceFactory also reads the database field, which is how each paging source finds
 * the database.
 */
package app.data.micpost;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import java.util.List;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.jalnenex.app.db.AppDatabase;

import model.PostSearchEntity;

import java.util.ArrayList;

/**
 * Implementation of {@link PostSearchDao}.
 */
@SuppressWarnings("unchecked")
public final class PostSearchDaoImpl implements PostSearchDao {
  /**
   * Shared with PostSearchDataSourceFactory, which passes it to every PostSearchCursorMapper it
   * creates.
   */
  public final RoomDatabase database;

  /**
   * Built once in the constructor and reused for every insertAll call.
   */
  public final PostSearchInsertAdapter insertAdapter;

  /**
   * Built once; acquire and release in deleteAll hand its compiled statement out and take it back.
   */
  public final PostSearchDeleteAllStatement deleteAllStatement;

  public PostSearchDaoImpl(AppDatabase database) {
    this.database = database;
    this.insertAdapter = new PostSearchInsertAdapter(database);
    this.deleteAllStatement = new PostSearchDeleteAllStatement(database);
  }

  /**
   * Returns one row id per entity, in the order of posts. If any insert throws, the transaction
   * ends without being marked successful, so none of the batch's rows are kept.
   */
  @Override
  public final List<Long> insertAll(List<PostSearchEntity> posts) {
    // The order is assertNotSuspendingTransaction, then beginTransaction, then insertAndReturnIdsList. setTransactionSuccessful is reached only if insertAndReturnIdsList returns without throwing, and endTransaction runs
    // in finally either way.
    database.assertNotSuspendingTransaction();
    // The transaction groups the whole batch, so with N entities the insert runs N times but
    // commits once.
    database.beginTransaction();
    try {
      List<Long> result = insertAdapter.insertAndReturnIdsList(posts);
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Clears mic_post_search in one transaction; the row count returned by executeUpdateDelete is
   * discarded.
   */
  @Override
  public final void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is taken before beginTransaction and handed back through deleteAllStatement.release in finally,
    // even if executeUpdateDelete throws.
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // setTransactionSuccessful is skipped if executeUpdateDelete throws; endTransaction still runs.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  /**
   * Returns up to 9 rows of mic_post_search whose format is exactly 'video', oldest timestamp
   * first. With 12 matching rows, the 9 with the smallest timestamps come back; with 4, all 4;
   * with none, an empty list.
   */
  @Override
  public final ArrayList<PostSearchEntity> getVideoPosts() {
    final String sql = "SELECT * FROM mic_post_search WHERE format = 'video' ORDER BY timestamp ASC LIMIT ?";
    // The second argument matches the number of ? placeholders: 1 here and 0 in
    // pagedSearchResults.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // Placeholder 1 is the LIMIT, bound to 9 on each call.
    _statement.bindLong(_argIndex, 9);
    // Checked before the query runs, as in insertAll and deleteAll.
    database.assertNotSuspendingTransaction();
    // Whatever happens while mapping, the cursor is closed and _statement.release is called in the
    // finally block.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // The index lookups sit inside try, so if a column is missing and getColumnIndexOrThrow
      // throws, the cursor and statement are still released.
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
      final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
      final int _cursorIndexOfPlayer = CursorUtil.getColumnIndexOrThrow(_cursor, "player");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfThumbFull = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbFull");
      final int _cursorIndexOfStreamData = CursorUtil.getColumnIndexOrThrow(_cursor, "streamData");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfBadge1 = CursorUtil.getColumnIndexOrThrow(_cursor, "badge1");
      final int _cursorIndexOfBadge2 = CursorUtil.getColumnIndexOrThrow(_cursor, "badge2");
      final int _cursorIndexOfBadge3 = CursorUtil.getColumnIndexOrThrow(_cursor, "badge3");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The mapping below matches PostSearchCursorMapper.convertRows field for field. Text columns
      // become null on SQL NULL, and dateMillis and timestamp are read as longs.
      final ArrayList<PostSearchEntity> _result = new ArrayList<PostSearchEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PostSearchEntity _item;
        _item = new PostSearchEntity();
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _item.postId = null;
        } else {
          _item.postId = _cursor.getString(_cursorIndexOfPostId);
        }
        if (_cursor.isNull(_cursorIndexOfModule)) {
          _item.module = null;
        } else {
          _item.module = _cursor.getString(_cursorIndexOfModule);
        }
        if (_cursor.isNull(_cursorIndexOfPlayer)) {
          _item.player = null;
        } else {
          _item.player = _cursor.getString(_cursorIndexOfPlayer);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        _item.dateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfFormat)) {
          _item.format = null;
        } else {
          _item.format = _cursor.getString(_cursorIndexOfFormat);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _item.poster = null;
        } else {
          _item.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _item.thumb = null;
        } else {
          _item.thumb = _cursor.getString(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfThumbFull)) {
          _item.thumbFull = null;
        } else {
          _item.thumbFull = _cursor.getString(_cursorIndexOfThumbFull);
        }
        if (_cursor.isNull(_cursorIndexOfStreamData)) {
          _item.streamData = null;
        } else {
          _item.streamData = _cursor.getString(_cursorIndexOfStreamData);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _item.tags = null;
        } else {
          _item.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfBadge1)) {
          _item.badge1 = null;
        } else {
          _item.badge1 = _cursor.getString(_cursorIndexOfBadge1);
        }
        if (_cursor.isNull(_cursorIndexOfBadge2)) {
          _item.badge2 = null;
        } else {
          _item.badge2 = _cursor.getString(_cursorIndexOfBadge2);
        }
        if (_cursor.isNull(_cursorIndexOfBadge3)) {
          _item.badge3 = null;
        } else {
          _item.badge3 = _cursor.getString(_cursorIndexOfBadge3);
        }
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      // The list is returned inside try, so the finally block runs only after the list is
      // complete.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the paging factory for all search rows, in ascending timestamp order. The SQL has no
   * LIMIT; the limit/offset paging source pages through the results. The same acquired statement
   * is handed to every data source the factory creates.
   */
  @Override
  public final PostSearchDataSourceFactory pagedSearchResults() {
    final String _sql = "SELECT * FROM mic_post_search ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // this is passed so that the factory can read database from the DAO each time it creates a
    // source.
    return new PostSearchDataSourceFactory(this, _statement);
  }
}
