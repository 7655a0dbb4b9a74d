/*
 * Writes SettingsRecordA objects into the mav_post table through one INSERT OR REPLACE statement:
 * createQuery supplies the SQL with 22 placeholders, and bind fills them from one record's fields.
 * Room's EntityInsertionAdapter prepares that SQL and calls bind for each entity before executing
 * the insert, so every slot is set again on each call. PostLimitOffsetSource reads the same 22
 * columns back by name, so the two classes describe one row shape.
 */
package app.posts.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.settings.SettingsRecordA;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPost to the 22 placeholders of the insert in createQuery(). The slot order follows that
 * column list exactly, so adding or moving a column means renumbering every later slot here.
 */
public final class PostInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The cast assumes every entity handed in is a SettingsRecordA; any other type fails here
        // with ClassCastException.
        SettingsRecordA record = (SettingsRecordA) obj;
        // A non-zero id such as 7 reaches the table unchanged, and OR REPLACE then overwrites a
        // row that conflicts with it instead of aborting the insert.
        statement.bindLong(1, record.id);
        String postId = record.postId;
        // A null string goes to bindNull so the column holds SQL NULL rather than text; the isNull
        // check in PostLimitOffsetSource turns that back into a null field.
        if (postId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, postId);
        }
        // mavModuleId has no null branch and is always bound as a number; PostDeleteByModuleQuery
        // removes rows by matching this column.
        statement.bindLong(3, record.mavModuleId);
        String module = record.module;
        if (module == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, module);
        }
        String player = record.player;
        if (player == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, player);
        }
        String title = record.title;
        if (title == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, title);
        }
        String date = record.date;
        if (date == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, date);
        }
        // date and dateMillis are stored as separate columns, the text in slot 7 and the number
        // here, with no conversion between them in this adapter.
        statement.bindLong(8, record.dateMillis);
        String content = record.content;
        if (content == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, content);
        }
        String format = record.format;
        if (format == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, format);
        }
        String duration = record.duration;
        if (duration == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, duration);
        }
        String poster = record.poster;
        if (poster == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, poster);
        }
        String thumb = record.thumb;
        if (thumb == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, thumb);
        }
        String thumbFull = record.thumbFull;
        if (thumbFull == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbFull);
        }
        String streamData = record.streamData;
        if (streamData == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, streamData);
        }
        String url = record.url;
        if (url == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, url);
        }
        String categories = record.categories;
        if (categories == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, categories);
        }
        String tags = record.tags;
        if (tags == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, tags);
        }
        String badge1 = record.badge1;
        if (badge1 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, badge1);
        }
        String badge2 = record.badge2;
        if (badge2 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, badge2);
        }
        String badge3 = record.badge3;
        if (badge3 == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, badge3);
        }
        // timestamp fills the last slot, 22, which must line up with the 22nd ? in createQuery; a
        // slot left unset would be taken as NULL by SQLite.
        statement.bindLong(22, record.timestamp);
    }

    public PostInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    // An id of 0 is stored as NULL so that SQLite assigns a new row id.
    @Override
    public final String createQuery() {
        // OR REPLACE means a record that collides with an existing row on a unique or primary key
        // removes that row and writes this one, so inserting the same posts again updates them
        // rather than throwing.
        return "INSERT OR REPLACE INTO `mav_post` (`id`,`postId`,`mavModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
