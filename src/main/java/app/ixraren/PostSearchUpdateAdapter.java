package app.ixraren;

import app.ixraren.model.IxraRenSearch;

import com.jalnenex.app.db.AppDatabase;

/**
 * Rewrites a whole muv_post_search row matched by postId. Under OR ABORT, a constraint violation
 * stops the statement instead of replacing rows.
 */
public final class PostSearchUpdateAdapter extends b4.d_2 {
    /**
     * Creates an adapter that updates search posts in the given database.
     *
     * @param database The database instance to which this adapter will belong.
     */
    public PostSearchUpdateAdapter(final AppDatabase database) {
        super(database, 0);
    }

    @Override
    public final String b() {
        return "UPDATE OR ABORT `muv_post_search` SET `postId` = ?,`module` = ?,`player` = ?,`title` = ?,`date` = ?,`dateMillis` = ?,`content` = ?,`format` = ?,`duration` = ?,`poster` = ?,`thumb` = ?,`thumbFull` = ?,`streamData` = ?,`url` = ?,`categories` = ?,`tags` = ?,`badge1` = ?,`badge2` = ?,`badge3` = ?,`timestamp` = ? WHERE `postId` = ?";
    }

    @Override
    public final void d(final g4.f_2 stmt, final Object entity) {
        final IxraRenSearch value = (IxraRenSearch) entity;
        // postId is bound twice from the same field, at 1 for SET and at 21 for WHERE, so the
        // matched row keeps its key.
        if (value.postId == null) {
            stmt.T(1);
        } else {
            stmt.o(1, value.postId);
        }
        if (value.module == null) {
            stmt.T(2);
        } else {
            stmt.o(2, value.module);
        }
        if (value.player == null) {
            stmt.T(3);
        } else {
            stmt.o(3, value.player);
        }
        if (value.title == null) {
            stmt.T(4);
        } else {
            stmt.o(4, value.title);
        }
        if (value.date == null) {
            stmt.T(5);
        } else {
            stmt.o(5, value.date);
        }
        // Indices 1 to 20 mirror the SET list in b(); index 21 belongs to the WHERE clause and
        // must stay last.
        stmt.A(6, value.dateMillis);
        if (value.content == null) {
            stmt.T(7);
        } else {
            stmt.o(7, value.content);
        }
        if (value.format == null) {
            stmt.T(8);
        } else {
            stmt.o(8, value.format);
        }
        if (value.duration == null) {
            stmt.T(9);
        } else {
            stmt.o(9, value.duration);
        }
        if (value.poster == null) {
            stmt.T(10);
        } else {
            stmt.o(10, value.poster);
        }
        if (value.thumb == null) {
            stmt.T(11);
        } else {
            stmt.o(11, value.thumb);
        }
        if (value.thumbFull == null) {
            stmt.T(12);
        } else {
            stmt.o(12, value.thumbFull);
        }
        if (value.streamData == null) {
            stmt.T(13);
        } else {
            stmt.o(13, value.streamData);
        }
        if (value.url == null) {
            stmt.T(14);
        } else {
            stmt.o(14, value.url);
        }
        if (value.categories == null) {
            stmt.T(15);
        } else {
            stmt.o(15, value.categories);
        }
        if (value.tags == null) {
            stmt.T(16);
        } else {
            stmt.o(16, value.tags);
        }
        if (value.badge1 == null) {
            stmt.T(17);
        } else {
            stmt.o(17, value.badge1);
        }
        if (value.badge2 == null) {
            stmt.T(18);
        } else {
            stmt.o(18, value.badge2);
        }
        if (value.badge3 == null) {
            stmt.T(19);
        } else {
            stmt.o(19, value.badge3);
        }
        stmt.A(20, value.timestamp);
        // Key for the WHERE clause
        if (value.postId == null) {
            // A null postId makes the WHERE read postId = NULL, which matches no row in SQL, so
            // nothing is updated.
            stmt.T(21);
        } else {
            stmt.o(21, value.postId);
        }
    }
}
