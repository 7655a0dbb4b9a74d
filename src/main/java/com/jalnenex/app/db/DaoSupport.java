/*
 * Runs each Room adapter or shared statement in its own transaction, and binds or reads the twenty
 * post columns the StreamPlayerFragment tables share. Each write first asserts the caller is not
 * inside a suspending transaction and commits only if the work returns without throwing;
 * endTransaction in finally rolls back otherwise. bindPost binds by fixed offset, so its order
 * must match the callers' SQL.
 */
package com.jalnenex.app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collection;
import java.util.List;

import model.StreamPlayerFragment;

/**
 * What the hand-written DAO classes share: one transaction round each of the tree's adapters and
 * statements, and the shared post columns.
 */
public final class DaoSupport {

    public static <T> List<Long> insert(RoomDatabase db, EntityInsertionAdapter<T> adapter, Collection<? extends T> rows) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The list holds one new row id per input, in the collection's order; an empty
            // collection commits with an empty list.
            List<Long> ids = adapter.insertAndReturnIdsList(rows);
            // Without this mark endTransaction rolls back, so an exception from any row undoes the
            // whole batch.
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    public static <T> int handle(RoomDatabase db, EntityDeletionOrUpdateAdapter<T> adapter, Iterable<? extends T> rows) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The count is the sum of rows each item changed; items matching no row add zero.
            int count = adapter.handleMultiple(rows);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Runs a shared DELETE/UPDATE statement with its int arguments bound in order. */
    public static void execute(RoomDatabase db, SharedSQLiteStatement statement, int... args) {
        db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, and release in finally returns it even
        // when execution throws, so later calls can reuse it.
        SupportSQLiteStatement stmt = statement.acquire();
        // Arguments bind to 1-based indexes in order: execute(db, s, 5, 7) puts 5 in the first
        // placeholder and 7 in the second.
        for (int i = 0; i < args.length; i++) stmt.bindLong(i + 1, args[i]);
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.release(stmt);
        }
    }

    /** Binds postId..timestamp (the 20 shared columns, in table order) from index first on. */
    public static void bindPost(SupportSQLiteStatement stmt, StreamPlayerFragment p, int first) {
        // With first = 1, postId through date land on 1..5, dateMillis on 6, content through
        // badge3 on 7..19 and timestamp on 20.
        String[] texts = {p.postId, p.module, p.player, p.title, p.date};
        for (int i = 0; i < texts.length; i++) bindText(stmt, first + i, texts[i]);
        stmt.bindLong(first + 5, p.dateMillis);
        texts = new String[]{p.content, p.format, p.duration, p.poster, p.thumb, p.thumbFull, p.streamData,
                p.url, p.categories, p.tags, p.badge1, p.badge2, p.badge3};
        for (int i = 0; i < texts.length; i++) bindText(stmt, first + 6 + i, texts[i]);
        stmt.bindLong(first + 19, p.timestamp);
    }

    static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        // A null becomes SQL NULL because bindString does not accept null.
        if (value == null) stmt.bindNull(index); else stmt.bindString(index, value);
    }

    /** Reads the 20 shared columns of the cursor's current row into p. */
    public static <T extends StreamPlayerFragment> T readPost(Cursor c, T p) {
        p.postId = c.getString(c.getColumnIndexOrThrow("postId"));
        p.module = c.getString(c.getColumnIndexOrThrow("module"));
        p.player = c.getString(c.getColumnIndexOrThrow("player"));
        p.title = c.getString(c.getColumnIndexOrThrow("title"));
        p.date = c.getString(c.getColumnIndexOrThrow("date"));
        p.dateMillis = c.getLong(c.getColumnIndexOrThrow("dateMillis"));
        p.content = c.getString(c.getColumnIndexOrThrow("content"));
        p.format = c.getString(c.getColumnIndexOrThrow("format"));
        p.duration = c.getString(c.getColumnIndexOrThrow("duration"));
        p.poster = c.getString(c.getColumnIndexOrThrow("poster"));
        p.thumb = c.getString(c.getColumnIndexOrThrow("thumb"));
        p.thumbFull = c.getString(c.getColumnIndexOrThrow("thumbFull"));
        p.streamData = c.getString(c.getColumnIndexOrThrow("streamData"));
        p.url = c.getString(c.getColumnIndexOrThrow("url"));
        p.categories = c.getString(c.getColumnIndexOrThrow("categories"));
        p.tags = c.getString(c.getColumnIndexOrThrow("tags"));
        p.badge1 = c.getString(c.getColumnIndexOrThrow("badge1"));
        p.badge2 = c.getString(c.getColumnIndexOrThrow("badge2"));
        p.badge3 = c.getString(c.getColumnIndexOrThrow("badge3"));
        p.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        return p;
    }
}
