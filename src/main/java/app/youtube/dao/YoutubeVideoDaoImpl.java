/*
 * Provides Room data access to the youtube_video table, one method per query or write. Writes go
 * through the insertion, update and deletion adapters or through the delete-by-kind statement.
 * Each write runs inside a transaction that is committed only if the write returns normally. The
 * one-shot reads acquire a RoomSQLiteQuery, bind it, run it with DBUtil.query(), and release it
 * after closing the cursor. The two paged queries instead pass their bound query, unreleased, to a
 * data source factory.
 */
package app.youtube.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;



import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.youtube.model.VideoItem;

public final class YoutubeVideoDaoImpl implements YoutubeVideoDao {
   /**
    * The adapters and the statement are all built on this same database, so their work joins the
    * transactions begun here.
    */
   public final RoomDatabase database;
   public final YoutubeVideoInsertionAdapter insertAdapter;
   public final YoutubeVideoUpdateAdapter updateAdapter;
   public final YoutubeVideoDeletionAdapter deleteAdapter;
   /**
    * Shared statement holder; deleteByKind() acquires it and releases it after each use.
    */
   public final DeleteByKindStatement deleteByKindStatement;

   public YoutubeVideoDaoImpl(AppDatabase database) {
      this.database = database;
      this.insertAdapter = new YoutubeVideoInsertionAdapter(database);
      this.updateAdapter = new YoutubeVideoUpdateAdapter(database);
      this.deleteAdapter = new YoutubeVideoDeletionAdapter(database);
      this.deleteByKindStatement = new DeleteByKindStatement(database);
   }

