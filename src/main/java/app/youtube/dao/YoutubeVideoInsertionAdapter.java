/*
 * Room insertion adapter for youtube_video that also owns the column list and binder shared with
 * the update adapter, so both bind the same column order.
 */
package app.youtube.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.youtube.model.VideoItem;

public final class YoutubeVideoInsertionAdapter extends EntityInsertionAdapter<VideoItem> {
    /**
     * The update's SET clause; its order must match bindColumns, since both are bound by position.
     */
    static final String COLUMNS = "`kindId` = ?,`videoId` = ?,`title` = ?,`channel` = ?,`channelId` = ?,`date` = ?,`dateMillis` = ?,`isLive` = ?,`duration` = ?,`views` = ?,`thumbUrl` = ?,`metadata` = ?";

    public YoutubeVideoInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, letting SQLite assign a new key, while OR
        // REPLACE overwrites a row whose nonzero id already exists.
        return "INSERT OR REPLACE INTO `youtube_video` (`id`,`kindId`,`videoId`,`title`,`channel`,`channelId`,`date`,`dateMillis`,`isLive`,`duration`,`views`,`thumbUrl`,`metadata`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, VideoItem v) {
        stmt.bindLong(1, v.id);
        bindColumns(stmt, v, 2);
    }

    /** Binds kindId..metadata from index first on, in table order. */
    static void bindColumns(SupportSQLiteStatement stmt, VideoItem v, int first) {
        // With first = 2, as bind uses, kindId goes to 2, videoId through date to 3..7, dateMillis
        // to 8, isLive to 9 and duration through metadata to 10..13.
        String[] texts = {v.videoId, v.title, v.channel, v.channelId, v.date};
        stmt.bindLong(first, v.kindId);
        for (int i = 0; i < texts.length; i++) bindText(stmt, first + 1 + i, texts[i]);
        stmt.bindLong(first + 6, v.dateMillis);
        stmt.bindLong(first + 7, v.isLive);
        bindText(stmt, first + 8, v.duration);
        bindText(stmt, first + 9, v.views);
        bindText(stmt, first + 10, v.thumbUrl);
        bindText(stmt, first + 11, v.metadata);
    }

    /**
     * A null becomes SQL NULL because bindString does not accept null.
     */
    static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) stmt.bindNull(index); else stmt.bindString(index, value);
    }
}
