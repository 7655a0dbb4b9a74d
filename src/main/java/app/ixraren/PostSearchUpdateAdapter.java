/*
 * Updates one search row per call by matching its postId and rewrites all twenty columns from the
 * object. bind fills twenty-one parameters: the twenty SET values in column order, then postId
 * again for the WHERE clause. As a result, the key can only be rewritten to its own value.
 */
package app.ixraren;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.ixraren.model.IxraRenSearch;

import com.jalnenex.app.db.AppDatabase;

public final class PostSearchUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    /**
     * Creates an adapter that updates search posts in the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostSearchUpdateAdapter(final AppDatabase database) {
        // Passes the database to the superclass, which prepares the UPDATE from createQuery and
        // runs it once per entity after bind.
        super(database);
    }

    @Override
    public final String createQuery() {
        // UPDATE OR ABORT stops this statement on a constraint violation, undoes what it changed
        // and reports an error, leaving earlier statements in the transaction as they were. An
        // object whose postId matches no row changes nothing and adds 0 to the update count.
        return "UPDATE OR ABORT `muv_post_search` SET `postId` = ?,`module` = ?,`player` = ?,`title` = ?,`date` = ?,`dateMillis` = ?,`content` = ?,`format` = ?,`duration` = ?,`poster` = ?,`thumb` = ?,`thumbFull` = ?,`streamData` = ?,`url` = ?,`categories` = ?,`tags` = ?,`badge1` = ?,`badge2` = ?,`badge3` = ?,`timestamp` = ? WHERE `postId` = ?";
    }

    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Object entity) {
        // Any entity other than an IxraRenSearch fails here with a ClassCastException before
        // anything is bound.
        final IxraRenSearch value = (IxraRenSearch) entity;
        // Index 1 sets postId to the same value that index 21 matches, so a successful update
        // leaves the key as it was.
        if (value.postId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.postId);
        }
        if (value.module == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.module);
        }
        if (value.player == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.player);
        }
        if (value.title == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.title);
        }
        if (value.date == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.date);
        }
        // Indices 1 to 20 mirror the SET list in createQuery(); index 21 belongs to the WHERE clause and
        // must stay last.
        stmt.bindLong(6, value.dateMillis);
        if (value.content == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.content);
        }
        if (value.format == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, value.format);
        }
        if (value.duration == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, value.duration);
        }
        if (value.poster == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, value.poster);
        }
        if (value.thumb == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, value.thumb);
        }
        if (value.thumbFull == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, value.thumbFull);
        }
        if (value.streamData == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, value.streamData);
        }
        if (value.url == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, value.url);
        }
        if (value.categories == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, value.categories);
        }
        if (value.tags == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, value.tags);
        }
        if (value.badge1 == null) {
            stmt.bindNull(17);
        } else {
            stmt.bindString(17, value.badge1);
        }
        if (value.badge2 == null) {
            stmt.bindNull(18);
        } else {
            stmt.bindString(18, value.badge2);
        }
        if (value.badge3 == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, value.badge3);
        }
        stmt.bindLong(20, value.timestamp);
        // Key for the WHERE clause
        if (value.postId == null) {
            // A null key binds NULL, and postId = NULL is never true in SQL, so an object without
            // a postId updates no row.
            stmt.bindNull(21);
        } else {
            stmt.bindString(21, value.postId);
        }
    }
}
