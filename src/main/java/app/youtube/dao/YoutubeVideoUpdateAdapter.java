/*
 * Rewrites all twelve non-key columns of the youtube_video row whose id matches, reusing the
 * insertion adapter's column list and binder.
 */
package app.youtube.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.youtube.model.VideoItem;

public final class YoutubeVideoUpdateAdapter extends EntityDeletionOrUpdateAdapter<VideoItem> {
    public YoutubeVideoUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "UPDATE OR ABORT `youtube_video` SET " + YoutubeVideoInsertionAdapter.COLUMNS + " WHERE `id` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, VideoItem v) {
        YoutubeVideoInsertionAdapter.bindColumns(stmt, v, 1);
        // bindColumns from index 1 fills 1..12, so the WHERE id takes 13; OR ABORT fails the
        // statement on a constraint conflict.
        stmt.bindLong(13, v.id);
    }
}
