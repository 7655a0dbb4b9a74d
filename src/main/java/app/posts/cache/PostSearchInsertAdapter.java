/*
 * Writes SettingsRecordE objects into mav_post_search through one INSERT OR REPLACE statement
 * whose 20 placeholders are filled by bind from one record. PostSearchDaoImpl.insertAll passes
 * whole lists to this adapter inside a transaction, and Room runs bind followed by an insert once
 * per element, collecting the new row ids. Unlike the mav_post insert, no id column is written and
 * no nullif wrapping is used, so slot 1 holds postId.
 */
package app.posts.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.settings.SettingsRecordE;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPostSearch to the 20 placeholders of the insert in createQuery(). Each slot number must match
 * the position of its column in that list, so a new column needs a new slot here and in the SQL.
 */
public final class PostSearchInsertAdapter extends EntityInsertionAdapter {
    /**
     * Every nullable string field is tested first and takes the bindNull branch when null, otherwise bindString
     * with its text. The two long fields, dateMillis and timestamp, have no null branch and always
     * go through bindLong.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The cast accepts only SettingsRecordE; any other element in the list throws
        // ClassCastException, which ends the insertAll transaction without a commit.
        SettingsRecordE record = (SettingsRecordE) obj;
        // postId takes slot 1 here but slot 2 in PostInsertAdapter, because this table's column
        // list starts with postId.
        String postId = record.postId;
        if (postId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, postId);
        }
        String module = record.module;
        if (module == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, module);
        }
        String player = record.player;
        if (player == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, player);
        }
        String title = record.title;
        if (title == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, title);
        }
        String date = record.date;
        if (date == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, date);
        }
        // With no nullif here, a dateMillis of 0 is stored as 0, not NULL.
        statement.bindLong(6, record.dateMillis);
        String content = record.content;
        if (content == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, content);
        }
        // format drives the filter in PostSearchDaoImpl.getSearchPosts, which returns only rows
        // stored with exactly 'audio' or 'video'; a null or other value stays in the table but is
        // skipped there.
        String format = record.format;
        if (format == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, format);
        }
        String duration = record.duration;
        if (duration == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, duration);
        }
        String poster = record.poster;
        if (poster == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, poster);
        }
        String thumb = record.thumb;
        if (thumb == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, thumb);
        }
        String thumbFull = record.thumbFull;
        if (thumbFull == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, thumbFull);
        }
        String streamData = record.streamData;
        if (streamData == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, streamData);
        }
        String url = record.url;
        if (url == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, url);
        }
        String categories = record.categories;
        if (categories == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, categories);
        }
        String tags = record.tags;
        if (tags == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, tags);
        }
        String badge1 = record.badge1;
        if (badge1 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, badge1);
        }
        String badge2 = record.badge2;
        if (badge2 == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, badge2);
        }
        String badge3 = record.badge3;
        if (badge3 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, badge3);
        }
        // timestamp is the column both PostSearchDaoImpl queries sort on in ascending order.
        statement.bindLong(20, record.timestamp);
    }

    public PostSearchInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE lets a row that conflicts on a unique or primary key be overwritten by the
        // new one instead of aborting the insert; which columns form that key is set by the table
        // definition.
        return "INSERT OR REPLACE INTO `mav_post_search` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
