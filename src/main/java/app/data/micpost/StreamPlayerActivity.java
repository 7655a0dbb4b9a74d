/*
 * A paging factory for saved posts. Each create() returns a LimitOffsetDataSource over the stored
 * query, and DaoSupport.readPost fills one FavoriteTrack per cursor row.
 */
package app.data.micpost;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import com.jalnenex.app.db.DaoSupport;

import entity.FavoriteTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates data sources for the saved posts query, watching mic_post_saved.
 */
public final class StreamPlayerActivity extends DataSource.Factory<Integer, FavoriteTrack> {
    public final SavedPostDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public StreamPlayerActivity(SavedPostDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public DataSource<Integer, FavoriteTrack> create() {
        // Naming mic_post_saved makes Room invalidate the source when that table changes, so paged
        // lists built from it load again.
        return new LimitOffsetDataSource<FavoriteTrack>(dao.database, statement, false, true, "mic_post_saved") {
            @Override
            protected List<FavoriteTrack> convertRows(Cursor cursor) {
                // The cursor's count sets the list's initial size. The loop then reads every row,
                // in cursor order, into a new FavoriteTrack.
                List<FavoriteTrack> rows = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) rows.add(DaoSupport.readPost(cursor, new FavoriteTrack()));
                return rows;
            }
        };
    }
}
