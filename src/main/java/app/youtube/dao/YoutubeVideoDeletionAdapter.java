/*
 * Room adapter that deletes youtube_video rows by primary key alone; other VideoItem fields play
 * no part.
 */
package app.youtube.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.youtube.model.VideoItem;

public final class YoutubeVideoDeletionAdapter extends EntityDeletionOrUpdateAdapter<VideoItem> {
    public YoutubeVideoDeletionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // Through handleMultiple the counts add up per row, so an item whose id matches no row
        // adds zero.
        return "DELETE FROM `youtube_video` WHERE `id` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, VideoItem v) {
        stmt.bindLong(1, v.id);
    }
}
