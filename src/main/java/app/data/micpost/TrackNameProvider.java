/*
 * A Room insertion adapter for mic_post_saved. Because it uses INSERT OR REPLACE, a row that
 * clashes with an existing key replaces that row instead of failing.
 */
package app.data.micpost;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnenex.app.db.DaoSupport;

import entity.FavoriteTrack;

/**
 * Insert-or-replace adapter for rows of mic_post_saved.
 */
public final class TrackNameProvider extends EntityInsertionAdapter<FavoriteTrack> {
    public TrackNameProvider(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `mic_post_saved` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, FavoriteTrack value) {
        // bindPost must fill the twenty placeholders from index 1 in the same column order as the
        // query above; changing one without the other shifts every value.
        DaoSupport.bindPost(stmt, value, 1);
    }
}