   @Override
   public long[] insertAll(ArrayList videos) {
      // setTransactionSuccessful() runs only if insertion returns normally, while endTransaction() in finally always runs. An
      // exception therefore skips setTransactionSuccessful() but still reaches endTransaction() before it propagates.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      long[] ids;
      try {
         ids = this.insertAdapter.insertAndReturnIdsArray(videos);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return ids;
   }

   /**
    * Uses the same setTransactionSuccessful()/endTransaction() order as insertAll. The count is whatever the update adapter reports.
    */
   @Override
   public int updateAll(List<VideoItem> videos) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         count = this.updateAdapter.handleMultiple(videos) + 0;
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   /**
    * Uses the same setTransactionSuccessful()/endTransaction() order as insertAll. The count is whatever the deletion adapter reports.
    */
   @Override
   public int deleteAll(List videos) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         count = this.deleteAdapter.handleMultiple(videos) + 0;
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   @Override
   public ArrayList getAll() {
      // Reads every row with no ORDER BY, so the list follows whatever order SQLite returns.
      // Column positions are looked up by name once, before the loop. A missing column makes
      // getColumnIndexOrThrow() throw before any row is read, and the finally block still closes
      // the cursor and releases the query.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM youtube_video", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      ArrayList videos;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int kindIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kindId");
         int videoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoId");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int channelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
         int channelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
         int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
         int dateMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
         int isLiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLive");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
         int thumbUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbUrl");
         int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
         // The list is sized to the row count, so an empty table gives an empty list, never null.
         videos = new ArrayList(cursor.getCount());

         while (cursor.moveToNext()) {
            VideoItem video = new VideoItem();
            video.id = cursor.getInt(idIndex);
            video.kindId = cursor.getInt(kindIdIndex);
            // Text columns are checked with isNull() so that a SQL NULL stays null in the item;
            // id, kindId, dateMillis and isLive are read as numbers directly.
            if (cursor.isNull(videoIdIndex)) {
               video.videoId = null;
            } else {
               video.videoId = cursor.getString(videoIdIndex);
            }

            if (cursor.isNull(titleIndex)) {
               video.title = null;
            } else {
               video.title = cursor.getString(titleIndex);
            }

            if (cursor.isNull(channelIndex)) {
               video.channel = null;
            } else {
               video.channel = cursor.getString(channelIndex);
            }

            if (cursor.isNull(channelIdIndex)) {
               video.channelId = null;
            } else {
               video.channelId = cursor.getString(channelIdIndex);
            }

            if (cursor.isNull(dateIndex)) {
               video.date = null;
            } else {
               video.date = cursor.getString(dateIndex);
            }

            video.dateMillis = cursor.getLong(dateMillisIndex);
            video.isLive = cursor.getInt(isLiveIndex);
            if (cursor.isNull(durationIndex)) {
               video.duration = null;
            } else {
               video.duration = cursor.getString(durationIndex);
            }

            if (cursor.isNull(viewsIndex)) {
               video.views = null;
            } else {
               video.views = cursor.getString(viewsIndex);
            }

            if (cursor.isNull(thumbUrlIndex)) {
               video.thumbUrl = null;
            } else {
               video.thumbUrl = cursor.getString(thumbUrlIndex);
            }

            if (cursor.isNull(metadataIndex)) {
               video.metadata = null;
            } else {
               video.metadata = cursor.getString(metadataIndex);
            }

            videos.add(video);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return videos;
   }

   @Override
   public PlaylistDataSourceFactory playlistVideos(int kindId) {
      // The LEFT JOIN keeps every youtube_video row for the kind, whether or not a matching
      // mav_module row exists. Only youtube_video.* columns are returned, ordered by id ascending.
      RoomSQLiteQuery query =
         RoomSQLiteQuery.acquire("SELECT youtube_video.* FROM youtube_video LEFT JOIN mav_module ON (youtube_video.kindId = mav_module.id) WHERE (youtube_video.kindId = ?) ORDER BY youtube_video.id ASC", 1);
      query.bindLong(1, kindId);
      // The query is not released here; the factory receives it already bound to kindId.
      return new PlaylistDataSourceFactory(this, query);
   }

   @Override
   public VideoDataSourceFactory channelVideos(int kindId) {
      // Same SQL and binding as playlistVideos(); only the factory type differs.
      RoomSQLiteQuery query =
         RoomSQLiteQuery.acquire("SELECT youtube_video.* FROM youtube_video LEFT JOIN mav_module ON (youtube_video.kindId = mav_module.id) WHERE (youtube_video.kindId = ?) ORDER BY youtube_video.id ASC", 1);
      query.bindLong(1, kindId);
      return new VideoDataSourceFactory(this, query);
   }

   @Override
   public VideoItem findByKindAndVideoId(int kindId, String videoId) {
      // LIMIT 1 maps at most one row, and with several matches the query does not fix which row
      // that is.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM youtube_video WHERE kindId = ? AND videoId = ? LIMIT 1", 2);
      query.bindLong(1, kindId);
      // A null videoId takes its own branch instead of being passed to bindString().
      if (videoId == null) {
         // In SQL, a comparison with a bound NULL is never true, so a null videoId always makes
         // this method return null.
         query.bindNull(2);
      } else {
         query.bindString(2, videoId);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      VideoItem video;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int kindIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kindId");
         int videoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoId");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int channelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
         int channelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
         int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
         int dateMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateMillis");
         int isLiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLive");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
         int thumbUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbUrl");
         int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
         // With no row, video stays null. Otherwise the row is mapped with the same null checks as
         // getAll().
         if (cursor.moveToFirst()) {
            video = new VideoItem();
            video.id = cursor.getInt(idIndex);
            video.kindId = cursor.getInt(kindIdIndex);
            if (cursor.isNull(videoIdIndex)) {
               video.videoId = null;
            } else {
               video.videoId = cursor.getString(videoIdIndex);
            }

            if (cursor.isNull(titleIndex)) {
               video.title = null;
            } else {
               video.title = cursor.getString(titleIndex);
            }

            if (cursor.isNull(channelIndex)) {
               video.channel = null;
            } else {
               video.channel = cursor.getString(channelIndex);
            }

            if (cursor.isNull(channelIdIndex)) {
               video.channelId = null;
            } else {
               video.channelId = cursor.getString(channelIdIndex);
            }

            if (cursor.isNull(dateIndex)) {
               video.date = null;
            } else {
               video.date = cursor.getString(dateIndex);
            }

            video.dateMillis = cursor.getLong(dateMillisIndex);
            video.isLive = cursor.getInt(isLiveIndex);
            if (cursor.isNull(durationIndex)) {
               video.duration = null;
            } else {
               video.duration = cursor.getString(durationIndex);
            }

            if (cursor.isNull(viewsIndex)) {
               video.views = null;
            } else {
               video.views = cursor.getString(viewsIndex);
            }

            if (cursor.isNull(thumbUrlIndex)) {
               video.thumbUrl = null;
            } else {
               video.thumbUrl = cursor.getString(thumbUrlIndex);
            }

            if (cursor.isNull(metadataIndex)) {
               video.metadata = null;
            } else {
               video.metadata = cursor.getString(metadataIndex);
            }
         } else {
            video = null;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return video;
   }

   @Override
   public void deleteByKind(int kindId) {
      this.database.assertNotSuspendingTransaction();
      // The statement is acquired and bound before beginTransaction(). It is handed back in finally even when
      // execution throws.
      SupportSQLiteStatement statement = this.deleteByKindStatement.acquire();
      statement.bindLong(1, kindId);
      this.database.beginTransaction();

      try {
         // The count of deleted rows is discarded, so a kindId with no rows completes without
         // error.
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // The statement is returned only after endTransaction(), which keeps the reverse of the order the
         // steps were set up in.
         this.deleteByKindStatement.release(statement);
      }
   }

   @Override
   public int countByKindAndVideoId(int kindId, String videoId) {
      // COUNT(*) always yields exactly one row, so the fallback to 0 below is only a guard. A null
      // videoId counts 0 for the same reason as in findByKindAndVideoId().
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM youtube_video WHERE kindId = ? AND videoId = ?", 2);
      query.bindLong(1, kindId);
      if (videoId == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, videoId);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         int count;
         if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
         } else {
            count = 0;
         }

         // Returning from inside try still runs the finally block, so the cursor is closed and the
         // query released before the caller gets the count.
         return count;
      } finally {
         cursor.close();
         query.release();
      }
   }
}
