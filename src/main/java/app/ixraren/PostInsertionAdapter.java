package app.ixraren;

import app.ixraren.model.IxraRen;

import com.jalnenex.app.db.AppDatabase;

/**
 * Writes one IxraRen per call with the same null handling as the search adapter, plus id and
 * muvModuleId.
 */
public final class PostInsertionAdapter extends b4.d_2 {
    /**
     * Creates an adapter that inserts or replaces posts in the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostInsertionAdapter(final AppDatabase database) {
        super(database, 1);
    }

    @Override
    public final String b() {
        // nullif turns an id of 0 into NULL before it reaches the table, while any other id, such
        // as 7, is stored unchanged. Other conflicts replace the existing row.
        return "INSERT OR REPLACE INTO `muv_post` (`id`,`postId`,`muvModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(final g4.f_2 stmt, final Object entity) {
        final IxraRen value = (IxraRen) entity;
        // Indices follow the 22-column list: id is 1, postId 2, muvModuleId 3, dateMillis 8 and
        // timestamp 22. A shift on either side misplaces every later value.
        stmt.A(1, value.id);
        // Each text field is bound on both branches, so no placeholder is left unset.
        if (value.postId == null) {
            stmt.T(2);
        } else {
            stmt.o(2, value.postId);
        }
        stmt.A(3, value.muvModuleId);
        if (value.module == null) {
            stmt.T(4);
        } else {
            stmt.o(4, value.module);
        }
        if (value.player == null) {
            stmt.T(5);
        } else {
            stmt.o(5, value.player);
        }
        if (value.title == null) {
            stmt.T(6);
        } else {
            stmt.o(6, value.title);
        }
        if (value.date == null) {
            stmt.T(7);
        } else {
            stmt.o(7, value.date);
        }
        stmt.A(8, value.dateMillis);
        if (value.content == null) {
            stmt.T(9);
        } else {
            stmt.o(9, value.content);
        }
        if (value.format == null) {
            stmt.T(10);
        } else {
            stmt.o(10, value.format);
        }
        if (value.duration == null) {
            stmt.T(11);
        } else {
            stmt.o(11, value.duration);
        }
        if (value.poster == null) {
            stmt.T(12);
        } else {
            stmt.o(12, value.poster);
        }
        if (value.thumb == null) {
            stmt.T(13);
        } else {
            stmt.o(13, value.thumb);
        }
        if (value.thumbFull == null) {
            stmt.T(14);
        } else {
            stmt.o(14, value.thumbFull);
        }
        if (value.streamData == null) {
            stmt.T(15);
        } else {
            stmt.o(15, value.streamData);
        }
        if (value.url == null) {
            stmt.T(16);
        } else {
            stmt.o(16, value.url);
        }
        if (value.categories == null) {
            stmt.T(17);
        } else {
            stmt.o(17, value.categories);
        }
        if (value.tags == null) {
            stmt.T(18);
        } else {
            stmt.o(18, value.tags);
        }
        if (value.badge1 == null) {
            stmt.T(19);
        } else {
            stmt.o(19, value.badge1);
        }
        if (value.badge2 == null) {
            stmt.T(20);
        } else {
            stmt.o(20, value.badge2);
        }
        if (value.badge3 == null) {
            stmt.T(21);
        } else {
            stmt.o(21, value.badge3);
        }
        stmt.A(22, value.timestamp);
    }
}
