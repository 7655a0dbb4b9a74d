/*
 * Binds a single IxraRen to twenty-two placeholders in column order so that muv_post receives one
 * insert-or-replace row. The superclass reuses the compiled statement across entities and calls
 * bind for each one before executing, so bind must fill every index from 1 to 22 each time.
 */
package app.ixraren;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.ixraren.model.IxraRen;

import com.jalnenex.app.db.AppDatabase;

/**
 * Writes one IxraRen per call with the same null handling as the search adapter, plus id and
 * muvModuleId.
 */
public final class PostInsertionAdapter extends EntityInsertionAdapter {
    /**
     * Creates an adapter that inserts or replaces posts in the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostInsertionAdapter(final AppDatabase database) {
        // Hands the database to the superclass, which prepares the statement built from
        // createQuery and reuses it.
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) stores NULL for an id of 0 and the id itself otherwise; for example, id 0
        // writes NULL while id 42 writes 42. OR REPLACE means a row that clashes with an existing
        // unique or primary key removes the old row before the new one is stored, rather than
        // failing the insert.
        return "INSERT OR REPLACE INTO `muv_post` (`id`,`postId`,`muvModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Object entity) {
        // Any entity other than an IxraRen fails at this cast with a ClassCastException before a
        // single value is bound.
        final IxraRen value = (IxraRen) entity;
        // id is bound even when it is 0, because the nullif in the SQL, not this code, decides
        // whether it becomes NULL.
        stmt.bindLong(1, value.id);
        // Android's bindString rejects null, so each nullable text field goes through bindNull
        // instead when it is missing.
        if (value.postId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.postId);
        }
        // muvModuleId is bound as a long; it is the value that the module-scoped delete on
        // muv_post matches against.
        stmt.bindLong(3, value.muvModuleId);
        if (value.module == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.module);
        }
        if (value.player == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.player);
        }
        if (value.title == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.title);
        }
        if (value.date == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.date);
        }
        stmt.bindLong(8, value.dateMillis);
        if (value.content == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, value.content);
        }
        if (value.format == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, value.format);
        }
        if (value.duration == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, value.duration);
        }
        if (value.poster == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, value.poster);
        }
        if (value.thumb == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, value.thumb);
        }
        if (value.thumbFull == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, value.thumbFull);
        }
        if (value.streamData == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, value.streamData);
        }
        if (value.url == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, value.url);
        }
        if (value.categories == null) {
            stmt.bindNull(17);
        } else {
            stmt.bindString(17, value.categories);
        }
        if (value.tags == null) {
            stmt.bindNull(18);
        } else {
            stmt.bindString(18, value.tags);
        }
        if (value.badge1 == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, value.badge1);
        }
        if (value.badge2 == null) {
            stmt.bindNull(20);
        } else {
            stmt.bindString(20, value.badge2);
        }
        if (value.badge3 == null) {
            stmt.bindNull(21);
        } else {
            stmt.bindString(21, value.badge3);
        }
        // timestamp takes the last placeholder, 22, which matches the final column named in
        // createQuery.
        stmt.bindLong(22, value.timestamp);
    }
}
